/*
 * Sends OkHttp requests asynchronously through one shared client; its 30-second connect timeout is
 * set once, when the class loads, and responseCallback runs off the calling thread.
 */
package com.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

public class HttpUtil {
	private static final OkHttpClient httpClient = new OkHttpClient();
	static {
		httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
	}
	
	public static void sendRequest(Request request, final Callback responseCallback) {
		httpClient.newCall(request).enqueue(responseCallback);
	}
}
