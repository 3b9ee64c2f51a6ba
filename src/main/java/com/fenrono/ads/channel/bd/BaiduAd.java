package com.fenrono.ads.channel.bd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdChannel;
import com.fenrono.ads.base.AdManager;
import com.util.AdConstants.AdType;
import com.util.AdConstants.BaiduConfig.BannerKey;
import com.util.Logger;

import org.json.JSONObject;

/**
 * Baidu banners: one AdView laid over the activity with a close button of its own, hidden until
 * showBanner.
 */
public class BaiduAd extends AdChannel {
	private FrameLayout bannerLayout = null;
	private TextView closeButton = null;
	private FrameLayout.LayoutParams params;

	@Override
	public void init(Context context) {
		super.init(context);
		// Views must be built on the UI thread, and init may be called from another thread.
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = Manager.getActivity();
				AdView.setAppSid(activity, getBaseBean().getSetting(BannerKey.AppId.toString()));
				AdView adView = new AdView(activity, getBaseBean().getAdId(AdType.banner));
				adView.setListener(listener);
				bannerLayout = new FrameLayout(activity);
				bannerLayout.addView(adView);
				closeButton = new TextView(activity);
				closeButton.setText("关闭");
				closeButton.setTextColor(Color.YELLOW);
				closeButton.setPadding(16, 16, 16, 16);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The close button only hides the layout; showBanner makes it visible
						// again.
						bannerLayout.setVisibility(View.GONE);
						AdManager.getInstance().sendCallback("Banner|onADClosed");
					}
				});
				bannerLayout.addView(closeButton, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.END | Gravity.CENTER_VERTICAL));
				params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				activity.addContentView(bannerLayout, params);
				// Position and close button come from AdManager's current values. The banner stays
				// hidden until showBanner.
				placeBanner(AdManager.getInstance().isBannerUp(), AdManager.getInstance().isBannerClose());
				bannerLayout.setVisibility(View.GONE);
			}
		});
	}

	private void placeBanner(boolean up, boolean close) {
		params.gravity = up ? Gravity.TOP : Gravity.BOTTOM;
		bannerLayout.setLayoutParams(params);
		closeButton.setVisibility(close ? View.VISIBLE : View.GONE);
	}

	private void onUiThread(final Runnable r) {
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A call that arrives while bannerLayout is still null is logged and dropped. That
				// happens without init, or before init's posted Runnable has run.
				if (bannerLayout != null) {
					r.run();
				} else {
					Logger.logError(this, "Banner 没有初始化");
				}
			}
		});
	}

	@Override
	public void showBanner() {
		onUiThread(new Runnable() {
			public void run() {
				bannerLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void closeBanner() {
		onUiThread(new Runnable() {
			public void run() {
				bannerLayout.setVisibility(View.GONE);
			}
		});
	}

	// AdManager has stored the new value before it tells the channels.
	private void replaceBanner() {
		onUiThread(new Runnable() {
			public void run() {
				placeBanner(AdManager.getInstance().isBannerUp(), AdManager.getInstance().isBannerClose());
			}
		});
	}

	@Override
	public void setBannerUp(boolean isUp) {
		// isUp is not used; placeBanner reads the value from AdManager.
		replaceBanner();
	}

	@Override
	public void setBannerClose(boolean isShow) {
		replaceBanner();
	}

	/**
	 * Unity gets "Banner|event", with "|reason" on failure. Only exposure, click and failure go to
	 * analytics.
	 */
	AdViewListener listener = new AdViewListener() {
		@Override
		public void onAdReady(AdView adView) {
			AdManager.getInstance().sendCallback("Banner|onADReceive");
		}

		@Override
		public void onAdShow(JSONObject info) {
			AdManager.getInstance().sendCallback("Banner|onADExposure");
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.banner, "onADExposure");
		}

		@Override
		public void onAdClick(JSONObject info) {
			AdManager.getInstance().sendCallback("Banner|onADClick");
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.banner, "onADClick");
		}

		@Override
		public void onAdFailed(String reason) {
			Logger.logError(this, "百度横幅错误:" + reason);
			AdManager.getInstance().sendCallback("Banner|onNoAD|" + reason);
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.banner, "onNoAD|" + reason);
		}

		@Override
		public void onAdSwitch() {
		}

		@Override
		public void onAdClose(JSONObject info) {
			AdManager.getInstance().sendCallback("Banner|onADClosed");
		}
	};
}
