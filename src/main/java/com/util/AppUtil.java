/*
 * Static Android helpers that cache the package name and device id in static fields, build a
 * per-app cache directory path, check connectivity and activity registration, and show an exit
 * confirmation dialog. The cached values start as the marker "unknown" and are filled on the first
 * call with a non-null context. init needs a non-null context, since it builds the directory from
 * that path.
 */
package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public class AppUtil {
	
	private static AlertDialog.Builder confirmDialog;
	private static Context confirmContext;
	
	private static float density = -1.0f;
	private static Boolean cachedFlag = null;
	private static String deviceId = "unknown";
	public static String packageName = "unknown";
	private static String fallbackName = "unknown";
	
	public static void init(Context context) {
		ensureCacheDir(context);
	}
	
	// Returns the package name without a trailing ".debug" suffix
	public static String getPackageName(Context context) {
		// Computed once: after a non-null context sets it, later calls ignore their context. For
		// example, "com.game.debug" loses its last 6 characters and becomes "com.game".
		if (packageName.equals("unknown") && context != null) {
			String pn = context.getPackageName();
			if (pn.endsWith(".debug"))
				pn = pn.substring(0, pn.length() - 6);
			packageName = pn;
		}
		return packageName;
	}
	
	public static String getDeviceId(Context context) {
		if (deviceId.equals("unknown") && context != null) {
			String product = Build.PRODUCT;
			String androidId = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// If either part is null the id stays "unknown", so a later call tries again.
			if (product != null && androidId != null)
				deviceId = product + "_" + androidId;
		}
		return deviceId;
	}
	
	public static String getCacheDirPath(Context context) {
		// Joins the app cache directory and a fixed subfolder name with a slash; a null context
		// yields null.
		return context != null ?
				String.format("%s/%s", context.getCacheDir(), "com.fenrono.sdk") :
					null;
	}
	
	public static void ensureCacheDir(Context context) {
		File cacheDir = new File(getCacheDirPath(context));
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) 
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		// No active network counts as unavailable instead of failing.
		return netInfo == null ?
				false : netInfo.isAvailable();
	}
	
	public static boolean isActivityRegistered(Context context, Class<?> activityKlass) {
		Intent intent = new Intent(context, activityKlass);
		// A null result means no activity resolves for that class, so it is treated as
		// unregistered.
		return intent.resolveActivityInfo(
				context.getPackageManager(), 0) != null;
	}
	
	public static boolean isActivityClassRegistered(Context context, String classString) {
		boolean ret = false;
		// A class name that cannot be loaded is reported as unregistered instead of thrown.
		try {
			Class<?> klass = Class.forName(classString);
			ret = isActivityRegistered(context, klass);
		} catch (ClassNotFoundException e) {
		}
		return ret;
	}
	
	public static void showExitDialog(Context context) {
		// The builder is built again for each new context, so the dialog shows on the calling
		// activity, and reused while the same context asks.
		if (confirmDialog == null || confirmContext != context){
			confirmContext = context;
			confirmDialog = new AlertDialog.Builder(context);
			confirmDialog.setMessage("确定要退出吗?");
			confirmDialog.setTitle("提示");
			confirmDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming ends the whole app process, not only the current activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			
			confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			confirmDialog.create();
		}
		confirmDialog.show();
	}
}
