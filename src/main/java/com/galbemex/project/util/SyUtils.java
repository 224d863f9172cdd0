package com.galbemex.project.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyUtils {

	/**
	 * @return 0 without a connected network, 1 with one
	 */
	public static int IsHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}

	/**
	 * @return the whole days from the first date to the second
	 */
	public static int daysOfTwo(Date from, Date to) {
		return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
	}

	public static String getCurDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
