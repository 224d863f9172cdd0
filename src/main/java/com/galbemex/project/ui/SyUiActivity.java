package com.galbemex.project.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base screen: onCreate runs initViews, initDatas and installListeners in that order, onDestroy
 * runs uninstallListeners. Messages sent through getHandler() reach processHandlerMessage on the
 * main thread.
 */
public abstract class SyUiActivity extends FragmentActivity {

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initDatas();
		installListeners();
	}

	@Override
	protected void onDestroy() {
		uninstallListeners();
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initDatas();

	protected abstract void installListeners();

	protected abstract void uninstallListeners();

	public abstract void processHandlerMessage(Message msg);

	public Handler getHandler() {
		if (mHandler == null) {
			mHandler = new SyUiHandler(this);
		}
		return mHandler;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** The app has no local service to bind; kept so that screens may call it. */
	protected void installLocalServiceBinder() {
	}

	protected void uninstallLocalServiceBinder() {
	}
}
