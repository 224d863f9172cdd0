/*
 * get and post hand their arguments unchanged to the one client made when the class loads. Both
 * return nothing, so the outcome reaches callers only through the handler.
 */
package com.galbemex.project.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * All HTTP calls go through one shared asynchronous client.
 */
public class HttpUtil {
	private static AsyncHttpClient mClient = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		mClient.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		mClient.post(url, params, handler);
	}
}
