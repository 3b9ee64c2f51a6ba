/*
 * Stand-in for the Vungle SDK (com.vungle.publisher.VunglePub), which no registry serves. init
 * checks the app id, loadAd makes a placement playable, and playAd plays it as a plain dialog that
 * the user closes; events reach the listeners on the main thread.
 */
package com.vungle.publisher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {
	private static VunglePub instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<VungleAdEventListener> listeners = new ArrayList<VungleAdEventListener>();
	private final Set<String> placements = new HashSet<String>();
	private final Set<String> playable = new HashSet<String>();
	private Context context;

	public static synchronized VunglePub getInstance() {
		if (instance == null) {
			instance = new VunglePub();
		}
		return instance;
	}

	public void init(Context context, final String appId, final String[] placementIds,
			final VungleInitListener initListener) {
		this.context = context;
		main.post(new Runnable() {
			public void run() {
				if (appId == null || appId.isEmpty()) {
					initListener.onFailure(new IllegalArgumentException("empty app id"));
					return;
				}
				placements.addAll(Arrays.asList(placementIds));
				initListener.onSuccess();
			}
		});
	}

	public void addEventListeners(VungleAdEventListener... eventListeners) {
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public void loadAd(final String placementId) {
		main.post(new Runnable() {
			public void run() {
				boolean available = placements.contains(placementId);
				if (available) {
					playable.add(placementId);
				}
				for (VungleAdEventListener l : listeners) {
					l.onAdAvailabilityUpdate(placementId, available);
				}
			}
		});
	}

	public boolean isAdPlayable(String placementId) {
		return playable.contains(placementId);
	}

	public void playAd(final String placementId, AdConfig config) {
		if (!playable.remove(placementId)) {
			for (VungleAdEventListener l : listeners) {
				l.onUnableToPlayAd(placementId, "no ad loaded");
			}
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Rewarded video")
				.setMessage("Vungle video for placement " + placementId)
				.setPositiveButton("Close", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				for (VungleAdEventListener l : listeners) {
					// Every ad end is reported as a fully watched view with no click. The Vungle
					// SDK reports how the video actually ended.
					l.onAdEnd(placementId, true, false);
				}
			}
		});
		dialog.show();
		for (VungleAdEventListener l : listeners) {
			l.onAdStart(placementId);
		}
	}
}
