/*
 * Stand-in for the share SDK's share builder (com.umeng.socialize.ShareAction), a sign-in and share
 * service that no registry serves. A share reports onStart, then fails with onError when its
 * platform has no keys or no content; otherwise it waits for the platform's answer, which this
 * stand-in, having no platform app to ask, gives at once as a success. open() shows the board as a
 * plain dialog of the display platforms.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private ShareContent content;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareContent[] contentList = new ShareContent[0];
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setShareContent(ShareContent content) {
		this.content = content;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms;
		return this;
	}

	public ShareAction setContentList(ShareContent... contents) {
		contentList = contents;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		listener.onStart(platform);
		String reason = !PlatformConfig.hasKeys(platform) ? "no keys for " + platform
				: (content == null || (content.mText == null && content.mMedia == null)) ? "no content for " + platform
				: null;
		if (reason != null) {
			listener.onError(platform, new Throwable(reason));
			return;
		}
		UMShareAPI.get(activity).setPending(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UMShareAPI.get(activity).onActivityResult(0, Activity.RESULT_OK, null);
			}
		});
	}

	void answer(boolean ok) {
		if (ok) {
			listener.onResult(platform);
		} else {
			listener.onCancel(platform);
		}
	}

	public void open(final ShareBoardConfig config) {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList[i].name();
		}
		AlertDialog board = new AlertDialog.Builder(activity)
				.setTitle("Share")
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						platform = displayList[which];
						content = which < contentList.length ? contentList[which] : null;
						share();
					}
				})
				.create();
		board.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (config.getOnDismissListener() != null) {
					config.getOnDismissListener().onDismiss();
				}
			}
		});
		board.show();
	}
}
