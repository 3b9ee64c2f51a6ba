/*
 * Part of the stand-in for the GDT ad SDK (com.qq.e.*), which no registry serves: the id check and
 * the main-thread delivery that its ads share.
 */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class StubUtil {
	/** Error code for an empty or malformed app or position id. */
	public static final int ERROR_BAD_ID = 4001;

	/** 0 when both ids are non-empty strings of digits, else ERROR_BAD_ID. */
	public static int checkIds(String appId, String posId) {
		return isDigits(appId) && isDigits(posId) ? 0 : ERROR_BAD_ID;
	}

	private static boolean isDigits(String id) {
		return id != null && id.matches("[0-9]+");
	}

	/** Runs r on the main thread after the caller returns, as the SDK delivers its events. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
