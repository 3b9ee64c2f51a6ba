/*
 * Acts as the front for analytics: it holds the app context, passes the app key to
 * AnalyticsReporter during init, and forwards plain and ad events to that reporter. Its own static
 * initialized flag is set only by init and gates both report methods. Calls made before init are
 * dropped with an error log, not queued. init also sends splash ad outcomes that were stored
 * earlier as preference flags.
 */
package com.fenrono.analyse;

import android.content.Context;

import com.util.AdConstants.AdChannel;
import com.util.AdConstants.AdType;
import com.util.Logger;
import com.util.SharedPrefs;

public class AnalyticsManager {
	private static volatile AnalyticsManager instance;
	private static boolean initialized = false;
	private Context context = null;

	public static synchronized AnalyticsManager getInstance() {
		if (instance == null)
			instance = new AnalyticsManager();
		return instance;
	}

	/**
	 * The reporter must be initialised before the stored splash flags are sent, because its own
	 * initialized flag gates reportAdEvent. Each flag is cleared after it is reported, so it goes out
	 * once.
	 */
	public void init(Context activity, String appKey) {
		Logger.log(this, "统计开始初始化");
		this.context = activity;
		initialized = true;
		AnalyticsReporter.getInstance().init(this.context, appKey);
		if (SharedPrefs.getInstance().getBoolean("GdtSplashPresent")) {
			reportAdEvent(AdChannel.GDT, AdType.splash, "onADExposure");
			SharedPrefs.getInstance().setBoolean("GdtSplashPresent", false);
		}
		if (SharedPrefs.getInstance().getBoolean("GdtSplashClicked")) { 
			reportAdEvent(AdChannel.GDT, AdType.splash, "onADClicked");
			SharedPrefs.getInstance().setBoolean("GdtSplashClicked", false);
		}
		if (SharedPrefs.getInstance().getBoolean("GdtSplashNoAD")) {
			reportAdEvent(AdChannel.GDT, AdType.splash, "onNoAD");
			SharedPrefs.getInstance().setBoolean("GdtSplashNoAD", false);
		}
	}

	public void reportEvent(String eventName, String msg) {
		// The reporter checks its own initialized flag as well, which its init sets when this
		// class's init calls it.
		if (initialized) {
			AnalyticsReporter.getInstance().reportEvent(eventName, msg);
		} else {
			Logger.logError(this, "统计未初始化");
		}
	}

	public void reportAdEvent(AdChannel mediaName, AdType type, String msg) {
		// The ad event fields are logged here before forwarding, and the reporter's post logs the
		// full JSON again.
		if (initialized) {
			// 打印一下发送的事件
			Logger.log(
					this,
					String.format("发送事件：{ %s:%s, %s:%s, %s:%s }", "MediaName",
							mediaName.toString(), "AdType", type.toString(),
							"Message", msg));
			AnalyticsReporter.getInstance().reportAdEvent(mediaName, type, msg);
		} else {
			Logger.logError(this, "统计未初始化");
		}
	}
}
