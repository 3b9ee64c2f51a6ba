package com.fenrono;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adsdk.console.AdConsoleServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the com.fenrono tests. The SDK keeps its state in statics, which outlive a test in
 * Robolectric's shared sandbox, so each test resets them.
 */
public final class FenronoTestSupport {
	/**
	 * Sets a static field by name, whatever its access. Any reflection failure fails the test.
	 */
	public static void set(Class<?> owner, String field, Object value) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads a static field when owner is a Class, otherwise the instance field. Only fields
	 * declared on that exact class are found.
	 */
	public static Object get(Object owner, String field) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts the SDK back to a process that has not started it. */
	public static void resetSdk() {
		set(Manager.class, "initialized", false);
		set(Manager.class, "isUnity", false);
		set(Manager.class, "mManagerListener", null);
		set(Manager.class, "sCurrentActivityWeakRef", null);
		// Restores the defaults that startConsole overwrites.
		Manager.config.appCheckUrl = "https://console.adsdk.example/api/app/check";
		Manager.config.analyticsUrl = "http://log.reyun.com/receive/rest/";
		set(AppChecker.class, "instance", null);
		set(UnityBridge.class, "callBackObject", "TJAPSDK");
		set(UnityBridge.class, "callBackMethod", "OnADCallBack");
		set(com.fenrono.ads.base.AdManager.class, "instance", null);
		set(com.fenrono.ads.base.AdManager.class, "initialized", false);
		// Cancels the old timer before dropping the instance, so its thread stops ticking into
		// later tests.
		Object timer = get(com.fenrono.ads.base.AwakeTimer.getInstance(), "timer");
		if (timer != null) {
			((Timer) timer).cancel();
		}
		set(com.fenrono.ads.base.AwakeTimer.class, "instance", null);
		set(com.fenrono.analyse.AnalyticsManager.class, "instance", null);
		set(com.fenrono.analyse.AnalyticsManager.class, "initialized", false);
		set(com.fenrono.analyse.AnalyticsReporter.class, "instance", null);
		set(com.fenrono.analyse.AnalyticsReporter.class, "initialized", false);
		set(com.fenrono.analyse.AdAnalyticsReporter.class, "instance", null);
		set(com.fenrono.analyse.AdAnalyticsReporter.class, "initialized", false);
		// A public static, so it is assigned directly.
		com.fenrono.analyse.AnalyticsConstants.AppKeys.appKey = null;
		set(com.util.SharedPrefs.class, "instance", null);
		set(com.util.AppUtil.class, "confirmDialog", null);
		set(com.vungle.publisher.VunglePub.class, "instance", null);
	}

	/** A console and analytics stand-in serving the files in configDir, with the SDK pointed at it. */
	public static AdConsoleServer startConsole(File configDir) throws Exception {
		AdConsoleServer server = new AdConsoleServer(configDir).start();
		// Points the SDK's check and analytics requests at the local server until the next
		// resetSdk.
		Manager.config.appCheckUrl = server.getCheckUrl();
		Manager.config.analyticsUrl = server.getAnalyticsUrl();
		return server;
	}

	/** The console stand-in with the shipped sample configuration. */
	public static AdConsoleServer startSampleConsole() throws Exception {
		return startConsole(new File("stubs/console"));
	}

	public static final String SAMPLE_KEY = "demo-app-1001";

	/** Messages that Unity has received so far, as "Object.Method: message". */
	public static boolean unityReceived(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Lets the main looper and the network run until check holds, for at most ten seconds. */
	public static void runUntil(java.util.function.BooleanSupplier check) {
		// Uses wall-clock time because replies arrive from network threads, not from looper time.
		long start = System.currentTimeMillis();
		while (!check.getAsBoolean()) {
			// Fails the test once ten seconds pass without check holding.
			assertTrue("timed out", System.currentTimeMillis() - start < 10000);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Idles after each sleep so work posted from background threads runs on the main
			// looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper through the given time, as frames would. */
	public static void runFor(Duration time) {
		// Advances the looper clock, running delayed tasks that fall due within time.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
