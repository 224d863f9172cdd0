package com.galbemex.project.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler shared by the base screens: each message goes to the screen's
 * processHandlerMessage.
 */
class SyUiHandler extends Handler {

	private final Object mTarget;

	SyUiHandler(Object target) {
		super(Looper.getMainLooper());
		mTarget = target;
	}

	@Override
	public void handleMessage(Message msg) {
		if (mTarget instanceof SyUiActivity) {
			((SyUiActivity) mTarget).processHandlerMessage(msg);
		} else {
			((SyUiFragment) mTarget).processHandlerMessage(msg);
		}
	}
}
