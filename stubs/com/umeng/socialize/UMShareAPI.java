/*
 * Stand-in for the share SDK's entry (com.umeng.socialize.UMShareAPI). It holds the share that
 * waits for its platform's answer; onActivityResult hands that answer back to it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI instance;
	private ShareAction pending;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	void setPending(ShareAction action) {
		pending = action;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShareAction action = pending;
		pending = null;
		if (action != null) {
			action.answer(resultCode == Activity.RESULT_OK);
		}
	}
}
