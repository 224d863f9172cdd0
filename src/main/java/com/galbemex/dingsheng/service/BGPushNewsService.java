/*
 * Background service that polls a JSON feed and posts a system notification when a new push
 * message appears. onCreate starts a PushThread. Each pass waits ten seconds and, while running
 * with the user's push setting on, posts getData to a Handler, then waits ten minutes. getData
 * parses the response into PushBean items, and isPush checks the first one's push time against the
 * one stored in UserBean. An unseen time goes through getNewsBean to notification, which opens
 * ArticlesActivity for that aid; onDestroy clears the flag and interrupts the thread.
 */
package com.galbemex.dingsheng.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.bean.UserBean;
import com.galbemex.dingsheng.push.PushConst;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.project.bean.PushBean;
import com.galbemex.project.util.HttpUtil;
import com.ziso.dsnews.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台推送新闻的service
 * 
 * 
 */
public class BGPushNewsService extends Service {

	private static final String TAG = "BGPushNewsService";
	/**
	 * Delay at the start of every pass, 10000 ms = 10 s; with push off, the setting is rechecked
	 * this often.
	 */
	private static final int WAIT_TIME_BEFORE = 10000;
	/**
	 * Pause after each posted fetch: 1000 * 60 * 10 = 600000 ms, so with push on a full cycle
	 * takes 10 s + 10 min.
	 */
	private static final int INTERVAL = 1000 * 60 * 10;

	private NotificationManager mManager;
	private Notification mNotification;
	private PendingIntent mPi;
	/**
	 * onDestroy clears this and interrupts the worker's sleep, so the worker ends without another
	 * fetch.
	 */
	private boolean mRuning = true;
	private UserBean mUser;
	private PushThread mThread;
	private Handler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "----onBind-----");
		return null;
	}

	/** 停止线程 **/
	public void setStop(boolean b) {
		// Writes the running flag directly: false ends the worker loop at its next check, once its
		// current sleep ends.
		mRuning = b;
	}

	/** 判断是否重复 **/
	public boolean isPush(PushBean pb) {

		// Example: stored t1 and fetched t1 returns true, so nothing is shown; fetched t2 stores
		// t2 and returns false, so that item is skipped on the next poll.
		boolean flag = false;
		String old = mUser.getPushTime();
		if (old.equals(pb.getPush_time()))
			flag = true;
		else
			mUser.setPushTime(pb.getPush_time());
		return flag;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "---------onCreate--------");
		mUser = new UserBean(getApplicationContext());
		// Created in onCreate, so posted getData calls run on the service's main thread, not on
		// PushThread.
		mHandler = new Handler();
		mThread = new PushThread();
		mThread.start();
		mRuning = true;
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "---------onDestroy--------");
		mRuning = false;
		// The interrupt wakes the worker from either sleep, so it sees the cleared flag without
		// waiting out the interval.
		mThread.interrupt();
		super.onDestroy();

	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/** 获取数据 **/
	private void getNewsBean(PushBean pb) {
		NewsBean bean = new NewsBean();
		bean.setAid(pb.getAid());
		notification(pb, bean);
	}

	/** 发送新闻推送 **/
	private void notification(PushBean pb, NewsBean news) {
		mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		mNotification = new Notification(R.drawable.ic_launcher, pb.getMessage(), System.currentTimeMillis());
		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 定义点击通知时跳转的地方
		Intent i = new Intent(getApplicationContext(), ArticlesActivity.class);
		i.putExtra("bean", news);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens the latest pushed article.
		mPi = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(this.getApplicationContext(), pb.getTitle(), pb.getDescription(), mPi);
		// Id 0 makes each new push replace the previous notification instead of stacking.
		mManager.notify(0, mNotification);
	}

	/** 获取推送任务 **/
	private void getData() {
		HttpUtil.get(PushConst.URL_PUSH, null, new JsonHttpResponseHandler() {
			// Failures are ignored; the next loop pass simply requests again.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

				try {
					Gson gson = new Gson();
					List<PushBean> list = gson.fromJson(response.toString(), new TypeToken<List<PushBean>>() {
					}.getType());
					// Only the first element is considered; a null or empty list posts nothing.
					if (list != null && list.size() > 0) {
						PushBean pb = list.get(0);
						System.out.println(pb.getPush_time());
						if (!isPush(pb))
							getNewsBean(pb);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/** 轮询线程 **/
	private class PushThread extends Thread {

		@Override
		public void run() {
			while (mRuning) {
				try {
					Thread.sleep(WAIT_TIME_BEFORE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Rechecking the flag after the sleep stops an interrupt from onDestroy from
				// setting off one last fetch.
				if (mRuning && mUser.getIsPush()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							getData();
						}

					});
					try {
						Thread.sleep(INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}
}
