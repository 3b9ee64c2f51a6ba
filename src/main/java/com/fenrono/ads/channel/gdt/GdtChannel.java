/*
 * Adapts the GDT ad SDK to the AdChannel interface. init starts the SDK with the media app ID from
 * the config bean, then creates a banner, interstitial and native wrapper for each ad type whose
 * ID is non-empty. Later calls forward to the matching wrapper on the UI thread of Manager's
 * activity, and log an error when that wrapper was never created, so init must run first and must
 * have found the app ID. Splash requests instead start SplashActivity, passing the keys as intent
 * extras, provided that activity is declared.
 */
package com.fenrono.ads.channel.gdt;

import android.content.Intent;
import android.os.Bundle;

import com.qq.e.comm.managers.GDTADManager;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdChannel;
import com.util.AdConstants.AdType;
import com.util.AdConstants.GdtConfig.AdKey;
import com.util.AppUtil;
import com.util.Debug;
import com.util.Logger;

public class GdtChannel extends AdChannel {
	
	/**
	 * Each wrapper is created at most once, inside init's UI-thread task, and stays null when its
	 * ad ID is empty or the app ID is missing; the null checks in every forwarding method depend
	 * on this.
	 */
	private GdtBanner bannerAd = null;
	private GdtInterstitial insertAd = null;
	private GdtNative nativeAd = null;
	
	@Override
	public void init(android.content.Context activity) {
		super.init(activity);
		Logger.log(this,"广告开始初始化");
		// The setup runs later on the UI thread, so init returns before the wrappers exist; a load
		// or show made right after init can still find them null and will only log an error.
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Logger.log(this,"初始化");
				// isInitialized comes from the base class; when its data is not ready, nothing is
				// created and every later call only logs.
				if(isInitialized()) {
					//初始化SDK
					if(getBaseBean().getSetting(AdKey.MediaAppID.toString())!=null){
						// The SDK has to be started before the wrappers are made; the interstitial
						// wrapper polls GDTADManager.isInitialized before it builds its ad.
						GDTADManager.getInstance().initWith(Manager.getActivity(),  getBaseBean().getSetting(AdKey.MediaAppID.toString()));
						//横幅初始化
						if(!getBaseBean().getAdId(AdType.banner).isEmpty()){
							// The null check keeps a repeated init from replacing a wrapper that
							// may already hold a loaded ad.
							if(bannerAd == null) {
								bannerAd = new GdtBanner();
								bannerAd.init(Manager.getActivity(),getBaseBean());
							}
						}else{
							Logger.logError(this,"横幅Key为空");
						}
						//插屏初始化
						if(!getBaseBean().getAdId(AdType.insert).isEmpty()){
							if(insertAd == null) {
								insertAd = new GdtInterstitial();
								insertAd.init(Manager.getActivity(),getBaseBean());
							}
						}else{
							Logger.logError(this,"插屏Key为空");
						}
						//原生广告初始化
						if(!getBaseBean().getAdId(AdType.nativeAd).isEmpty()){
							if(nativeAd == null) {
								nativeAd = new GdtNative();
								nativeAd.init(Manager.getActivity(), getBaseBean());
							}
						}
						Logger.log(this,"广告初始化完成");
					}else{
						Logger.logError(this,"AppKey为空");
					}
				} else {
					Logger.logError(this,"数据没有初始化");
				}
			}
		});

	}
	
	
	@Override
	public boolean isInitialized() {
		return super.isInitialized();
	}
	
	@Override
	public void showBanner() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(bannerAd!=null) {
					bannerAd.show();
				} else {
					Logger.logError(this,"Banner 没有初始化");
				}
			}
		});
	}
	
	@Override
	public void closeBanner() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(bannerAd!=null) {
					bannerAd.close();
				} else {
					Logger.logError(this,"Banner 没有初始化");
				}
			}
		});
	}
	

	@Override
	public void setBannerUp(final boolean up) { // 设置banner显示在上面或者下面
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerAd != null) {
					bannerAd.setBannerUp(up);
				} else {
					Logger.logError(this, "Banner 没有初始化");
				}
			}
		});
	}
	
	@Override
	public void setBannerClose(final boolean close) {
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerAd != null) {
					bannerAd.setBannerClose(close);
				} else {
					Logger.logError(this, "Banner 没有初始化");
				}
			}
		});
	}
	
	@Override
	public void loadInsert() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(insertAd!=null) {
					insertAd.load();
				} else {
					Logger.logError(this,"插屏没有初始化");
				}
			}
		});
	}
	

	/**
	 * Answers on the calling thread from the wrapper's flag as it is now, while a reload is only
	 * posted to the UI thread when that check finds no ad. A false answer therefore starts a load
	 * whose result only a later call will see; a null wrapper gives false.
	 */
	@Override
	public boolean isInsertReady() {
		boolean ready=false;
		if(insertAd!=null){
			Manager.getActivity().runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if(!insertAd.isAdReady()){
						insertAd.load();
					}
				}
			});
			ready=insertAd.isAdReady();
		}

		return ready;
	}
	
	@Override
	public void showInsert() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(insertAd!=null) {
					insertAd.show();
				} else {
					Logger.logError(this,"插屏没有初始化");
				}
			}
		});
	}
	
	@Override
	public void loadNative() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(nativeAd!=null) {
					// Requests one native ad; GdtNative keeps only the first entry of whatever
					// list comes back.
					nativeAd.load(1);
				} else {
					Logger.logError(this,"原生没有初始化");
				}
			}
		});
	}
	
	@Override
	public boolean isNativeReady() {
		// Ready once the native wrapper has received an ad.
		return nativeAd != null && nativeAd.isAdReady();
	}
	
	@Override
	public void showNative() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(nativeAd!=null) {
					nativeAd.show();
				} else {
					Logger.logError(this,"原生没有初始化");
				}
			}
		});	
	}
	
	@Override
	public void closeNative() {
		Manager.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(nativeAd!=null) {
					nativeAd.close();
				} else {
					Logger.logError(this,"原生没有初始化");
				}
			}
		});	
	}
	
	
	/**
	 * Opens SplashActivity only if the app declares it; otherwise the error goes to both Logger
	 * and Debug and nothing is shown. Both splash methods pass IsInGame true; this one passes
	 * IsAwake false and the gameSplash ad ID.
	 */
	@Override
	public void showSplash() {
		final String NEEDED_ACTIVITY = "com.fenrono.ads.channel.gdt.SplashActivity";
		if (AppUtil.isActivityClassRegistered(Manager.getActivity(), NEEDED_ACTIVITY)) {
			Intent intent = new Intent(Manager.getActivity(), SplashActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsInGame", true);
			bundle.putBoolean("IsAwake", false);
			bundle.putString("GdtAppKey",  getBaseBean().getSetting(AdKey.MediaAppID.toString()));
			bundle.putString("GdtSplashKey", getBaseBean().getAdId(AdType.gameSplash));
			intent.putExtras(bundle);
			Manager.getActivity().startActivity(intent);
		} else {
			Logger.logError(this, "没有添加" + NEEDED_ACTIVITY + "声明");
			Debug.logError("没有添加" + NEEDED_ACTIVITY + "声明");
		}
	}
	
	/**
	 * Same flow as showSplash, but with IsAwake true and the splash key taken from the awake ad
	 * ID.
	 */
	@Override
	public void showAwakeSplash() {
		final String NEEDED_ACTIVITY = "com.fenrono.ads.channel.gdt.SplashActivity";
		if (AppUtil.isActivityClassRegistered(Manager.getActivity(), NEEDED_ACTIVITY)) {
			Intent intent = new Intent(Manager.getActivity(), SplashActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsInGame", true);
			bundle.putBoolean("IsAwake", true);
			bundle.putString("GdtAppKey",  getBaseBean().getSetting(AdKey.MediaAppID.toString()));
			bundle.putString("GdtSplashKey", getBaseBean().getAdId(AdType.awake));
			intent.putExtras(bundle);
			Manager.getActivity().startActivity(intent);
		} else {
			Logger.logError(this, "没有添加" + NEEDED_ACTIVITY + "声明");
			Debug.logError("没有添加" + NEEDED_ACTIVITY + "声明");
		}
	}

}
