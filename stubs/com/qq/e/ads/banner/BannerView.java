/*
 * Stand-in for the GDT ad SDK's banner (com.qq.e.ads.banner.BannerView), which no registry serves:
 * a plain view that loadAD fills from its ids, with an optional close button.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.StubUtil;

public class BannerView extends FrameLayout {
	private final String appId;
	private final String posId;
	private final TextView text;
	private final TextView closeButton;
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		this.appId = appId;
		this.posId = posId;
		setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
		text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		text.setPadding(16, 16, 16, 16);
		text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onADClicked();
			}
		});
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		closeButton = new TextView(activity);
		closeButton.setText("Close");
		closeButton.setTextColor(Color.YELLOW);
		closeButton.setPadding(16, 16, 16, 16);
		closeButton.setVisibility(GONE);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVisibility(GONE);
				listener.onADClosed();
			}
		});
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.END | Gravity.CENTER_VERTICAL));
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void setShowClose(boolean show) {
		closeButton.setVisibility(show ? VISIBLE : GONE);
	}

	public void loadAD() {
		StubUtil.post(new Runnable() {
			public void run() {
				int error = StubUtil.checkIds(appId, posId);
				if (error != 0) {
					listener.onNoAD(error);
					return;
				}
				text.setText("Banner ad for position " + posId);
				listener.onADReceiv();
				listener.onADExposure();
			}
		});
	}
}
