/*
 * Returns the running device's platform API level from Build.VERSION.SDK_INT.
 */
package com.galbemex.project.util;

import android.os.Build;

public class SyDeviceUtils {
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
}
