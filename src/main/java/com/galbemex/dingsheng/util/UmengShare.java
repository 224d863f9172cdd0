/*
 * Keeps one social-share controller for the process, made on the first getInstance. Each openShare
 * sets the text and image on that controller and then opens the share panel with the given
 * listener.
 */
package com.galbemex.dingsheng.util;

import android.app.Activity;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Opens the share panel for a text and its image.
 */
public class UmengShare {
	private static UmengShare mInstance;
	private UMSocialService mController;

	private UmengShare() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	}

	public static UmengShare getInstance() {
		if (mInstance == null) {
			mInstance = new UmengShare();
		}
		return mInstance;
	}

	public void openShare(Activity activity, String text, String image, SnsPostListener listener) {
		// The content lives on the shared controller, so the panel shows whatever the latest call
		// set.
		mController.setShareContent(text);
		mController.setShareImage(image);
		mController.openShare(activity, listener);
	}
}
