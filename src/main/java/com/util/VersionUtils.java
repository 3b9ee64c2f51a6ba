package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class VersionUtils {

	// The app's versionName, or "unknown" when the package can't be read
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknown";
		}
	}

	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives an empty string when there is no telephony service.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	public static int getScreenWidth(Context context) {
		// In pixels, from the resources' current display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
