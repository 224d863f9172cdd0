/* Stand-in for Umeng's UMServiceFactory, written for this project's build (stubs/): hands out
 * services that only record and log what they are asked, without reaching the network. */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.listener.SocializeListeners;

/** Gives one social service per content descriptor. */
public class UMServiceFactory {

	private static final String TAG = "UMSocial";

	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	/** Returns the service for the descriptor, the same instance each time for the same one. */
	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new RecordingService(descriptor);
			sServices.put(descriptor, service);
		}
		return service;
	}

	/** Keeps the share content and logs each open request instead of showing any UI. */
	private static class RecordingService implements UMSocialService {

		private final String mDescriptor;
		private String mText;
		private String mImageUrl;

		RecordingService(String descriptor) {
			mDescriptor = descriptor;
		}

		@Override
		public void setShareContent(String text) {
			mText = text;
		}

		@Override
		public void setShareImage(String imageUrl) {
			mImageUrl = imageUrl;
		}

		@Override
		public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
			Log.i(TAG, "share: text=" + mText + " image=" + mImageUrl);
		}

		@Override
		public void openComment(Activity activity, boolean forceLogin) {
			Log.i(TAG, "comment: " + mDescriptor);
		}
	}
}
