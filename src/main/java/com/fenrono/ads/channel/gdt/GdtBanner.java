package com.fenrono.ads.channel.gdt;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.fenrono.ads.base.AdManager;
import com.fenrono.ads.bean.AdConfigBean;
import com.util.AdConstants.AdType;
import com.util.AdConstants.GdtConfig.AdKey;
import com.util.Logger;

/**
 * Wraps one GDT BannerView laid over the activity, hidden until show(). It takes its position and
 * close button from AdManager when it is built, and retries every 3 s when no ad comes.
 */
public class GdtBanner {
	String appId;
	String posId;
	private AdConfigBean config;
	BannerView bannerView;
	private FrameLayout.LayoutParams params;

	AbstractBannerADListener adListener = new AbstractBannerADListener() {
		@Override
		public void onNoAD(int errorCode) {
			Logger.logError(this, "加载横幅错误，错误码:" + errorCode);
			AdManager.getInstance().sendCallback("Banner|onNoAD|" + errorCode);
			AdManager.getInstance().reportResult(config.getProvider(), AdType.banner, "onNoAD|" + errorCode);
			// Retries every 3000 ms after each failure, without limit. new Handler() binds to the
			// calling thread's Looper, so onNoAD must arrive on a Looper thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bannerView.loadAD();
				}
			}, 3000);
		}

		@Override
		public void onADReceiv() {
			Logger.log(this, "接收到横幅");
			AdManager.getInstance().sendCallback("Banner|onADReceive");
		}

		@Override
		public void onADExposure() {
			AdManager.getInstance().sendCallback("Banner|onADExposure");
			AdManager.getInstance().reportResult(config.getProvider(), AdType.banner, "onADExposure");
		}

		@Override
		public void onADClicked() {
			Logger.log(this, "点击横幅");
			AdManager.getInstance().sendCallback("Banner|onADClick");
			AdManager.getInstance().reportResult(config.getProvider(), AdType.banner, "onADClick");
		}

		@Override
		public void onADClosed() {
			Logger.log(this, "关闭横幅");
			AdManager.getInstance().sendCallback("Banner|onADClosed");
		}
	};

	public void init(Activity activity, AdConfigBean baseBean) {
		config = baseBean;
		appId = config.getSetting(AdKey.MediaAppID.toString());
		posId = config.getAdId(AdType.banner);
		Logger.log(this, "初始化横幅,APPID:" + appId + ",BannerPosID: " + posId);
		bannerView = new BannerView(activity, ADSize.BANNER, appId, posId);
		bannerView.setADListener(adListener);
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		activity.addContentView(bannerView, params);
		// Position and close button are read once here; later changes come through setBannerUp and
		// setBannerClose.
		setBannerUp(AdManager.getInstance().isBannerUp());
		setBannerClose(AdManager.getInstance().isBannerClose());
		// Hidden before loading, so a received ad stays unseen until show().
		bannerView.setVisibility(View.GONE);
		bannerView.loadAD();
	}

	public void show() {
		Logger.log(this, "展示横幅");
		bannerView.setVisibility(View.VISIBLE);
	}

	public void close() {
		Logger.log(this, "关闭横幅");
		bannerView.setVisibility(View.GONE);
	}

	public void setBannerUp(boolean up) {
		// The view spans the full width, so only the vertical gravity is set.
		params.gravity = up ? Gravity.TOP : Gravity.BOTTOM;
		bannerView.setLayoutParams(params);
	}

	public void setBannerClose(boolean close) {
		bannerView.setShowClose(close);
	}
}
