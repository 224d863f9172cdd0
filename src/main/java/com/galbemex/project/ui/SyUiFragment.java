package com.galbemex.project.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base fragment: InitFragment() runs initViews, initDatas and installListeners; onDestroy runs
 * uninstallListeners. Messages sent through getHandler() reach processHandlerMessage.
 */
public abstract class SyUiFragment extends Fragment {

	private Handler mHandler;

	protected void InitFragment() {
		initViews();
		initDatas();
		installListeners();
	}

	@Override
	public void onDestroy() {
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
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** The app has no local service to bind; kept so that fragments may call it. */
	protected void installLocalServiceBinder() {
	}

	protected void uninstallLocalServiceBinder() {
	}
}
