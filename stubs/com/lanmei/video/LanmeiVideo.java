/*
 * Stand-in for the Lanmei rewarded-video SDK, which no registry serves. load fills a video from the
 * channel and user key, or fails on an empty one; show plays it as a plain dialog that the user
 * closes, which earns the reward.
 */
package com.lanmei.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class LanmeiVideo {
	private final Activity activity;
	private final String appChannel;
	private final String userKey;
	private final LanmeiVideoListener listener;
	private boolean ready = false;

	public LanmeiVideo(Activity activity, String appChannel, String userKey, LanmeiVideoListener listener) {
		this.activity = activity;
		this.appChannel = appChannel;
		this.userKey = userKey;
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = appChannel != null && !appChannel.isEmpty() && userKey != null && !userKey.isEmpty();
				if (ready) {
					listener.onVideoReady();
				} else {
					listener.onVideoFailed("empty app channel or user key");
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Rewarded video")
				.setMessage("Lanmei video for user key " + userKey)
				.setPositiveButton("Close", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onVideoReward();
				listener.onVideoClose();
			}
		});
		dialog.show();
		listener.onVideoStart();
	}
}
