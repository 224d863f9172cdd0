/*
 * Shows one news article, loading it from the local NewsServer store or, when the stored copy
 * lacks text, from a JSON web request keyed by the article id. initDatas picks the path:
 * getArticlesByAid when only an id arrived, or getArticlesByHttp when the stored copy was never
 * fully fetched or has empty content. Both request paths write the result back to the store,
 * reload it, and post an INIT_BEANUI message whose handler calls InitArticlesUI to build
 * interleaved paragraph and image views. ChangeLoadState switches the spinner, retry icon and
 * article views, and the retry icon runs the same path choice again.
 */
package com.galbemex.dingsheng.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galbemex.dingsheng.bean.ArticlesBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.bean.UserBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.util.UmengShare;
import com.galbemex.project.ui.SyUiActivity;
import com.galbemex.project.util.HttpUtil;
import com.galbemex.project.util.SyDeviceUtils;
import com.galbemex.project.util.SyUtils;
import com.galbemex.project.widgets.ScrollBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.ziso.dsnews.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新闻显示，重新加载功能
 */
public class ArticlesActivity extends SyUiActivity {

	private ImageButton 		mBackBtn;
	private ScrollBar 			mArticle;
	private ImageButton 		mSharedBtn;
	private ImageButton 		mCommBtn;
	private TextView 			mLinkBtn;

	private NewsBean			mBean;
	private ArticlesBean        mArticleBean;

	/**
	 * Set to this in initDatas and used by the layout inflaters and the network callbacks that
	 * need a Context.
	 */
	private ArticlesActivity 	mContext;
	
	private NewsServer 			mServer;
	private LinearLayout 		mArticleContent;
	private TextView 			mTitleTxt;
	private TextView 			mTimeTxt;
	
	private ProgressBar 		mWait;
	private ImageView			mTouchRefrush;//重新加载
	private TextView			mWaitTxt;
	private UserBean 			mUser;
	/**
	 * Text size in sp for each paragraph view, mapped in initDatas from the stored user
	 * preference.
	 */
	private int 				mFontSize;
	
	/**
	 * Message what code that processHandlerMessage turns into a call to InitArticlesUI.
	 */
	private static final int INIT_BEANUI = 0;
	private static final int INIT_UI = 0;
	private UMSocialService mController;

	
	/**
	 * 加载内容的情况 0:正在加载 1:加载成功 2:部分加载错误 3:全部加载错误
	 * @param i
	 */
	public void ChangeLoadState(int i){
		// States 1 and 2 give the same visibility, and a value outside 0 to 3 leaves every view as
		// it was.
		switch(i){
		case 0:
			mWait.setVisibility(View.VISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mWaitTxt.setVisibility(View.VISIBLE);
			mArticle.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mWait.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mWaitTxt.setVisibility(View.INVISIBLE);
			mArticle.setVisibility(View.VISIBLE);
			break;
		case 2:
			mWait.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mWaitTxt.setVisibility(View.INVISIBLE);
			mArticle.setVisibility(View.VISIBLE);
			break;
		case 3:
			mWait.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.VISIBLE);
			mWaitTxt.setVisibility(View.INVISIBLE);
			mArticle.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	public void BackClick(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so that findViewById in initViews can find
		// the views.
		setContentView(R.layout.activity_articles);
		super.onCreate(savedInstanceState);
	}

	public void openShared(){
	    // The share text is the title with the link appended directly, with no separator.
	    UmengShare.getInstance().openShare(mContext, mBean.getTitle()+mBean.getLink(), mBean.getImage(), null);
	}
	
	public void openComment(){
	     // mController is assigned only in initDatas and only when the article id is nonzero.
	     mController.openComment(this, false);
	}
	
	/**
	 * b is only tested for null; every field shown is read from mBean, which callers pass in as b.
	 */
	public void InitArticlesUI(NewsBean b) {
		if (b!=null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_loading)
					.showImageForEmptyUri(R.drawable.img_loading)
					.showImageOnFail(R.drawable.img_loading)
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
			ChangeLoadState(1);
			mTitleTxt.setText(mBean.getTitle());
			mTimeTxt.setText(mBean.getPubDate());
			
			// Content is stored as pieces each followed by this delimiter, so "p1<d>p2<d>" splits
			// to 2 pieces because split drops trailing empty strings.
			String strs[] = mBean.getContent().split("abcdefghigklmnopqistuvwxyz");
			// Pictures are stored as "a.jpg,b.jpg," giving 2 entries; an empty string splits to
			// one empty entry, which the image step skips.
			String imgs[] = mBean.getPics().split(",");
			
			int imgsize=0;
			int strsize=0;
			if(imgs !=null){
				imgsize= imgs.length;
			}
			if(strs!=null){
				strsize = strs.length;
			}
			
			// With 3 text pieces and 2 images the loop runs 3 times, adding text 0, image 0, text
			// 1, image 1, text 2.
			int maxlength =0;
			if(strsize>imgsize){
				maxlength = strsize;
			}else{
				maxlength = imgsize;
			}

			for (int i = 0; i < maxlength; i++) {
				//txt
				if(strs!=null&&i<strs.length){
	    			RelativeLayout root_txt = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.item_txt, null);
	    			TextView txt = (TextView)root_txt.findViewById(R.id.item_txtimg_txt);
	    			txt.setTextSize(mFontSize);
	    			String ta = "";
	    			if(i==0){
	    				ta ="　　";
	    			}else{
	    				ta ="\n　　";
	    			}
	    			strs[i]= "　　"+strs[i];
	    			strs[i] = strs[i].replaceAll("\\s*(\r\n)+(　　)*","\n\n　　");
	    			strs[i] = strs[i].replaceAll("(\\s*　　\\s*)$", "\n");
	    			strs[i] = strs[i].replaceFirst("(\\s*　　)+", ta);
	    	        txt.setText(strs[i]);
	    	        mArticleContent.addView(root_txt);
	    		}
				// Empty picture entries, such as the single one from an empty pics string, add no
				// view.
				if(imgs !=null && i<imgs.length && !imgs[i].equals("")){
					DisplayMetrics metric = new DisplayMetrics();
					// The screen width caps the image width so that wide pictures do not spill
					// past the display.
					mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
					RelativeLayout root_img=(RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.item_img, null);
					ImageView img = (ImageView)root_img.findViewById(R.id.item_img);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setAdjustViewBounds(true);
					img.setMaxWidth(metric.widthPixels);
					// Loading is asynchronous; the options show the loading drawable as a stub,
					// for an empty URI and on failure, and cache the file on disc.
					ImageLoader.getInstance().displayImage(imgs[i], img, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@SuppressLint("NewApi")
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView img = (ImageView) view;
							float rlw = img.getWidth();
							float rlh = img.getHeight();
							float bitw = loadedImage.getWidth();
							float bith = loadedImage.getHeight();
							// The view height follows the bitmap's aspect ratio: a 800x1200 bitmap
							// in a 720 px wide view gives scale 1.5 and height 1080.
							float scale = bith / bitw;
							rlh = (int) (rlw * scale);
							RelativeLayout.LayoutParams img_param = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							img_param.width = (int) rlw;
			         		img_param.height = (int) rlh;
			         		img.setLayoutParams(img_param);
			         		//超大图片关掉硬件加速
			         		if(SyDeviceUtils.getApiLevel()>11){
			         			if(loadedImage.getHeight()>4000||loadedImage.getWidth()>4000){
					         		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					         		if(view.isHardwareAccelerated()){
					         			Log.i("img", "isHardwareAccelerated");
					         		}
				         		}else{
				         			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				         		}
			         		}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
					mArticleContent.addView(root_img);
				}
			}
		} else {// 文章加载错误
			// A null bean means loading failed; the toast distinguishes a missing connection from
			// a server failure, and both show the retry icon.
			if(SyUtils.IsHaveInternet(this)==0){
				showToast("加载失败，请检查网络");
				ChangeLoadState(3);
			}else{
				ChangeLoadState(3);
				showToast("加载失败，服务器故障");
			}

		}
	}

	@Override
	public void processHandlerMessage(Message msg) {
		// Beans arrive here from the message posted by initDatas and both request callbacks, so
		// the view building runs in the handler.
		switch (msg.what) {
		case INIT_BEANUI:	
			NewsBean b =(NewsBean) msg.obj;
			InitArticlesUI(b);
			break;
		default:
			break;
	    }	
	}
	
	@Override
	protected void initViews() {
		mWait = (ProgressBar)findViewById(R.id.wait);
		mTouchRefrush = (ImageView)findViewById(R.id.touchRefrush);
		
		mWaitTxt = (TextView)findViewById(R.id.wait_txt);
		mArticle = (ScrollBar) findViewById(R.id.article_scroll);
		mArticleContent = (LinearLayout) findViewById(R.id.article_head);
		mTitleTxt = (TextView)findViewById(R.id.news_title);
		mTimeTxt = (TextView)findViewById(R.id.news_time);
		mBackBtn = (ImageButton)findViewById(R.id.news_back_but);
		mSharedBtn = (ImageButton)findViewById(R.id.news_share_but);
		mCommBtn = (ImageButton)findViewById(R.id.news_comment_but);
		// The activity starts in the loading state until a bean is shown or a failure is reported.
		ChangeLoadState(0);
	}

	@Override
	protected void initDatas() {
		mUser = new UserBean(this);
		switch(mUser.getFrontSize()){
			// For example, a stored preference of 2 gives 21 sp text.
			case 0:mFontSize = 13;break;
			case 1:mFontSize = 17;break;
			case 2:mFontSize = 21;break;
			case 3:mFontSize = 26;break;
		}
		Intent intent = getIntent();
		mContext = this;
		mServer = NewsServer.getInst(this);
		mBean = (NewsBean) intent.getSerializableExtra("bean");//获得传递过来的原始bean
		
			//只有aid时按aid加载
			if(mBean.getTitle().equals("")&&mBean.getAid()!=0){
				getArticlesByAid();
			}else{
				// The stored copy replaces the intent bean only when the intent bean has a title;
				// stored content counts as loaded only when it is non-empty.
				NewsBean b = mServer.getNewsById(mBean.getAid());//获得旧的bean
				if(b.getContent()!=null){
					if(b.getContent().equals("")){
						
					}
				}
				
				if(b!=null&&!mBean.getTitle().equals("")){
					mBean = b;
					if(mBean.getLoadstate()!=NewsServer.LoadState_END){//没加载过网络数据
						getArticlesByHttp();
					}else{//加载过网络数据
						if(b.getContent()!=null&&!b.getContent().equals("")){//内容只有不为空了才算加载成功
							Message message = getHandler().obtainMessage(INIT_BEANUI, mBean);
							message.sendToTarget();
						}else{
							getArticlesByHttp();
						}
					}
				}
			}
		
		// An id of 0 cannot be fetched, so the error state is shown and no social service is
		// created.
		if(mBean.getAid()==0){
			ChangeLoadState(3);
			showToast("加载失败，服务器故障");
		}else{
			// The comment service is keyed by the article id as a string.
			mController = UMServiceFactory.getUMSocialService(String.valueOf(mBean.getAid()), RequestType.SOCIAL);
		}
	}
	
	/**
	 * Uses the stored copy when it has a title and a nonzero id, and otherwise requests the
	 * article and fills every field of mBean from the response.
	 */
	public void getArticlesByAid(){
		NewsBean b = mServer.getNewsById(mBean.getAid());//获得旧的bean
		if(b.getTitle().equals("")||b.getAid()==0){
			HttpUtil.get("http://api.example/ifapp/showw.php?id="+String.valueOf(mBean.getAid()), null,new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					if(SyUtils.IsHaveInternet(mContext)==0){
						showToast("加载失败，请检查网络");
						ChangeLoadState(3);
					}else{
						ChangeLoadState(3);
						if(throwable instanceof ConnectTimeoutException){
							showToast("网络连接超时");
						}else{
							showToast("加载失败，服务器故障");
						}
					} 
				}
				
				@Override
				public void onFinish() {
					Log.e("tangsheng","articlehttp onFinish");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					Log.i("dingsheng","articlehttp onSuccess");
					JSONArray arr;
					try {
						// The response is an object whose key is the article id, holding an array
						// whose first element is parsed as ArticlesBean.
						arr = response.getJSONArray(String.valueOf(mBean.getAid()));
						Gson gson = new Gson();
						mArticleBean = gson.fromJson( arr.get(0).toString(), new TypeToken<ArticlesBean>(){}.getType());
						//把列表，字符串话
						String pics[] = mArticleBean.getPics();
						// Pictures are joined with a trailing comma so that InitArticlesUI can
						// split them back on commas.
						String picstr="";
						if(pics!=null){
							for(int i=0;i<pics.length;i++){
								picstr =picstr+pics[i]+",";
							}
						}
						//把列表，字符串话
						String contentstr = "" ;
						String content[] = mArticleBean.getContent();
						for(int i=0;content!=null&&i<content.length;i++){
							// Each content piece is followed by the delimiter that InitArticlesUI
							// splits on.
							contentstr = contentstr+content[i]+"abcdefghigklmnopqistuvwxyz";
						}
						
						//--------------------------数据内容回填------------------------
						mBean.setContent(contentstr);
						mBean.setLink(mArticleBean.getLink());
						mBean.setPics(picstr);
						mBean.setLoadstate(NewsServer.LoadState_END);//标注这一组数据已经在服务器读取过正文和图片
						mBean.setAuthor(mArticleBean.getAuthor());
						mBean.setCategory(mArticleBean.getCategory());
						mBean.setClick(mArticleBean.getClick());
						mBean.setComments(mArticleBean.getComments());
						mBean.setDescription(mArticleBean.getDescription());
						mBean.setImage(mArticleBean.getImage());
						mBean.setLink(mArticleBean.getLink());
						mBean.setPubDate(mArticleBean.getPubDate());
						mBean.setTitle(mArticleBean.getTitle());
						List<NewsBean> list = new ArrayList<NewsBean>();
						list.add(mBean);
						// The list insert writes the whole bean, and mBean is reloaded from the
						// store before it is posted, so the view shows the stored version.
						mServer.insertNewsList(list,0, mBean.getChannel());//插入一条已读(update)
						//用这种方法去更新一下数据
						mBean = mServer.getNewsById(mBean.getAid());
						Message message = getHandler().obtainMessage(INIT_BEANUI, mBean);
						message.sendToTarget();
						
					} catch (JSONException e) {
						e.printStackTrace();
						ChangeLoadState(3);
						showToast("加载失败，服务器故障");
					}
				}
			});
		}else{
			// The stored copy is shown directly only when it was already marked as fully fetched.
			mBean = b;
			if(mBean.getLoadstate()!=NewsServer.LoadState_END){//没加载过网络数据
				getArticlesByHttp();
			}else{//加载过网络数据
				Message message = getHandler().obtainMessage(INIT_BEANUI, mBean);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Unlike getArticlesByAid, fills only content, link, pictures and load state, then saves them
	 * with UpdateContentById instead of a list insert.
	 */
	public void getArticlesByHttp() {					
		HttpUtil.get("http://api.example/ifapp/showw.php?id="+String.valueOf(mBean.getAid()), null,new JsonHttpResponseHandler(){
		    public void onSuccess(JSONArray array)
		    {
		    }
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(SyUtils.IsHaveInternet(mContext)==0){
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				}else{
					ChangeLoadState(3);
					if(throwable instanceof ConnectTimeoutException){
						showToast("网络连接超时");
					}else{
						showToast("加载失败，服务器故障");
					}
				} 
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("dingsheng","articlehttp onSuccess");
				JSONArray arr;
				try {
					arr = response.getJSONArray(String.valueOf(mBean.getAid()));
					Gson gson = new Gson();
					mArticleBean = gson.fromJson( arr.get(0).toString(), new TypeToken<ArticlesBean>(){}.getType());
					//把列表，字符串话
					String pics[] = mArticleBean.getPics();
					String picstr="";
					if(pics!=null){
						for(int i=0;i<pics.length;i++){
							picstr =picstr+pics[i]+",";
						}
					}
					//把列表，字符串话
					String contentstr = "" ;
					String content[] = mArticleBean.getContent();
					if(content!=null){
						for(int i=0;i<content.length;i++){
							contentstr = contentstr+content[i]+"abcdefghigklmnopqistuvwxyz";
						}
					}
					
					mBean.setContent(contentstr);
					mBean.setLink(mArticleBean.getLink());
					mBean.setPics(picstr);
					mBean.setLoadstate(NewsServer.LoadState_END);//标注这一组数据已经在服务器读取过正文和图片
					// After the update, mBean is reloaded from the store and posted for display.
					mServer.UpdateContentById(mBean);//更新这个字段
					mBean = mServer.getNewsById(mBean.getAid());
					Message message = getHandler().obtainMessage(INIT_BEANUI, mBean);
					message.sendToTarget();
					
				} catch (JSONException e) {
					e.printStackTrace();
					ChangeLoadState(3);
					showToast("加载失败，服务器故障");
				}
			}
		});
	}

	@Override
	protected void installListeners() {
		// Retry returns to the loading state and repeats the choice initDatas makes between the
		// id-only and the full request.
		mTouchRefrush.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					ChangeLoadState(0);
					if(mBean.getTitle().equals("")&&mBean.getAid()!=0){
						getArticlesByAid();
					}else{
						getArticlesByHttp();
					}
			}
		});
		mSharedBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openShared();
			}
		});
		mCommBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openComment();
			}
		});
	}

	@Override
	protected void uninstallListeners() {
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
