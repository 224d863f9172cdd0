/*
 * Lets a user sign in by posting the entered name and password to the login service and parsing
 * the JSON reply into a LoginBean. On a success code, the credentials and profile are saved
 * through UserBean and a Login_Sucess message is posted. Its handler raises the application's
 * login-changed flag and closes the screen. Empty fields show a toast and send no request.
 */
package com.galbemex.dingsheng.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galbemex.dingsheng.App;
import com.galbemex.dingsheng.bean.LoginBean;
import com.galbemex.dingsheng.bean.UserBean;
import com.galbemex.project.ui.SyUiActivity;
import com.galbemex.project.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.ziso.dsnews.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends SyUiActivity{

	private Button 		mLoginBtn;
	private EditText 	mUserName;
	private EditText 	mPassword;
	private TextView 	mRegBtn;
	private Activity    mContext;
	private UserBean 	mUser;
	
	/**
	 * Handler message code posted after a successful login.
	 */
	private static final int Login_Sucess		=1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// mContext is assigned after the base onCreate; it is read only when the login button is
		// clicked.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	
	public void BackClick(View v){
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
		    // Setting the flag on App lets other screens notice that the login state changed
		    // before this one finishes.
		    switch (msg.what) {
		    case Login_Sucess:
		    	((App)getApplicationContext()).setIsLoginChange(true);
		    	finish();
		    	break;
		    default:
			    break;
			}
	}
	
	@Override
	protected void initViews() {
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mPassword = (EditText) findViewById(R.id.login_password);
		mUserName = (EditText) findViewById(R.id.login_user);
	}
	
	/**
	 * The request parameters are built before the empty check, but no request is sent unless both
	 * fields are non-empty.
	 */
	protected void Login(){
		final String name = mUserName.getText().toString();
		final String pwd = mPassword.getText().toString();
		RequestParams param = new RequestParams();
		param.put("username", name);
		param.put("password", pwd);
		if(name.equals("")||pwd.equals("")){
			showToast("用户名或密码不能为空");
		}else{
			HttpUtil.post("http://api.example/ifapp/login.php",param,new JsonHttpResponseHandler(){
			    public void onSuccess(JSONArray array)
			    {
					Log.i("qiangguo","login JSONArray onSuccess");
			    }
			    public void onFailure(Throwable throwable)
			    {
					Log.e("qiangguo","login onFailure"+throwable.toString());
					showToast("服务器故障,登陆失败");
			    }
				@Override
				public void onFinish() {

				}
				@SuppressWarnings("deprecation")
				public void onSuccess(JSONObject obj) {
					Log.i("qiangguo","login JSONObject onSuccess"); 
					Gson gson = new Gson();
					LoginBean bean= gson.fromJson(obj.toString(), new TypeToken<LoginBean>(){}.getType());
					showToast(bean.getNotes());
					// Only code 3 with result "ok" counts as success; then the uid and member
					// fields are stored through mUser, which initDatas creates.
					if(bean.getCode()==3&&bean.getResult().equals("ok")){
						mUser.LoginIn(bean.getUid(), bean.getMember().getEmail(), bean.getMember().getPassword(), bean.getMember().getUsername(), bean.getMember().getAvatar());
						Message message =getHandler().obtainMessage(Login_Sucess,bean);
						message.sendToTarget();
					}
				}
			});
		}
	}
	
	@Override
	protected void initDatas() {
		mUser = new UserBean(this); 
	}

	@Override
	protected void installListeners() {
		mLoginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "登陆", Toast.LENGTH_LONG).show();
				Login();
			}
			
		});
		// The binder installed here is released in onDestroy before the base class is destroyed.
		installLocalServiceBinder();//代码最后添加此方法
	}

	@Override
	protected void uninstallListeners() {
		
	}
	
	

	@Override
	public void onDestroy(){
		uninstallLocalServiceBinder();//代码最后添加此方法
		super.onDestroy();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
