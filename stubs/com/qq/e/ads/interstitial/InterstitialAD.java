/*
 * Stand-in for the GDT ad SDK's interstitial (com.qq.e.ads.interstitial.InterstitialAD), which no
 * registry serves. loadAD fills the ad from its ids; show opens it as a plain dialog that the user
 * clicks or closes.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qq.e.comm.util.StubUtil;

public class InterstitialAD {
	private final Activity activity;
	private final String appId;
	private final String posId;
	private AbstractInterstitialADListener listener;
	private boolean loaded = false;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.appId = appId;
		this.posId = posId;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		StubUtil.post(new Runnable() {
			public void run() {
				int error = StubUtil.checkIds(appId, posId);
				loaded = error == 0;
				if (loaded) {
					listener.onADReceive();
				} else {
					listener.onNoAD(error);
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Ad " + posId)
				.setMessage("Interstitial ad for position " + posId)
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onADClicked();
						listener.onADLeftApplication();
					}
				})
				.setNegativeButton("Close", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onADClosed();
			}
		});
		dialog.show();
		listener.onADOpened();
		listener.onADExposure();
	}
}
