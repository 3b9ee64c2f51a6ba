/*
 * Wraps a single GDT InterstitialAD and keeps it loaded. init stores the app and position IDs and
 * starts initPlugin, which polls every 3 seconds until the SDK reports itself initialized, then
 * attaches the listener and loads the first ad. The listener forwards events to AdManager and
 * tracks adLoaded, reloading 3 seconds after a failure and 1 second after a close. ensureAd builds
 * the ad on first use and rebuilds it when the current activity no longer matches the stored
 * context.
 */
package com.fenrono.ads.channel.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.managers.GDTADManager;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdManager;
import com.fenrono.ads.bean.AdConfigBean;
import com.util.AdConstants.AdType;
import com.util.AdConstants.GdtConfig.AdKey;
import com.util.Logger;

public class GdtInterstitial {
	String appId;
	String posId;
	private AdConfigBean config;
	InterstitialAD interstitialAD;
	/**
	 * True only between onADReceive and the next onNoAD, onADClosed or activity change; isAdReady
	 * reports it.
	 */
	private boolean adLoaded = false;
	Context context = null;
	/**
	 * Set once the SDK poll succeeds; until then load and show only log an error.
	 */
	private boolean pluginInited = false;

	/**
	 * One listener instance is shared by every InterstitialAD that ensureAd creates.
	 */
	AbstractInterstitialADListener adListener = new AbstractInterstitialADListener() {
		@Override
		public void onNoAD(int errorCode) {
			Logger.logError(this, "加载插屏错误，错误码:" + errorCode);
			AdManager.getInstance().sendCallback("Insert|onNoAD|" + errorCode);
			AdManager.getInstance().reportResult(config.getProvider(), AdType.insert, "onNoAD|" + errorCode);
			adLoaded = false;
			// The retry goes through ensureAd, so it also picks up an activity change that
			// happened since the last load.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ensureAd().loadAD();
				}
			}, 3000);
		}

		@Override
		public void onADReceive() {
			Logger.log(this, "接收到插屏");
			AdManager.getInstance().sendCallback("Insert|onADReceive");
			adLoaded = true;
		}

		@Override
		public void onADOpened() {
			Logger.log(this, "打开插屏");
			AdManager.getInstance().sendCallback("Insert|onADOpened");
		}

		@Override
		public void onADExposure() {
			Logger.log(this, "插屏曝光");
			AdManager.getInstance().sendCallback("Insert|onADExposure");
			AdManager.getInstance().reportResult(config.getProvider(), AdType.insert, "onADExposure");
		}

		@Override
		public void onADClicked() {
			Logger.log(this, "点击插屏");
			AdManager.getInstance().sendCallback("Insert|onADClick");
			AdManager.getInstance().reportResult(config.getProvider(), AdType.insert, "onADClick");
		}

		@Override
		public void onADLeftApplication() {
			Logger.log(this, "onADLeftApplication");
			AdManager.getInstance().sendCallback("Insert|onADLeftApplication");
		}

		@Override
		public void onADClosed() {
			Logger.log(this, "关闭插屏");
			AdManager.getInstance().sendCallback("Insert|onADClosed");
			adLoaded = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ensureAd().loadAD();
				}
			}, 1000);
		}
	};

	public void init(Context activity, AdConfigBean baseBean){
		config = baseBean;
		Logger.log(this, "初始化插屏,APPID:" + config.getSetting(AdKey.MediaAppID.toString()) + ",InsertPosID: "
				+ config.getAdId(AdType.insert));
		appId = config.getSetting(AdKey.MediaAppID.toString());
		posId = config.getAdId(AdType.insert);
		context = activity;
		initPlugin();
	}
	/**
	 * Under Unity the stored context is returned as is; otherwise the current Manager activity,
	 * which may differ from context after an activity switch, the case ensureAd and isAdReady
	 * check for.
	 */
	private Activity getActivity() {
		if(Manager.isUnityEngine()){
			return (Activity) context;
		}else{
			return Manager.getActivity();
		}
	}

	/**
	 * Polls with no limit: each attempt runs 3 seconds after the previous one and retries on
	 * not-ready or on any Throwable, stopping once pluginInited is true. Each call made while
	 * pluginInited is false starts its own chain.
	 */
	void initPlugin() {
		if (!pluginInited) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!GDTADManager.getInstance().isInitialized()) {
						Logger.log(this, "插件正在初始化...");
						initPlugin();
					} else {
						try {
							// The factory is read only to log it; a throw here lands in the catch
							// and schedules another attempt.
							Logger.log(this, "获取插件:" + GDTADManager.getInstance().getPM().getPOFactory().toString());
							pluginInited = true;
							ensureAd().setADListener(adListener);
							ensureAd().loadAD();
						} catch (Throwable throwable) {
							Logger.logError(this, "初始化插件错误" + throwable.getMessage());
							throwable.printStackTrace();
							initPlugin();
						}
					}
				}
			}, 3000);
		}
	}

	/**
	 * On an activity change it clears adLoaded, adopts the new activity as context, and attaches
	 * the listener and loads right away. The first creation does neither, so callers set the
	 * listener and load themselves, as initPlugin and load do.
	 */
	private InterstitialAD ensureAd() {
		if (interstitialAD == null) {
			interstitialAD = new InterstitialAD(getActivity(), appId, posId);
		} else {
			// Under Unity getActivity returns context itself, so this rebuild only happens for
			// non-Unity hosts.
			if (getActivity() != context) {
				adLoaded = false;
				context = getActivity();
				interstitialAD = new InterstitialAD(getActivity(), appId, posId);
				interstitialAD.setADListener(adListener);
				interstitialAD.loadAD();
			}
		}
		return interstitialAD;
	}

	public void load() {
		Logger.log(this, "加载插屏");
		if (pluginInited) {
			ensureAd().setADListener(adListener);
			ensureAd().loadAD();
		} else {
			Logger.logError(this, "插件没有初始化完成");
		}

	}

	/**
	 * 是否有广告可投放
	 */
	public boolean isAdReady() {
		Logger.log(this, "插屏是否加载好：" + adLoaded);
		// Outside Unity, a switched activity makes the ad count as not ready even when adLoaded is
		// true; the next ensureAd call rebuilds it.
		if(!Manager.isUnityEngine()) {
			if (getActivity() != context) {
				return false;
			}
		}
		return adLoaded;
	}

	/**
	 * 显示广告
	 */
	public void show() {
		Logger.log(this, "展示插屏");
		if (pluginInited) {
			// If the activity changed, ensureAd first rebuilds the ad and starts loading it, and
			// show is then called on that new instance.
			ensureAd().show();
		} else {
			Logger.logError(this, "插件没有初始化完成");
		}

	}
}
