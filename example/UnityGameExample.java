import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.adsdk.console.AdConsoleServer;
import com.aldalio.Social;
import com.fenrono.Manager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part, with Robolectric as the Android host. It opens the game's
 * activity, points the fenrono SDK at the ad console and analytics stand-in, calls each plug-in the
 * way a game would, runs the main looper as frames would, and prints every UnitySendMessage and,
 * at the end, the analytics reports.
 *
 * mvn -B test -Dtest=UnityGameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	private static final String GDT_APP = "1101152570";
	private int printed = 0;

	@Test
	public void play() throws Exception {
		// Set up before any plug-in call, as Unity's activity would already be running when the
		// game calls into the plug-ins.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		AdConsoleServer console = new AdConsoleServer(new File("stubs/console")).start();
		// Both URLs are set before Manager.start, so the config check and every analytics report
		// go to the console.
		Manager.config.appCheckUrl = console.getCheckUrl();
		Manager.config.analyticsUrl = console.getAnalyticsUrl();

		System.out.println("== com.velvolor ads, called on the game's own thread");
		game(() -> {
			com.velvolor.Main.setCallBack("AdReceiver", "OnAd");
			com.velvolor.Main.init(GDT_APP);
			com.velvolor.Main.initBanner(GDT_APP, "9079537218417626401", 0, 1);
			com.velvolor.Main.initInsert(GDT_APP, "8575134060152130849");
			com.velvolor.Main.initIncent(GDT_APP, "8575134060152130850");
			com.velvolor.Main.initNative(GDT_APP, "5000709048439488");
			com.velvolor.Main.initExit(GDT_APP, "5000709048439489");
			com.velvolor.Main.initSplash(GDT_APP, "8863364436303842593");
		});
		// The init work is posted to the main thread, so the looper must run before anything is
		// shown.
		frames(4);
		game(() -> {
			com.velvolor.Main.loadNative();
			com.velvolor.Main.showBanner();
			com.velvolor.Main.showInsert();
			com.velvolor.Main.showIncent();
		});
		frames(1);
		game(() -> {
			com.velvolor.Main.showNative();
			com.velvolor.Main.showSplash();
		});
		frames(4);
		game(() -> com.velvolor.Main.initLock(GDT_APP, "5000709048439490"));
		frames(1);
		game(com.velvolor.Main::showExit);
		frames(1);
		game(com.velvolor.Main::quitGame);
		frames(1);
		// Prints the latest AlertDialog and dismisses it so it does not stay open over the later
		// calls.
		printDialog();
		System.out.println("-- after removeAd: no ads, and showExit goes straight to the quit dialog");
		game(() -> {
			com.velvolor.Main.removeAd();
			com.velvolor.Main.showBanner();
			com.velvolor.Main.showInsert();
			com.velvolor.Main.showNative();
			com.velvolor.Main.showSplash();
			com.velvolor.Main.showAwake();
			com.velvolor.Main.showExit();
		});
		frames(1);
		printDialog();

		System.out.println("== com.fenrono SDK");
		Manager.start("demo-app-1001");
		frames(3);
		Manager.showBanner();
		Manager.loadInsert();
		Manager.loadNative();
		frames(4);
		Manager.showInsert();
		Manager.showNative();
		Manager.showIncent();
		Manager.showSplash();
		frames(4);

		System.out.println("== com.norveLio payment");
		com.norveLio.Main pay = new com.norveLio.Main();
		pay.init("demo-pay-key", "Demo Game");
		frames(1);
		pay.pay("6", "60 gems");
		frames(1);

		System.out.println("== com.aldalio sharing");
		Social social = new Social();
		social.setKey("QQ", "qq-app-id", "qq-app-secret");
		social.Share("QQ", "Demo Game", "Come and play", null, "https://example.com/demo-game");
		frames(1);

		System.out.println("== analytics reports that the stand-in received");
		// Read only after all the frames above, so reports sent while they ran are included.
		for (Map.Entry<String, String> report : console.reports) {
			System.out.println(report.getKey() + " " + report.getValue());
		}
		console.stop();
	}

	/** Calls as Unity does: from the game's own thread, which has no Looper. */
	private static void game(Runnable calls) throws InterruptedException {
		// Each batch runs on a fresh thread without a Looper and is joined, so it ends before the
		// next frames run.
		Thread unity = new Thread(calls, "UnityMain");
		unity.start();
		unity.join();
	}

	private static void printDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getMessage() + (dialog.isShowing() ? " (showing)" : ""));
		dialog.dismiss();
	}

	/** Runs the given seconds of frames, starting the activities and services that the code started. */
	private void frames(int seconds) throws Exception {
		// Each second is 10 rounds. For example, frames(4) is 40 rounds: 0.8 s of real sleep for
		// background threads and 4 s of looper time.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started;
			// Robolectric only records started activities and services. They are built here so
			// their onCreate and onStartCommand really run.
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
						.asSubclass(android.app.Activity.class), started).setup();
			}
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				// Flags 0 and start id 1.
				Robolectric.buildService(Class.forName(started.getComponent().getClassName())
						.asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
			}
			List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
			// printed is a field, so each UnityPlayer.TAG log line is printed once across all
			// calls.
			for (; printed < messages.size(); printed++) {
				System.out.println("Unity <- " + messages.get(printed).msg);
			}
		}
	}
}
