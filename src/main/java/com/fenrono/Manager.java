/*
 * Static entry point of the SDK. A host app or Unity starts it with a publisher id; it then checks
 * the device, optionally waits for a location, and asks AppChecker for the ad configuration. All
 * state is static: the start mode, the listener, the current Activity and the Config read by
 * AppChecker. The ad calls forward to AdManager, and most of them first pass checkState. On the
 * Android path, setCurrentActivity must be called before internalStart runs, because internalStart
 * reads the Activity at every step.
 */
package com.fenrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.fenrono.ads.base.AdManager;
import com.fenrono.analyse.AdAnalyticsReporter;
import com.fenrono.location.LocationCallback;
import com.fenrono.location.LocationProvider;
import com.util.AppUtil;
import com.util.Debug;
import com.util.Logger;
import com.util.NetworkUtils;

import java.lang.ref.WeakReference;

public class Manager {
	/**
	 * Set once internalStart passes its checks. It blocks a second start and gates checkState.
	 */
	private static boolean initialized = false;
	/**
	 * Chooses where getActivity looks: UnityPlayer in Unity mode, the weak reference otherwise.
	 */
	private static boolean isUnity = false;
	private static ManagerListener mManagerListener = null;
	public static final Config config = new Config();

	/**
	 * Weak, so holding the Activity here does not keep it from being garbage collected.
	 * getActivity can therefore return null.
	 */
	private static WeakReference<Activity> sCurrentActivityWeakRef;

	/**
	 * 告诉 SDK 当前Activity的引用
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		sCurrentActivityWeakRef = new WeakReference<Activity>(currentActivity);
	}

	public static Activity getActivity() {
		if (isUnityEngine()) {
			return UnityBridge.getActivity();
		}
		return sCurrentActivityWeakRef != null ? sCurrentActivityWeakRef.get()
				: null;
	}

	/**
	 * 获取当前Activity是否为Unity上下文
	 * 
	 * @return true, 当前是Unity上下文
	 * 
	 *         false, 当前不是Unity上下文
	 */
	public static boolean isUnityEngine() {
		return isUnity;
	}

	public static ManagerListener getManagerListener() {
		return mManagerListener;
	}

	/**
	 * 
	 * Unity 启动
	 * 
	 * @param publisherId
	 *            App_ID
	 */
	public static void start(final String publisherId) {
		// Unity mode installs a listener that only logs, and runs internalStart at once on the
		// calling thread, without the delay of the Android path.
		isUnity = true;

		mManagerListener = new ManagerListener() {
			@Override
			public void initSuccess() {
				Debug.log("initSuccess");
			}

			@Override
			public void initFail(String fail) {
				Debug.log("initFail|" + fail);
			}

			@Override
			public void adCallBack(String str) {

			}
		};

		internalStart(publisherId);
	}

	/**
	 * 
	 * Android 启动
	 * 
	 * @param publisherId
	 *            App_ID
	 * @param managerListener
	 *            回调
	 */
	public static void start(final String publisherId,
			ManagerListener managerListener) {
		isUnity = false;
		mManagerListener = managerListener;
		// new Handler() binds to the calling thread's Looper, so this overload must be called from
		// a thread that has one, such as the main thread. internalStart then runs there 200 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				internalStart(publisherId);
			}
		}, 200);
	}

	@SuppressLint("NewApi")
	private static void internalStart(final String publisherId) {
		// A repeated start only logs code 1001 and tells no listener. The listener and mode passed
		// with it have already replaced the old ones.
		if (initialized) {
			Logger.logError(Manager.class, "已初始化，不可重复初始化");
			Debug.log("reinit, code:1001");
			return;
		}
		try {
			config.initTime = System.currentTimeMillis();
			config.publisherId = publisherId;
			config.channelKey = publisherId;
			AdAnalyticsReporter.getInstance().init(getActivity());
			Logger.log(Manager.class, "TJAP开始初始化，PublisherId：" + publisherId);
			// ICE_CREAM_SANDWICH is API level 14, the minimum named in the log message.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Logger.logError(Manager.class, "minSdkVersion : 14");
				if (mManagerListener != null) {
					mManagerListener.initFail("Build.VERSION.SDK_INT 版本过低");
				}
				Debug.log("sdkversionLower, code:1005");
				AdAnalyticsReporter.getInstance().reportEvent("InitError",
						"1005");
				return;
			}
			Logger.log(Manager.class, "SDK版本检测完成");

			if (!AppUtil.isNetworkAvailable(getActivity())) {
				Logger.logError(Manager.class, "网络不可用");
				if (mManagerListener != null) {
					mManagerListener.initFail("网络未连接");
				}
				Debug.log("netDisable, code:1006");
				AdAnalyticsReporter.getInstance().reportEvent("InitError",
						"1006");
				return;
			}
			Logger.log(Manager.class, "网络检测完成");

			// Set before the location and app-check steps, which complete asynchronously.
			// checkState() therefore passes before the app check has configured the ads.
			initialized = true;

			Logger.log(Manager.class, "SDK初始化检测完成");
			AppUtil.init(getActivity());

			config.publisherId = publisherId;

			// 是否使用定位由 meta-data 中的 UseLocation 决定
			boolean useLocation = false;
			PackageManager pm = getActivity().getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(getActivity()
						.getPackageName(), PackageManager.GET_META_DATA);
				// metaData is null when the manifest has no meta-data at all, which leaves location
				// off. Only the exact string "true" enables location.
				useLocation = appInfo.metaData != null && appInfo.metaData.getString("UseLocation",
						"false").equals("true");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			LocationProvider baiduLocation = new LocationProvider();

			if (useLocation) {
				Logger.log(Manager.class, "使用定位");
				// With location on, the app check waits for adLocationInterface, which
				// LocationProvider calls back with the result.
				baiduLocation.start(getActivity(), publisherId,
						adLocationInterface);

			} else {
				Logger.log(Manager.class, "未使用定位");
				// Without location, a LocationData gets a fixed address and the current network
				// type, and the app check is requested right away.
				LocationProvider.LocationData adLocData = baiduLocation.new LocationData();
				adLocData.address = "中国";
				// wifi when NetworkUtils reports Wi-Fi, otherwise carrier. The enum name becomes
				// the request's netType field.
				if (NetworkUtils.isWifi(getActivity())) {
					adLocData.netType = LocationProvider.NetType.wifi.toString();
				} else {
					adLocData.netType = LocationProvider.NetType.carrier
							.toString();
				}

				AppChecker.getInstance().requestAppCheck(getActivity(),
						config.publisherId, adLocData);
			}
		} catch (RuntimeException e) {
			Logger.logError(Manager.class, "SDK初始化错误：" + e.getMessage());
			AdAnalyticsReporter.getInstance().reportEvent("InitError",
					e.getMessage());
			throw e;
		}
	}

	/**
	 * Receives the location result and passes it to AppChecker with the stored publisher id, which
	 * completes the location branch of internalStart.
	 */
	static LocationCallback adLocationInterface = new LocationCallback() {

		@Override
		public void onLocated(LocationProvider.LocationData adLocData) {
			Logger.log(Manager.class, "定位结果：" + adLocData.address + ","
					+ adLocData.netType + "," + adLocData.sdkVersion);
			AppChecker.getInstance().requestAppCheck(getActivity(),
					config.publisherId, adLocData);
		}

	};

	/**
	 * Shared settings. AppChecker reads appCheckUrl on every request, so a change made before
	 * start changes where the check is sent.
	 */
	public static class Config {
		public String publisherId;
		public Long initTime;
		public String channelKey;
		/** The ad console's app check address. */
		public String appCheckUrl = "https://console.adsdk.example/api/app/check";
		/** Where the analytics reports go; the event name ends each report's address. */
		public String analyticsUrl = "http://log.reyun.com/receive/rest/";
	}

	/**
	 * Before a start has passed its checks, this logs an error and returns false. The guarded
	 * methods then do nothing or return false.
	 */
	static boolean checkState() {
		if (!initialized) {
			Logger.logError(Manager.class, (Manager.class.getName() + "未完成初始化"));
			return false;
		}
		return true;
	}

	// 显示开屏广告
	public static void showSplash() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().showSplash();
	}

	// 设置横幅广告展示区域
	public static void setBannerUp(boolean isUp) {
		// setBannerUp and setBannerClose skip checkState, so they reach AdManager at any time,
		// even before start.
		AdManager.getInstance().setBannerUp(isUp);
	}

	// 设置横幅广告的关闭按钮
	public static void setBannerClose(boolean isClose) {
		AdManager.getInstance().setBannerClose(isClose);
	}

	// 显示横幅广告
	public static void showBanner() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().showBanner();
	}

	// 关闭横幅广告
	public static void closeBanner() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().closeBanner();
	}

	// 加载插屏广告
	public static void loadInsert() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().loadInsert();
	}

	// 插屏广告资源是否准备好
	public static boolean isInsertReady() {
		if (!checkState()) {
			return false;
		}
		return AdManager.getInstance().isInsertReady();
	}

	// 显示插屏广告
	public static void showInsert() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().showInsert();
	}

	// 加载原生广告
	public static void loadNative() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().loadNative();
	}

	// 原生广告资源是否准备好
	public static boolean isNativeReady() {
		if (!checkState()) {
			return false;
		}
		return AdManager.getInstance().isNativeReady();
	}

	// 显示原生广告
	public static void showNative() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().showNative();
	}

	// 关闭原生广告
	public static void closeNative() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().closeNative();
	}

	// 激励视频广告资源是否准备好
	public static boolean isIncentReady() {
		if (!checkState()) {
			return false;
		}
		return AdManager.getInstance().isIncentReady();
	}

	// 显示激励视频广告
	public static void showIncent() {
		if (!checkState()) {
			return;
		}
		AdManager.getInstance().showIncent();
	}

	/**
	 * 设置回调接收对象名和方法名（类似于Unity接口）
	 */
	public static void setCallBack(String objectName, String functionName) {
		Logger.log(Manager.class, "修改广告回调接收对象名: " + objectName + ",方法名："
				+ functionName);
		// Outside Unity mode the names are only logged and nothing is stored.
		if (isUnity) {
			UnityBridge.setCallBack(objectName, functionName);
		}
	}

	/**
	 * 退出游戏
	 */
	public static void quitGame() {
		Logger.log(Manager.class, "退出游戏");
		// The dialog gets the Unity Activity or the weakly held one, depending on the start mode.
		AppUtil.showExitDialog(getActivity());
	}
}
