package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager conManager = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return conManager.getActiveNetworkInfo();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo netInfo = getActiveNetwork(context);
		// No active network counts as not Wi-Fi.
		return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// The active network's name, e.g. "WIFI" or "MOBILE", or "none" without one
	public static String getNetworkType(Context context) {
		NetworkInfo netInfo = getActiveNetwork(context);
		return netInfo == null ? "none" : netInfo.getTypeName();
	}
}
