/*
 * Stand-in for the Baidu ad SDK's banner view (com.baidu.mobads.AdView), which no registry serves.
 * Once its listener is set it fills itself from the app sid and ad place id, or fails on an empty
 * one, on the main thread.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends RelativeLayout {
	private static String appSid;
	private final String adPlaceId;
	private final TextView text;

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public AdView(Context context, String adPlaceId) {
		super(context);
		this.adPlaceId = adPlaceId;
		setBackgroundColor(Color.rgb(0x20, 0x70, 0x30));
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setPadding(16, 16, 16, 16);
		addView(text);
	}

	public void setListener(final AdViewListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (appSid == null || appSid.isEmpty() || adPlaceId == null || adPlaceId.isEmpty()) {
					listener.onAdFailed("empty app sid or ad place id");
					return;
				}
				text.setText("Baidu banner for place " + adPlaceId);
				text.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						listener.onAdClick(new JSONObject());
					}
				});
				listener.onAdReady(AdView.this);
				listener.onAdShow(new JSONObject());
			}
		});
	}
}
