/* Stand-in for Umeng's MobclickAgent, written for this project's build (stubs/): analytics is not
 * rebuilt, so the page calls are only logged and nothing is sent anywhere. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Page-session analytics calls; each one is logged and otherwise ignored. */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	/** Logs that the given screen was resumed. */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume: " + name(context));
	}

	/** Logs that the given screen was paused. */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause: " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}
}
