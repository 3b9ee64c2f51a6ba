/*
 * Stand-in for the Dtsea lock-screen ad SDK, which no registry serves. init takes the app id,
 * refusing an empty one.
 */
package com.dtsea.lock;

import android.content.Context;
import android.util.Log;

public class DtseaLockAd {
	public static final String TAG = "DtseaLockAd";
	private static String appId;

	public static boolean init(Context context, String id) {
		if (id == null || id.isEmpty()) {
			Log.e(TAG, "init refused: empty app id");
			return false;
		}
		appId = id;
		Log.i(TAG, "init with app id " + appId);
		return true;
	}
}
