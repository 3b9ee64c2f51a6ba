/*
 * Stand-in for the GDT ad SDK's native ad data (com.qq.e.ads.nativ.NativeADDataRef). Its text
 * names the position id; exposure and clicks are reported to the log under TAG.
 */
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

public class NativeADDataRef {
	public static final String TAG = "GDTNativeAD";
	private final String posId;
	private final int index;

	NativeADDataRef(String posId, int index) {
		this.posId = posId;
		this.index = index;
	}

	public String getTitle() {
		return "Ad " + posId + " #" + index;
	}

	public String getDesc() {
		return "Native ad for position " + posId;
	}

	/** The stand-in has no images to fetch. */
	public String getIconUrl() {
		return null;
	}

	public String getImgUrl() {
		return null;
	}

	public boolean isAPP() {
		return false;
	}

	public int getAPPStatus() {
		return 0;
	}

	public int getProgress() {
		return 0;
	}

	public void onExposured(View view) {
		Log.i(TAG, "exposure " + getTitle());
	}

	public void onClicked(View view) {
		Log.i(TAG, "click " + getTitle());
	}
}
