package com.velvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.managers.GDTADManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Main keeps its ads, keys and callback target in static fields. These survive between tests, so
 * they are reset before each one.
 */
@RunWith(RobolectricTestRunner.class)
public class VelvolorMainTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Every static ad, key and exit dialog is cleared, and the callback target is restored to
		// TJSDK.OnADCallBack. The GDT singleton is also cleared, so init has to run again.
		Main.mActivity = UnityPlayer.currentActivity;
		for (String f : "banner insert incent nativead exitad quitBuilder mAppKey mSplashKey".split(" ")) {
			field(Main.class, f).set(null, null);
		}
		field(Main.class, "callBackClassName").set(null, "TJSDK");
		field(Main.class, "callBackFunctionName").set(null, "OnADCallBack");
		field(GDTADManager.class, "instance").set(null, null);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Advances the main looper clock by the given seconds and runs the tasks due in that time.
	 * idle(0) runs only what is due now.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static List<String> unity() {
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(i -> i.msg).collect(Collectors.toList());
	}

	private static int count(String event) {
		return Collections.frequency(unity(), "TJSDK.OnADCallBack: " + event);
	}

	/**
	 * Counts exact log messages under any tag.
	 */
	private static long logged(String text) {
		return ShadowLog.getLogs().stream().filter(i -> i.msg.equals(text)).count();
	}

	@Test
	public void setCallBackMovesLaterMessages() {
		Main.initBanner("1101", "2002");
		idle(0);
		// setCallBack affects only messages sent after it. Banner messages already sent stay under
		// TJSDK.
		Main.setCallBack("Game", "OnAd");
		Main.initNative("1101", "5005");
		Main.loadNative();
		idle(0);
		assertEquals(Arrays.asList("TJSDK.OnADCallBack: Banner|onADReceive",
				"TJSDK.OnADCallBack: Banner|onADExposure", "Game.OnAd: Native|onADReceive"), unity());
	}

	@Test
	public void initLetsWaitingAdsLoad() {
		// An insert requested before init gets nothing even after 6 s. Once init runs, it arrives
		// within 3 s, so the load is retried rather than dropped.
		Main.initInsert("1101", "2002");
		idle(6);
		assertEquals(0, count("Insert|onADReceive"));
		Main.init("1101");
		assertTrue(GDTADManager.getInstance().isInitialized());
		idle(3);
		assertEquals(1, count("Insert|onADReceive"));
	}

	private static int gravity(View v) {
		// Masks off the horizontal bits so only top or bottom is compared.
		return ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
	}

	private BannerView bannerView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner must be the only view added to the content frame.
		assertEquals(1, content.getChildCount());
		return (BannerView) content.getChildAt(0);
	}

	@Test
	public void banner() {
		Main.initBanner("1101", "2002");
		assertFalse(Main.isBannerReady());
		idle(0);
		assertTrue(Main.isBannerReady());
		assertEquals(1, count("Banner|onADReceive"));
		BannerView b = bannerView();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, b.getLayoutParams().width);
		// A new banner is wrap-width, at the bottom, and hidden until showBanner.
		assertEquals(Gravity.BOTTOM, gravity(b));
		assertEquals(View.GONE, b.getVisibility());
		Main.setBannerUp(true);
		assertEquals(Gravity.TOP, gravity(b));
		Main.showBanner();
		assertEquals(View.VISIBLE, b.getVisibility());
		Main.closeBanner();
		assertEquals(View.GONE, b.getVisibility());
		Main.setBannerUp(false);
		assertEquals(Gravity.BOTTOM, gravity(b));
	}

	@Test
	public void bannerPosAndMatchAndOnlyFirstInit() {
		// With 1, 1 at init the banner is full width and at the top. The second initBanner adds no
		// second view. setBannerUp(false) afterwards still leaves it at the top.
		Main.initBanner("1101", "2002", 1, 1);
		Main.initBanner("1101", "2002");
		BannerView b = bannerView();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, b.getLayoutParams().width);
		Main.setBannerUp(false);
		assertEquals(Gravity.TOP, gravity(b));
	}

	/**
	 * After init the ad arrives within 3 s. Showing it opens an AlertDialog and reports
	 * onADOpened. The given button closes it and reports onADClosed, and a fresh load arrives
	 * within 1 s.
	 */
	private void interstitial(String kind, Runnable init, BooleanSupplier ready, Runnable show, int button) {
		Main.init("1101");
		init.run();
		assertFalse(ready.getAsBoolean());
		idle(3);
		assertEquals(1, count(kind + "|onADReceive"));
		assertTrue(ready.getAsBoolean());
		show.run();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(1, count(kind + "|onADOpened"));
		assertEquals(0, count(kind + "|onADClosed"));
		d.getButton(button).performClick();
		idle(0);
		assertFalse(d.isShowing());
		assertEquals(1, count(kind + "|onADClosed"));
		idle(1);
		assertEquals(2, count(kind + "|onADReceive"));
		assertTrue(ready.getAsBoolean());
	}

	@Test
	public void insert() {
		// On an insert, the negative button closes without reporting a click.
		interstitial("Insert", () -> Main.initInsert("1101", "2002"), Main::isInsertReady, Main::showInsert,
				DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, count("Insert|onADClick"));
	}

	@Test
	public void incent() {
		// On an incent, the positive button reports a click.
		interstitial("Incent", () -> Main.initIncent("1101", "3003"), Main::isIncentReady, Main::showIncent,
				DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, count("Incent|onADClick"));
	}

	@Test
	public void nativeOverlay() throws Exception {
		Main.initNative("1101", "5005");
		Main.loadNative();
		idle(0);
		assertEquals(1, count("Native|onADReceive"));
		// The container is read by reflection from the Native held in Main.nativead.
		View c = (View) field(Native.class, "nativeContainer").get(field(Main.class, "nativead").get(null));
		assertEquals(View.GONE, c.getVisibility());
		Main.showNative();
		assertEquals(View.VISIBLE, c.getVisibility());
		assertEquals("Ad 5005 #1", ((TextView) c.findViewById(R.id.gdt_native_text_title)).getText().toString());
		// Showing logs one exposure, reports it to Unity, and does not repeat it.
		assertEquals(1, logged("exposure Ad 5005 #1"));
		assertEquals(1, count("Native|onADExposure"));
		c.findViewById(R.id.gdt_native_btn_download).performClick();
		assertEquals(1, logged("click Ad 5005 #1"));
		// Closing hides the overlay and starts a new load, hence the second onADReceive.
		Main.closeNative();
		idle(0);
		assertEquals(View.GONE, c.getVisibility());
		assertEquals(1, count("Native|onADClosed"));
		assertEquals(2, count("Native|onADReceive"));
	}

	@Test
	public void loadNativeZeroKeepsLastCount() {
		Main.initNative("1101", "5005");
		Main.loadNative(3);
		// A count of 0 reuses the previous count of 3, so the same load line is logged twice.
		Main.loadNative(0);
		assertEquals(2, logged("加载原生广告: 3 条"));
	}

	private Activity splash(Runnable show, boolean awake) {
		show.run();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("IsInGame", false));
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(awake, i.getBooleanExtra("IsAwake", !awake));
		Activity s = Robolectric.buildActivity(SplashActivity.class, i).setup().get();
		idle(0);
		return s;
	}

	@Test
	public void splashAndAwake() {
		Main.initSplash("1101", "3003");
		for (String kind : new String[] {"Splash", "Awake"}) {
			Activity s = splash(kind.equals("Awake") ? Main::showAwake : Main::showSplash, kind.equals("Awake"));
			assertEquals(1, count(kind + "|onADPresent"));
			assertEquals(1, ((ViewGroup) s.findViewById(R.id.splashContent)).getChildCount());
			assertFalse(s.isFinishing());
			// The splash is dismissed within 3 s, and dismissal finishes SplashActivity.
			idle(3);
			assertEquals(1, count(kind + "|onADDismissed"));
			assertTrue(s.isFinishing());
		}
	}

	@Test
	public void removeAdStopsAllButIncent() throws Exception {
		Main.init("1101");
		Main.initBanner("1101", "2002");
		Main.initNative("1101", "5005");
		Main.loadNative();
		Main.initIncent("1101", "3003");
		Main.initExit("1101", "4004");
		idle(3);
		// removeAd is stored as isRemoveAd in the TJSDKData preferences. Banner, native, splash
		// and awake then stay hidden or unstarted. Exit shows the plain quit dialog without
		// exposure, and incent still opens.
		Main.removeAd();
		assertTrue(activity.getSharedPreferences("TJSDKData", 0).getBoolean("isRemoveAd", false));
		Main.showBanner();
		Main.showNative();
		Main.showSplash();
		Main.showAwake();
		idle(0);
		assertEquals(View.GONE, bannerView().getVisibility());
		assertEquals(View.GONE, ((View) field(Native.class, "nativeContainer").get(field(Main.class, "nativead").get(null))).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		Main.showExit();
		quitDialog();
		assertEquals(0, count("Exit|onADExposure"));
		Main.showIncent();
		assertEquals(1, count("Incent|onADOpened"));
	}

	@Test
	public void exitDialog() {
		Main.initExit("1101", "4004");
		idle(0);
		assertEquals(1, count("Exit|onADReceive"));
		Main.showExit();
		// The exit ad uses a plain Dialog, not an AlertDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ad 4004 #1", ((TextView) d.findViewById(R.id.gdt_exit_text_title)).getText().toString());
		assertEquals(1, logged("exposure Ad 4004 #1"));
		assertEquals(1, count("Exit|onADExposure"));
		d.findViewById(R.id.gdt_exit_btn_download).performClick();
		assertEquals(1, logged("click Ad 4004 #1"));
		assertEquals(1, count("Exit|onADClick"));
		// A click is reported but does not end the game. Only the exit button closes the dialog
		// and finishes the activity.
		assertFalse(activity.isFinishing());
		d.findViewById(R.id.gdt_exit_btn_exit).performClick();
		idle(0);
		assertFalse(d.isShowing());
		assertEquals(1, count("Exit|onADClosed"));
		assertTrue(activity.isFinishing());
	}

	private static AlertDialog quitDialog() {
		AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(q.isShowing());
		assertEquals("确定要退出吗?", shadowOf(q).getMessage().toString());
		return q;
	}

	@Test
	public void showExitFallsBackToQuitDialog() throws Exception {
		// quitGame is called off the main thread. Its dialog appears only after the main looper
		// runs.
		Thread unity = new Thread(Main::quitGame);
		unity.start();
		unity.join();
		idle(0);
		quitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Without an exit ad, showExit falls back to the quit dialog. Its negative button keeps
		// the game running.
		Main.showExit();
		quitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(activity.isFinishing());
		Main.initExit("1101", "4004");
		// showExit before the exit ad arrives shows the quit dialog and asks for another load, so
		// two onADReceive follow. The positive button finishes the activity.
		Main.showExit();
		AlertDialog q = quitDialog();
		idle(0);
		assertEquals(2, count("Exit|onADReceive"));
		q.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyPositionIdReportsNoAdAndRetries() {
		Main.init("1101");
		// An empty position id reports onNoAD|4001. Banner reports at once and again within 3 s.
		// Insert first reports within 3 s and again within the next 3 s.
		Main.initInsert("1101", "");
		Main.initBanner("1101", "");
		idle(0);
		assertEquals(1, count("Banner|onNoAD|4001"));
		idle(3);
		assertEquals(1, count("Insert|onNoAD|4001"));
		assertEquals(2, count("Banner|onNoAD|4001"));
		idle(3);
		assertEquals(2, count("Insert|onNoAD|4001"));
		assertFalse(Main.isBannerReady());
		Main.initSplash("1101", "");
		// A splash with an empty id reports onNoAD and finishes its activity at once.
		Activity s = splash(Main::showSplash, false);
		assertEquals(1, count("Splash|onNoAD|4001"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void callsBeforeInitOnlyLog() {
		// Before init, each of these nine calls only logs one error under the Main tag. Nothing
		// reaches Unity and no dialog opens.
		Main.setBannerUp(true);
		Main.showBanner();
		Main.closeBanner();
		Main.showInsert();
		Main.showIncent();
		Main.loadNative();
		Main.showNative();
		Main.closeNative();
		Main.loadExit();
		idle(3);
		assertFalse(Main.isBannerReady() || Main.isInsertReady() || Main.isIncentReady());
		assertEquals(Collections.emptyList(), unity());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(9, ShadowLog.getLogs().stream()
				.filter(i -> i.type == Log.ERROR && i.tag.startsWith("Unity_GDT_com.velvolor.Main")).count());
	}
}
