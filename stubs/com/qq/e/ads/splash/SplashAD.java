/*
 * Stand-in for the GDT ad SDK's splash (com.qq.e.ads.splash.SplashAD), which no registry serves.
 * Built with its container, it fetches and shows a plain view there, counts down three seconds
 * and is dismissed.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.StubUtil;

public class SplashAD {
	private static final long SHOW_MILLIS = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SplashADListener listener;

	public SplashAD(final Activity activity, final ViewGroup container, final String appId,
			final String posId, final SplashADListener listener) {
		this.listener = listener;
		StubUtil.post(new Runnable() {
			public void run() {
				int error = StubUtil.checkIds(appId, posId);
				if (error != 0) {
					listener.onNoAD(error);
					return;
				}
				TextView ad = new TextView(activity);
				ad.setText("Splash ad for position " + posId);
				ad.setGravity(Gravity.CENTER);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(Color.rgb(0x80, 0x20, 0x20));
				ad.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onADClicked();
					}
				});
				container.addView(ad, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				listener.onADPresent();
				tick(SHOW_MILLIS);
			}
		});
	}

	private void tick(final long millisLeft) {
		if (millisLeft <= 0) {
			listener.onADDismissed();
			return;
		}
		listener.onADTick(millisLeft);
		handler.postDelayed(new Runnable() {
			public void run() {
				tick(millisLeft - 1000);
			}
		}, 1000);
	}
}
