package com.fenrono;

import static com.fenrono.FenronoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import com.adsdk.console.AdConsoleServer;
import com.fenrono.ads.base.AdManager;
import com.fenrono.analyse.AnalyticsManager;
import com.unity3d.player.UnityPlayerActivity;
import com.util.SharedPrefs;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManagerStartTest {
	/**
	 * Log tag where the reporter writes "event: <name>,json:{...}"; reports() parses from the
	 * first brace.
	 */
	private static final String REPORTER = "Unity_GDT_com.fenrono.analyse.AnalyticsReporter";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A concurrent list, because listener calls can arrive off the test thread while runUntil
	 * reads it.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final ManagerListener listener = new ManagerListener() {
		public void initSuccess() { events.add("success"); }
		public void initFail(String fail) { events.add("fail:" + fail); }
		public void adCallBack(String str) { events.add("ad:" + str); }
	};
	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Before
	public void setUp() {
		resetSdk();
	}

	private void androidStart(String key) {
		Manager.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Manager.start(key, listener);
		// An Android start acts only after 200 ms, so this much looper time is run.
		runFor(Duration.ofMillis(200));
	}

	private void unityStart(String key) {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		Manager.start(key);
	}

	private static int channels() {
		return ((List<?>) get(AdManager.getInstance(), "adChannels")).size();
	}

	private static List<JSONObject> reports(String event) {
		List<JSONObject> found = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(REPORTER)) {
			if (i.msg.startsWith("event: " + event + ",json:")) {
				try {
					found.add(new JSONObject(i.msg.substring(i.msg.indexOf('{'))));
				} catch (JSONException e) {
					throw new AssertionError(e);
				}
			}
		}
		return found;
	}

	/**
	 * Each step sleeps 20 ms of real time for network threads and advances the looper 100 ms. For
	 * example, five seconds takes 50 steps.
	 */
	private void pumpFor(Duration clock) throws InterruptedException {
		for (long t = 0; t < clock.toMillis(); t += 100) {
			Thread.sleep(20);
			runFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void unityStartReachesInitSuccess() throws Exception {
		AdConsoleServer console = startSampleConsole();
		unityStart(SAMPLE_KEY);
		runUntil(() -> unityReceived("TJAP.OnRecieveLog: initSuccess"));
		// The sample configuration yields five ad channels.
		assertEquals(5, channels());
		assertEquals("1101152570", SharedPrefs.getInstance().getString("GdtAppKey"));
		assertEquals("8863364436303842593", SharedPrefs.getInstance().getString("GdtSplashKey"));
		// With no network or location set up, the check sends the default location and netType
		// "carrier".
		assertEquals(Map.of("appKey", SAMPLE_KEY, "location", "中国", "netType", "carrier", "version", "1.4.0",
				"packageName", app.getPackageName(), "appVersion", "1.0"), console.checks.get(0));
	}

	@Test
	public void androidStartRuns200msLaterAndReachesListener() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by hand. The check sends it lowercased as "wifi", while the startup
		// report keeps "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// A host whose manifest has no meta-data at all starts without location.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		AdConsoleServer console = startSampleConsole();
		Manager.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Manager.start(SAMPLE_KEY, listener);
		// At 199 ms nothing has started; the remaining millisecond triggers the start.
		runFor(Duration.ofMillis(199));
		assertFalse(Manager.checkState());
		runFor(Duration.ofMillis(1));
		runUntil(() -> events.contains("success"));
		assertEquals("wifi", console.checks.get(0).get("netType"));
		assertEquals(5, channels());
		assertEquals("1101152570", SharedPrefs.getInstance().getString("GdtAppKey"));
		runUntil(() -> !reports("startup").isEmpty());
		assertEquals("WIFI", reports("startup").get(0).getJSONObject("context").getString("network"));
	}

	@Test
	public void startWithLocationSendsLocatedData() throws Exception {
		// UseLocation turns location on, and the check then sends "lat,lng" with five decimals, so
		// 39.9042 becomes "39.90420".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UseLocation", "true");
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(39.9042);
		last.setLongitude(116.4074);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		AdConsoleServer console = startSampleConsole();
		androidStart(SAMPLE_KEY);
		runUntil(() -> events.contains("success"));
		assertEquals("39.90420,116.40740", console.checks.get(0).get("location"));
		assertEquals("baidu", console.checks.get(0).get("netType"));
	}

	private static List<JSONObject> received(AdConsoleServer server, String event) {
		List<JSONObject> found = new ArrayList<>();
		for (Map.Entry<String, String> report : server.reports) {
			if (report.getKey().equals(event)) {
				try {
					found.add(new JSONObject(report.getValue()));
				} catch (JSONException e) {
					throw new AssertionError(e);
				}
			}
		}
		return found;
	}

	private static boolean receivedWhat(AdConsoleServer server, String what) {
		return received(server, "event").stream().anyMatch(j -> j.optString("what").equals(what));
	}

	@Test
	public void analyticsReportsReachTheServerAndInstallOnlyOnFirstStart() throws Exception {
		AdConsoleServer console = startSampleConsole();
		androidStart(SAMPLE_KEY);
		String[] lifecycle = {"install", "register", "startup", "loggedin", "heartbeat"};
		// Waits until each of the five lifecycle events has reached the server.
		runUntil(() -> java.util.Arrays.stream(lifecycle).noneMatch(e -> received(console, e).isEmpty()));
		for (String event : lifecycle) {
			JSONObject json = received(console, event).get(0);
			assertEquals("reyun-demo-key", json.getString("appid"));
			// Every lifecycle event except heartbeat carries channelid "1001".
			assertEquals(event.equals("heartbeat") ? null : "1001",
					json.getJSONObject("context").optString("channelid", null));
		}
		AnalyticsManager.getInstance().reportEvent("Level", "3");
		Manager.showBanner();
		runUntil(() -> receivedWhat(console, "Level|3")
				&& (receivedWhat(console, "GDT|banner|onADExposure") || receivedWhat(console, "Baidu|banner|onADExposure")));
		// Sixty seconds of looper time bring the second heartbeat.
		runFor(Duration.ofSeconds(60));
		runUntil(() -> received(console, "heartbeat").size() == 2);
		// Each heartbeat returns to the one loop on its thread instead of nesting another.
		runUntil(() -> Thread.getAllStackTraces().values().stream().mapToLong(s -> java.util.Arrays.stream(s)
				.filter(f -> f.getMethodName().equals("scheduleHeartbeat")).count()).max().getAsLong() == 1);

		// resetSdk clears statics but not stored data, so a second start sends no install or
		// register. The log counts include both runs.
		resetSdk();
		AdConsoleServer again = startSampleConsole();
		androidStart(SAMPLE_KEY);
		runUntil(() -> received(again, "startup").size() == 1 && received(again, "loggedin").size() == 1);
		assertEquals(1, reports("install").size());
		assertEquals(1, reports("register").size());
		assertEquals(1, received(console, "install").size());
		assertTrue(received(again, "install").isEmpty() && received(again, "register").isEmpty());
	}

	@Test
	public void unityCallbacksFollowSetCallBackAndLogsAreForwarded() throws Exception {
		// With no active network the Unity start fails at once, without any looper run.
		shadowOf(cm).setActiveNetworkInfo(null);
		unityStart(SAMPLE_KEY);
		assertTrue(unityReceived("TJAP.OnRecieveLog: initFail|网络未连接"));
		assertTrue(unityReceived("TJAP.OnRecieveLog: netDisable, code:1006"));
		AdManager.getInstance().sendCallback("Banner|onADReceive");
		// Only callbacks sent after this call go to the new target.
		Manager.setCallBack("Game", "OnAd");
		AdManager.getInstance().sendCallback("Insert|onADReceive");
		assertTrue(unityReceived("TJAPSDK.OnADCallBack: Banner|onADReceive"));
		assertTrue(unityReceived("Game.OnAd: Insert|onADReceive"));
	}

	@Test
	public void quitGameShowsExitDialogOnTheCurrentActivity() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		Manager.setCurrentActivity(first.get());
		Manager.quitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A zero-length run lets work posted by the click happen.
		runFor(Duration.ZERO);
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		first.destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Manager.setCurrentActivity(second);
		Manager.quitGame();
		Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
		// The dialog's context can be a wrapper around the activity, so it is unwrapped down to
		// the Activity.
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// The dialog belongs to the activity set last, not to the destroyed first one.
		assertSame(second, owner);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(Duration.ZERO);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noNetworkFailsWithoutRequestAndStartCanBeRetried() throws Exception {
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AdConsoleServer console = startSampleConsole();
		androidStart(SAMPLE_KEY);
		// Fails before any request; the single check counted later belongs to the retry.
		assertEquals(List.of("fail:网络未连接"), events);
		shadowOf(cm).setActiveNetworkInfo(network);
		androidStart(SAMPLE_KEY);
		runUntil(() -> events.contains("success"));
		assertEquals(1, console.checks.size());
	}

	@Test
	public void unknownAppKeyFailsEachOfThreeRequests() throws Exception {
		// An empty folder, so the console has no configuration for this key.
		AdConsoleServer console = startConsole(tmp.getRoot());
		androidStart("no-such-app");
		long start = System.currentTimeMillis();
		// Waits for three requests and at least one failure, then five more seconds show that no
		// fourth request follows.
		while (console.checks.size() < 3 || events.isEmpty()) {
			assertTrue(console.checks.size() + " requests", System.currentTimeMillis() - start < 10000);
			pumpFor(Duration.ofMillis(100));
		}
		pumpFor(Duration.ofSeconds(5));
		assertEquals(3, console.checks.size());
		assertEquals(events.toString(), 3, events.size());
		for (String e : events) {
			assertTrue(e, e.startsWith("fail:数据请求失败"));
		}
	}

	@Test
	public void secondStartIsRefused() throws Exception {
		AdConsoleServer console = startSampleConsole();
		unityStart(SAMPLE_KEY);
		runUntil(() -> unityReceived("TJAP.OnRecieveLog: initSuccess"));
		// A second start is refused with code 1001 and sends no new check, even 300 ms later.
		Manager.start(SAMPLE_KEY);
		assertTrue(unityReceived("TJAP.OnRecieveLog: reinit, code:1001"));
		Thread.sleep(300);
		assertEquals(1, console.checks.size());
	}

	@Test
	public void badConfigReportsItsCodeAndNoSuccess() throws Exception {
		Files.writeString(tmp.getRoot().toPath().resolve("not-json.json"), "<html>");
		Files.writeString(tmp.getRoot().toPath().resolve("empty-list.json"), "{\"config\":[]}");
		for (String[] c : new String[][] {{"not-json", "decodeDataError, code:2003"}, {"empty-list", "adListIsNull, code:2005"}}) {
			// Each case needs a fresh SDK and a clean log; c[0] is the key and the name of the
			// file served for it.
			resetSdk();
			ShadowLog.clear();
			startConsole(tmp.getRoot());
			unityStart(c[0]);
			// The heartbeat shows the start has run to its end before its codes are checked.
			runUntil(() -> !reports("heartbeat").isEmpty());
			Thread.sleep(300);
			runFor(Duration.ZERO);
			assertTrue(c[0], unityReceived("TJAP.OnRecieveLog: " + c[1]));
			assertFalse(c[0], unityReceived("initSuccess"));
		}
	}
}
