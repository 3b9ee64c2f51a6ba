/*
 * Exposes static entry points a Unity game calls to drive ad formats through the GDTADManager SDK
 * and to send ad events back to the game. Each format object is created once by its init method
 * and kept in a static field. Later show, close and load calls run on the activity's UI thread
 * through runInUI, and they log an error if init never ran. A removal flag kept in
 * SharedPreferences stops most show calls. The exit flow falls back to a confirm-to-quit dialog
 * whenever no exit ad can be shown.
 */
package com.velvolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.keep.KeepService;
import com.qq.e.comm.managers.GDTADManager;
import com.unity3d.player.UnityPlayer;
import com.util.TJLogger;

public class Main {
	/**
	 * Captured once, when the class is initialized, so it holds whatever activity Unity reports at
	 * that moment. If Main is touched before the Unity activity exists, this stays null and every
	 * method that dereferences it throws.
	 */
	static Activity mActivity = UnityPlayer.currentActivity;
	private static Banner banner = null;
	private static Insert insert = null;
	private static Incent incent = null;
	private static Native nativead = null;
	private static Exit exitad = null;
	private static Lock lockad = null;
	/**
	 * Target of every event string sent back through UnitySendMessage; setCallBack replaces both
	 * this and the method name.
	 */
	private static String callBackClassName = "TJSDK";// 默认回调类名
	private static String callBackFunctionName = "OnADCallBack";// 默认回调方法
	
	/**
	 * Set only by initSplash and read by showSplash and showAwake; if initSplash never ran, the
	 * splash extras carry null keys.
	 */
	private static String mAppKey = null;
	private static String mSplashKey = null;
	
	/**
	 * Posts r to the UI thread and may return before r runs, so fields assigned inside r, such as
	 * the ad objects, may not be visible to the caller right away.
	 */
	private static void runInUI(Runnable r)
	{
		mActivity.runOnUiThread(r);
	}
	
	/**
	 * Event strings are pipe-separated, such as "Native|onADReceive" or "Native|onADError|"
	 * followed by a code.
	 */
	public static void UnitySendMessage(String msg)
	{
		UnityPlayer.UnitySendMessage(callBackClassName, callBackFunctionName, msg);
	}

	public static void setCallBack(String className, String functionName) {
		TJLogger.log(Main.class, "setCallBack: " + className + "," + functionName);
		callBackClassName = className;
		callBackFunctionName = functionName;
	}
	
	public static void init(final String APPID){
		runInUI(new Runnable() {
			public void run() {
				TJLogger.log(this, "广点通初始化");
				GDTADManager.getInstance().initWith(mActivity, APPID);
			}
		});
	}
	
	public static void initBanner(String APPID,String BannerID){
		initBanner(APPID, BannerID,0,0);
	}
	
	public static void initBanner(String APPID,String BannerID,int pos){
		initBanner(APPID, BannerID,pos,0);
	}

	/**
	 * Both shorter overloads land here with 0 for pos and/or match. The null check runs on the UI
	 * thread, so only the first call creates the banner; later calls with other IDs or positions
	 * are ignored.
	 */
	public static void initBanner(final String APPID,final String BannerID,final int pos,final int match){
		// 初始化Banner
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (banner == null) {
					banner = new Banner();
					banner.init(mActivity, APPID, BannerID, pos, match);
				}
			}
		});
	}

	/**
	 * Reads the field on the calling thread; right after initBanner it can still be null because
	 * creation is queued, so this gives false.
	 */
	public static boolean isBannerReady() {
		return banner == null ? false : banner.isReady();
	}
	/**
	 * 设置Banner悬浮
	 * @param up
	 */
	public static void setBannerUp(final boolean up) {
		runInUI(new Runnable() {
			public void run() {
				if (banner != null) {
					banner.setUp(up);
				} else {
					TJLogger.logError(this, "Banner 没有初始化");
				}
			}
		});
	}

	public static void showBanner() {
		// The removal flag is checked on the caller's thread before anything is posted, so nothing
		// is queued once ads are removed.
		if (isRemoveAd())
			return;
		runInUI(new Runnable() {
			public void run() {
				if (banner != null) {
					banner.show();
				} else {
					TJLogger.logError(this, "Banner 没有初始化");
				}
			}
		});
	}

	public static void closeBanner() {
		runInUI(new Runnable() {
			public void run() {
				if (banner != null) {
					banner.close();
				} else {
					TJLogger.logError(this, "Banner 没有初始化");
				}
			}
		});
	}
	
	// 初始插屏
	public static void initInsert(final String APPID,final String InsertID) {
		runInUI(new Runnable() {
			public void run() {
				if (insert == null) {
					insert = new Insert();
					insert.init(mActivity, APPID, InsertID);
				}
			}
		});
	}

	/**
	 * Returns the current readiness at once and, if not ready, queues a load on the UI thread, so
	 * a false now can become true on a later poll.
	 */
	public static boolean isInsertReady() {
		if (insert != null){
			runInUI(new Runnable() {
				public void run() {
					if(!insert.isReady())
						insert.load();
				}
			});
			return insert.isReady();
		}else{
			return false;
		}
	}

	public static void showInsert() {
		if (isRemoveAd())
			return;
		runInUI(new Runnable() {
			public void run() {
				if (insert != null) {
					insert.show();
				} else {
					TJLogger.logError(this, "插屏没有初始化");
				}
			}
		});
	}
	
	// 初始激励视频
	public static void initIncent(final String APPID,final String IncentID) {
		runInUI(new Runnable() {
			public void run() {
				if (incent == null) {
					incent = new Incent();
					incent.init(mActivity, APPID, IncentID);
				}
			}
		});
	}

	public static boolean isIncentReady() {
		if (incent != null){
			runInUI(new Runnable() {
				public void run(){
					if(!incent.isReady())
						incent.load();
				}
			});
			return incent.isReady();
		}else{
			return false;
		}
	}

	/**
	 * Unlike the banner, interstitial, native, splash and awake paths, this does not consult the
	 * removal flag, so the rewarded video still shows after removeAd.
	 */
	public static void showIncent() {
		runInUI(new Runnable() {
			public void run() {
				if (incent != null) {
					incent.show();
				} else {
					TJLogger.logError(this, "插屏没有初始化");
				}
			}
		});
	}
	
	// 初始原生
	public static void initNative(final String APPID,final String NativeID) {
		runInUI(new Runnable() {
			public void run() {
				if (nativead == null) {
					nativead = new Native();
					nativead.init(mActivity, APPID, NativeID);
				}
			}
		});
	}
	
	public static void loadNative(){
		loadNative(1);
	}

	/**
	 * count is passed on as-is; Native.load keeps its previous batch size when count is 0 or
	 * negative.
	 */
	public static void loadNative(final int count) {
		runInUI(new Runnable() {
			public void run() {
				if (nativead != null) {
					nativead.load(count);
				} else {
					TJLogger.logError(this, "原生没有初始化");
				}
			}
		});
	}

	public static void showNative() {
		if (isRemoveAd())
			return;
		runInUI(new Runnable() {
			public void run() {
				if (nativead != null) {
					nativead.show();
				} else {
					TJLogger.logError(this, "原生没有初始化");
				}
			}
		});
	}

	public static void closeNative() {
		runInUI(new Runnable() {
			public void run() {
				if (nativead != null) {
					nativead.close();
				} else {
					TJLogger.logError(this, "原生没有初始化");
				}
			}
		});
	}
	
	// 初始开屏
	public static void initSplash(final String APPID,final String SplashID) {
		// Only stores the keys; nothing is requested until showSplash or showAwake starts
		// SplashActivity with them as extras.
		mAppKey = APPID;
		mSplashKey = SplashID;
	}

	public static void showSplash() {
		if (isRemoveAd())
			return;
		runInUI(new Runnable() {
			public void run() {
				Intent splash = new Intent(mActivity, SplashActivity.class);
				Bundle bd = new Bundle();
				bd.putBoolean("IsInGame", true);
				bd.putBoolean("IsAwake", false);
				bd.putString("GdtAppId", mAppKey);
				bd.putString("GdtSplashKey", mSplashKey);
				splash.putExtras(bd);
				mActivity.startActivity(splash);
			}
		});
	}
	
	/**
	 * Identical to showSplash except that the IsAwake extra is true.
	 */
	public static void showAwake(){
		if (isRemoveAd())
			return;
		runInUI(new Runnable() {
			public void run() {
				Intent splash = new Intent(mActivity, SplashActivity.class);
				Bundle bd = new Bundle();
				bd.putBoolean("IsInGame", true);
				bd.putBoolean("IsAwake", true);
				bd.putString("GdtAppId", mAppKey);
				bd.putString("GdtSplashKey", mSplashKey);
				splash.putExtras(bd);
				mActivity.startActivity(splash);
			}
		});
	}
	
	/**
	 * commit writes synchronously, so the log line that reads the flag back sees true. No shown
	 * code clears the flag, so removal lasts as long as this preference file.
	 */
	public static void removeAd(){
		SharedPreferences read = mActivity.getSharedPreferences("TJSDKData", Context.MODE_PRIVATE);
		SharedPreferences.Editor write = read.edit();
		write.putBoolean("isRemoveAd", true);
		write.commit();
		TJLogger.log(Main.class, "移除广告: "
				+ read.getBoolean("isRemoveAd", false));
	}

	/**
	 * Reads the flag fresh on every call, so removeAd takes effect for the very next show request.
	 */
	private static boolean isRemoveAd() {
		boolean removed = mActivity.getSharedPreferences("TJSDKData", Context.MODE_PRIVATE)
				.getBoolean("isRemoveAd", false);
		if (removed)
			TJLogger.log(Main.class, "广告已移除");
		return removed;
	}
	
	/**
	 * Hands the keys to KeepService through extras. Nothing here sets lockad, so getLockad
	 * returns whatever value that field holds.
	 */
	public static void initLock(String APPID, String NativeID){
		Intent KeepAlive = new Intent(mActivity, KeepService.class);
		Bundle bd = new Bundle();
		bd.putString("GdtAppId", APPID);
		bd.putString("GdtNativeKey", NativeID);
		KeepAlive.putExtras(bd);
		mActivity.startService(KeepAlive);
	}
	
	public static Lock getLockad() {
		return lockad;
	}
	
	/**
	 * Loads one ad right after init so that an exit ad can be ready by the time showExit is
	 * called.
	 */
	public static void initExit(final String APPID,final String NativeID) {
		runInUI(new Runnable() {
			public void run() {
				if (exitad == null) {
					exitad = new Exit();
					exitad.init(mActivity, APPID, NativeID);
					exitad.load(1);
				}
			}
		});
	}
	
	public static void loadExit(){
		loadExit(1);
	}

	public static void loadExit(final int count) {
		runInUI(new Runnable() {
			public void run() {
				if (exitad != null) {
					exitad.load(count);
				} else {
					TJLogger.logError(this, "退出没有初始化");
				}
			}
		});
	}

	/**
	 * Order of cases: removed ads go straight to the quit dialog; otherwise a ready exit ad is
	 * shown; an ad that is not ready triggers a one-item reload plus the quit dialog; a missing
	 * exit object also shows the quit dialog, so the player can always leave.
	 */
	public static void showExit() {
		if (isRemoveAd()) {
			quitGame();
			return;
		}
		runInUI(new Runnable() {
			public void run() {
				if (exitad != null) {
					if(exitad.isReady()){
						exitad.show();
					}else{
						exitad.load(1);
						quitGame();
					}
				} else {
					TJLogger.logError(this, "退出没有初始化");
					quitGame();
				}
			}
		});
	}
	
	/**
	 * Built on the first quitGame and reused afterwards; confirm finishes mActivity, and cancel
	 * only dismisses.
	 */
	private static AlertDialog.Builder quitBuilder = null;
	public static void quitGame() {
		runInUI(new Runnable() {
			public void run() {
				if (quitBuilder == null) {
					quitBuilder = new AlertDialog.Builder(mActivity);
					quitBuilder.setMessage("确定要退出吗?");
					quitBuilder.setTitle("提示");
					quitBuilder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									mActivity.finish();
								}
							});
					quitBuilder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					quitBuilder.create();
				}
				quitBuilder.show();
			}
		});
	}
}
