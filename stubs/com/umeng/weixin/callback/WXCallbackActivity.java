/*
 * Stand-in for the share SDK's WeChat callback activity (com.umeng.weixin.callback): the activity
 * that WeChat starts with its answer. An error code of 0 in "_wxapi_baseresp_errcode" is a success;
 * it hands the answer to the share API and finishes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		int errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
		UMShareAPI.get(this).onActivityResult(0, errCode == 0 ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}
}
