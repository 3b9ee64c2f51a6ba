/*
 * Runs one Umeng share operation that Social started, then closes itself. About 100 ms after
 * creation it either opens a share board for QQ, QZone and Sina or shares straight to a single
 * platform, using content Social has already stored for each platform. Every SDK event is relayed
 * to Unity as a "PLATFORM|event" string. The activity finishes on a result, a cancel, an error, a
 * forwarded activity result or dismissal of the board.
 */
package com.aldalio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareActivity extends Activity{

	private Activity mActivity = null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Bundle bundle = getIntent().getExtras();
		// Social sends hasBoard true for the board overloads, and false plus a "media" name for
		// the single-platform overload; "media" falls back to "QQ" and must match a SHARE_MEDIA
		// constant name, or valueOf throws.
		final boolean hasBoard = bundle.getBoolean("hasBoard",false);
		final SHARE_MEDIA media = SHARE_MEDIA.valueOf(bundle.getString("media","QQ"));
		Handler h = new Handler();
		// The share starts 100 ms later through a Handler on this thread, so it begins only after
		// onCreate has returned.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShareBoardConfig config = new ShareBoardConfig();
				// Dismissing the board finishes the activity, so closing the board without picking
				// a platform does not leave this activity open.
				config.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						finish();
					}
				});
				if(hasBoard){
					// Each displayed platform is paired by position with the content Social stored
					// for it; a platform with no stored content gets null.
					new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
					.setContentList(Social.getShareContent(SHARE_MEDIA.QQ),Social.getShareContent(SHARE_MEDIA.QZONE),Social.getShareContent(SHARE_MEDIA.SINA))
					.setCallback(umShareListener).open(config);
				}else{
					new ShareAction(mActivity).setPlatform(media)
					.setShareContent(Social.getShareContent(media)).setCallback(umShareListener).share();
				}
			}
		}, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the result on to the Umeng share SDK
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	    // The activity has no other role once the SDK has seen the result, so it closes here too.
	    finish();
	}
	
	 /**
	  * Events reach Unity as the platform name, a pipe and the event, e.g. "SINA|onResult"; errors
	  * append "|" and the throwable's message, and every event except onStart finishes the
	  * activity.
	  */
	 UMShareListener umShareListener = new UMShareListener(){
		@Override
		public void onStart(SHARE_MEDIA platform) {
			Social.UnitySendMessage(platform+"|onStart");
		}
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Social.UnitySendMessage(platform+"|onResult");
			finish();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Social.UnitySendMessage(platform+"|onCancel");
			finish();
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Social.UnitySendMessage(platform+"|onError|"+t.getMessage());
			finish();
		};
	};
}
