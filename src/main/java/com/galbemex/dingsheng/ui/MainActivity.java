/*
 * Main screen with a left-hand sliding menu that lists news channels and hosts one news fragment
 * at a time in R.id.main_root. initViews builds the menu and its views, initDatas fills the
 * channel list and opens the first channel, and installListeners wires clicks, so initViews must
 * run before the other two. Picking a channel goes through ChangeChannel, which swaps in the
 * fragment for that channel type. The login row reads and clears a flag held on App, and onResume
 * re-reads it to refresh the row.
 */
package com.galbemex.dingsheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galbemex.dingsheng.App;
import com.galbemex.dingsheng.ChannelType;
import com.galbemex.dingsheng.adapter.ChannelAdapter;
import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.fragment.NewsFragment;
import com.galbemex.dingsheng.fragment.NewsPicFragment;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.project.ui.SyUiFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ziso.dsnews.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MainActivity extends SyUiFragmentActivity {
	public static boolean isForeground = false;
	private SlidingMenu mMenu;
	private FragmentManager mFragmentManager;
	private View mLeftMenuView;
	private List<ChannelBean> mChannelList;
	private ChannelAdapter mChannelAdapter;
	private ChannelBean mChannelBean;
	private LinearLayout mLoginLayout;
	private TextView mLoginText;
	private ListView mLeftChannelList;
	private String mLastUpdateTime;
	private Activity mContext;
	private NewsServer mNewsServer;
	private LayoutInflater mInflater;
	/**
	 * Time of the last back press that showed the exit tip; it starts at 0, so the first press
	 * always shows the tip.
	 */
	private long mExitTime;
	private boolean mIsDBInit;
	private boolean mIsLogin;

	/**
	 * Closes the menu and replaces whatever fragment is in main_root, so only one channel fragment
	 * exists at a time. TuWen channels get NewsPicFragment and every other type gets NewsFragment;
	 * both receive a MenuOnClickListener so a button inside the fragment can toggle the menu.
	 */
	public void ChangeChannel(ChannelBean bean) {
		mChannelBean = bean;
		mIsDBInit = false;
		switch (bean.getChannelType()) {
		case TuWen:
			mMenu.showContent();
			NewsPicFragment picfragment = NewsPicFragment.create(bean);
			picfragment.setOnMenuClickListener(new MenuOnClickListener());
			mFragmentManager.beginTransaction()
					.replace(R.id.main_root, picfragment).commit();
			break;
		default:
			mMenu.showContent();
			NewsFragment fragment = NewsFragment.create(bean);
			fragment.setOnMenuClickListener(new MenuOnClickListener());
			mFragmentManager.beginTransaction()
					.replace(R.id.main_root, fragment).commit();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is already in place for anything the base
		// class does while creating the activity.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void initViews() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
		mMenu = new SlidingMenu(this);
		mMenu.setMode(SlidingMenu.LEFT);
		mMenu.setShadowWidthRes(R.dimen.shadow_width);
		mMenu.setShadowDrawable(R.drawable.shadow);
		mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_dingsheng);
		mMenu.setFadeDegree(0.35f);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// SLIDING_CONTENT slides the content area, leaving the window title in place; the
		// full-screen touch mode lets a swipe anywhere open the menu.
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// Inflated without a parent because setMenu below attaches it to the sliding menu.
		mLeftMenuView = mInflater.inflate(R.layout.menu_left, null);
		mLoginLayout = (LinearLayout) mLeftMenuView
				.findViewById(R.id.menu_left_login_layout);
		mLoginText = (TextView) mLeftMenuView
				.findViewById(R.id.menu_left_login_text);
		mLeftChannelList = (ListView) mLeftMenuView
				.findViewById(R.id.menu_left_listview);
		// 设置列表选择模式
		mLeftChannelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mMenu.setMenu(mLeftMenuView);
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void initDatas() {
		
		// The update check runs before the channel list is loaded.
		UmengUpdateAgent.update(this);
		mNewsServer = NewsServer.getInst(this);
		mContext = this;
		App app = (App) getApplication();
		mChannelList = app.getChannelList();
		mChannelAdapter = new ChannelAdapter(mChannelList, this);
		mLeftChannelList.setAdapter(mChannelAdapter);
		mLeftChannelList.setSelection(0);
		
		// Opens the first channel at start, so App must supply a non-empty list; get(0) throws on
		// an empty one.
		ChangeChannel(mChannelList.get(0));
		
	}

	@Override
	protected void installListeners() {
		// Logged in: a tap logs out by clearing both the local flag and the App flag and restoring
		// the login label. Logged out: a tap opens LoginActivity, and onResume picks up the result
		// when this screen returns.
		mLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsLogin) {
					mIsLogin = false;
					((App) getApplication()).setIsLoginChange(false);
					mLoginText.setText("登录");
					mLoginText.setTextColor(getResources().getColor(
							R.color.menu_left_login_login));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});

		// 设置list选中事件
		mLeftChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view
					, int position, long id) {
				// 在Adapter中将点击位置设置为选中位置，并刷新界面
				mChannelAdapter.setLastSelectedIndex(position);
				mChannelAdapter.notifyDataSetChanged();

				ChannelBean bean = (ChannelBean) mChannelAdapter
						.getItem(position);
				// The adapter item at this position is the channel bean, so the fragment switch
				// follows the highlighted row.
				ChangeChannel(bean);
			}
		});
		// Paired with uninstallLocalServiceBinder in onDestroy.
		installLocalServiceBinder();
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the menu on stop, so the content is showing when the screen comes back.
		mMenu.showContent();
	}

	/**
	 * Toggles the menu, the same as the menu key does.
	 */
	private class MenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				mMenu.showMenu();
			}
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	public void onDestroy() {
		uninstallLocalServiceBinder();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (mMenu.isMenuShowing()) {
					mMenu.showContent();
				} else {
					if ((System.currentTimeMillis() - mExitTime) > 2000) {
						showToast(R.string.str_exit_tip);
						mExitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
				
				// Returning true consumes the key, so the base class never finishes the activity
				// on the first back press.
				rc = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				if (mMenu.isMenuShowing()) {
					mMenu.showContent();
				} else {
					mMenu.showMenu();
				}

				rc = true;
			break;
			default:
				rc = super.onKeyDown(keyCode, event);
			break;
		}

		return rc;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The App flag is the only source of login state, so a login done in LoginActivity shows
		// here after resume as the logout label and colour.
		mIsLogin = ((App) getApplication()).getIsLoginChange();
		if (mIsLogin) {
			mLoginText.setText("退出");
			mLoginText.setTextColor(getResources().getColor(
					R.color.menu_left_login_exit));
		} else {
			mLoginText.setText("登录");
			mLoginText.setTextColor(getResources().getColor(
					R.color.menu_left_login_login));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume above, so the analytics session covers only the time
		// this screen is visible.
		MobclickAgent.onPause(this);
	}
}
