/* Stand-in for Umeng's UmengUpdateAgent, written for this project's build (stubs/): the update
 * service is not rebuilt, so every check answers "no update" without reaching the network. */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** App update checks; the answer is always that no update is available. */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	private UmengUpdateAgent() {
	}

	/** Checks for an update: logs the request and its "no update" answer, and does nothing else. */
	public static void update(Context context) {
		Log.i(TAG, "update requested by "
				+ (context == null ? "null" : context.getClass().getName()) + ": no update");
	}
}
