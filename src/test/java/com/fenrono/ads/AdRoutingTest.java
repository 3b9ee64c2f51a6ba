package com.fenrono.ads;

import static com.fenrono.FenronoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdChannel;
import com.fenrono.ads.base.AdManager;
import com.fenrono.ads.base.AwakeTimer;
import com.fenrono.ads.bean.ConfigParser;
import com.fenrono.ads.channel.gdt.SplashActivity;
import com.qq.e.ads.banner.BannerView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.util.AdConstants;
import com.util.AdConstants.AdType;
import com.util.ResourceHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdRoutingTest {
	/**
	 * Single quotes keep these readable; start() swaps them to double quotes. Only GDT is
	 * configured, for all three splash formats at rate 100, with AdWakeTime 2.
	 */
	private static final String SPLASHES = "{'config':[{'name':'GDT','formats':['splash','gameSplash','wakeAd'],"
			+ "'rates':['100','100','100'],'settings':{'MediaAppID':'1101152570','AdSplashID':'111',"
			+ "'AdGameSplashID':'222','AdWakeID':'333','AdWakeTime':2}}]}";
	/**
	 * The banner channel has rate 0, and the rewarded-video channel has an empty UserKey.
	 */
	private static final String RULES = "{'config':[{'name':'GDT','formats':['banners'],'rates':['0'],"
			+ "'settings':{'MediaAppID':'1101152570','AdBannerID':'9079537218417626401'}},"
			+ "{'name':'Lanmei','formats':['rewardedVideo'],'rates':['100'],"
			+ "'settings':{'AppChannel':'demo-channel','UserKey':''}}]}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;

	@Before
	public void setUp() {
		resetSdk();
	}

	private void start(String config) throws Exception {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		if (config == null) {
			startSampleConsole();
		} else {
			File dir = tmp.newFolder();
			// Saved as <key>.json so the console serves it for SAMPLE_KEY.
			Files.writeString(new File(dir, SAMPLE_KEY + ".json").toPath(), config.replace('\'', '"'));
			startConsole(dir);
		}
		Manager.start(SAMPLE_KEY);
		// Waiting for a heartbeat as well as initSuccess means analytics has started too.
		runUntil(() -> unityReceived("initSuccess") && logged("event: heartbeat"));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
	}

	private static long ads(String callback) {
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
				.filter(l -> l.msg.equals("TJAPSDK.OnADCallBack: " + callback)).count();
	}

	/** Leaves only provider's channel with a rate for type, so the random choice falls on it. */
	@SuppressWarnings("unchecked")
	private static void only(AdType type, AdConstants.AdChannel provider) {
		// Rate 100 for the given provider and 0 for every other channel.
		for (AdChannel c : (List<AdChannel>) get(AdManager.getInstance(), "adChannels")) {
			c.getBaseBean().setAdRate(type, c.getBaseBean().getProvider() == provider ? 100 : 0);
		}
	}

	/** The one visible banner (GDT BannerView or Baidu's frame around its AdView), or null. */
	private ViewGroup shownBanner() {
		// Scans the content view's children and fails if more than one banner is visible.
		ViewGroup content = activity.findViewById(android.R.id.content), shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof BannerView || v instanceof FrameLayout && ((ViewGroup) v).getChildAt(0) instanceof AdView) {
				if (v.getVisibility() == View.VISIBLE) {
					assertNull("two banners shown", shown);
					shown = (ViewGroup) v;
				}
			}
		}
		return shown;
	}

	private static void assertPlaced(ViewGroup banner, int gravity, int closeButton) {
		assertEquals(gravity, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// Child 1 is the banner's close button.
		assertEquals(closeButton, banner.getChildAt(1).getVisibility());
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Fakes this process's importance, which is what the SDK sees as foreground or background.
	 */
	private static void foreground(boolean yes) {
		RunningAppProcessInfo p = new RunningAppProcessInfo();
		p.processName = RuntimeEnvironment.getApplication().getPackageName();
		p.importance = yes ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setProcesses(Collections.singletonList(p));
	}

	@Test
	public void bannerShowsOnEachChannelWhereUnityPlacesIt() throws Exception {
		start(null);
		// Two banners are received during start, before any showBanner.
		assertEquals(2, ads("Banner|onADReceive"));
		for (AdConstants.AdChannel p : new AdConstants.AdChannel[] { AdConstants.AdChannel.GDT, AdConstants.AdChannel.Baidu }) {
			only(AdType.banner, p);
			Manager.setBannerUp(true);
			Manager.setBannerClose(true);
			Manager.showBanner();
			ViewGroup banner = shownBanner();
			assertEquals(p == AdConstants.AdChannel.GDT, banner instanceof BannerView);
			assertPlaced(banner, Gravity.TOP, View.VISIBLE);
			// Placement changes apply to the banner already on screen.
			Manager.setBannerUp(false);
			Manager.setBannerClose(false);
			assertPlaced(banner, Gravity.BOTTOM, View.GONE);
			Manager.closeBanner();
			assertNull(shownBanner());
		}
	}

	@Test
	public void bannerClosesTheOldChannelsBannerOnlyWhenTheChannelChanges() throws Exception {
		start(null);
		only(AdType.banner, AdConstants.AdChannel.GDT);
		Manager.showBanner();
		// Showing again on the same channel does not close its banner.
		Manager.showBanner();
		assertTrue(shownBanner() instanceof BannerView);
		assertFalse(logged("关闭横幅"));
		only(AdType.banner, AdConstants.AdChannel.Baidu);
		Manager.showBanner();
		assertFalse(shownBanner() instanceof BannerView);
		assertTrue(logged("关闭横幅"));
		// A new, shorter channel list forgets the banner's position in the old one.
		AdManager.getInstance().initAds(activity, ConfigParser.getInstance().parseConfig(SPLASHES.replace('\'', '"')));
		Manager.closeBanner();
		assertTrue(logged("广告关闭状态"));
	}

	@Test
	public void interstitialLoadsThenShows() throws Exception {
		start(null);
		assertFalse(Manager.isInsertReady());
		runFor(Duration.ofSeconds(4));
		Manager.loadInsert();
		idle();
		assertTrue(ads("Insert|onADReceive") >= 1);
		assertTrue(Manager.isInsertReady());
		Manager.showInsert();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A product of 1 means each callback was sent exactly once.
		assertEquals(1, ads("Insert|onADOpened") * ads("Insert|onADExposure"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, ads("Insert|onADClosed"));
		// Closing uses up the loaded interstitial.
		assertFalse(Manager.isInsertReady());
	}

	@Test
	public void nativeLoadsShowsAndCloses() throws Exception {
		start(null);
		assertFalse(Manager.isNativeReady());
		Manager.loadNative();
		idle();
		assertEquals(1, ads("Native|onADReceive"));
		assertTrue(Manager.isNativeReady());
		Manager.showNative();
		View overlay = null;
		int title = ResourceHelper.getId(activity, "tj_native_text_title");
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews()) {
			overlay = v.findViewById(title) != null ? v : overlay;
		}
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Ad 5000709048439488 #1", ((TextView) overlay.findViewById(title)).getText().toString());
		assertEquals(1, ads("Native|onADOpened"));
		Manager.closeNative();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(1, ads("Native|onADClosed"));
	}

	@Test
	public void incentPlaysOnEachChannelWithRewardAndClose() throws Exception {
		start(null);
		for (AdConstants.AdChannel p : new AdConstants.AdChannel[] { AdConstants.AdChannel.Lanmei, AdConstants.AdChannel.Vungle }) {
			only(AdType.incent, p);
			assertTrue(Manager.isIncentReady());
			Manager.showIncent();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().startsWith(p.toString()));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(dialog.isShowing());
		}
		assertEquals(2, ads("Incent|onADOpened"));
		assertEquals(2, ads("Incent|onReward"));
		assertEquals(2, ads("Incent|onADClosed"));
	}

	@Test
	public void splashOpensWithTheGameSplashIdAndReportsToUnity() throws Exception {
		start(SPLASHES);
		Manager.showSplash();
		Intent intent = nextStarted();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// showSplash uses AdGameSplashID, not AdSplashID, and marks the intent as not awake.
		assertEquals("222", intent.getStringExtra("GdtSplashKey"));
		assertFalse(intent.getBooleanExtra("IsAwake", true));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		idle();
		assertEquals(1, ads("Splash|onADExposure"));
		runFor(Duration.ofSeconds(3));
		// Three seconds later the splash is dismissed, and no other activity is started after it.
		assertEquals(1, ads("Splash|onADDismissed"));
		assertTrue(splash.isFinishing());
		assertNull(nextStarted());
	}

	/**
	 * Holds the app in the background until the timer has counted the given seconds, then returns
	 * it and waits until the timer sees the return.
	 */
	private static Intent nextAfterBackground(int seconds) {
		AwakeTimer timer = AwakeTimer.getInstance();
		foreground(false);
		runUntil(() -> (int) get(timer, "backgroundSeconds") >= seconds);
		foreground(true);
		runUntil(() -> !(boolean) get(timer, "wasBackground"));
		idle();
		return nextStarted();
	}

	@Test
	public void awakeSplashOpensOnlyAfterAdWakeTimeInBackground() throws Exception {
		foreground(true);
		start(SPLASHES);
		// AdWakeTime is 2, so one second in the background opens nothing, while two open the wake
		// splash with AdWakeID.
		assertNull(nextAfterBackground(1));
		Intent intent = nextAfterBackground(2);
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("IsAwake", false));
		assertEquals("333", intent.getStringExtra("GdtSplashKey"));
	}

	@Test
	public void choiceRulesReportWhyNoChannelWasChosen() throws Exception {
		start(RULES);
		Manager.showSplash();
		assertNull(nextStarted());
		// Splash has no channel with its format, the banner's channel has rate 0, and incent's
		// channel has an empty UserKey; each case logs its own code.
		assertTrue(logged("AdChoiceError|6|3003"));
		Manager.showBanner();
		assertNull(shownBanner());
		assertTrue(logged("AdChoiceError|2|3002"));
		assertFalse(Manager.isIncentReady());
		Manager.showIncent();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(logged("AdChoiceError|4|3001"));
		assertEquals(1, ads("Incent|onNoAD|empty app channel or user key"));
		assertTrue(logged("插屏Key为空"));
		runFor(Duration.ofSeconds(6));
		// With no interstitial channel configured, six seconds pass without an Insert onNoAD.
		assertFalse(logged("Insert|onNoAD"));
	}

	@Test
	public void callsBeforeStartAreRefusedExceptBannerPlacement() throws Exception {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		Manager.setBannerUp(true);
		Manager.setBannerClose(true);
		Manager.showSplash();
		Manager.showBanner();
		Manager.closeBanner();
		Manager.loadInsert();
		Manager.showInsert();
		Manager.loadNative();
		Manager.showNative();
		Manager.closeNative();
		Manager.showIncent();
		// All three checks return false, so || evaluates each of them.
		assertFalse(Manager.isInsertReady() || Manager.isNativeReady() || Manager.isIncentReady());
		// Nine ad calls plus three readiness checks log twelve refusals; the two placement setters
		// log none.
		assertEquals(12, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("com.fenrono.Manager未完成初始化")).count());
		assertNull(nextStarted());
		start(null);
		for (AdConstants.AdChannel p : new AdConstants.AdChannel[] { AdConstants.AdChannel.GDT, AdConstants.AdChannel.Baidu }) {
			only(AdType.banner, p);
			Manager.showBanner();
			// Placement set before start still applies to banners shown afterwards.
			assertPlaced(shownBanner(), Gravity.TOP, View.VISIBLE);
		}
	}

	private static void assertHandedOver(Activity splash) {
		assertEquals(UnityPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void coldStartSplashUsesStoredKeysRecordsItsOutcomeAndHandsOver() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TJAPDATA", Context.MODE_PRIVATE);
		// The cold-start splash reads its keys from TJAPDATA, without the SDK being started.
		prefs.edit().putString("GdtAppKey", "1101152570").putString("GdtSplashKey", "111").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		TextView ad = (TextView) ((ViewGroup) splash.findViewById(ResourceHelper.getId(splash, "splashContent"))).getChildAt(0);
		assertEquals("Splash ad for position 111", ad.getText().toString());
		ad.performClick();
		// A click does not hand over at once; the game starts only after dismissal.
		assertNull(nextStarted());
		runFor(Duration.ofSeconds(3));
		assertHandedOver(splash);
		assertTrue(prefs.getBoolean("GdtSplashPresent", false) && prefs.getBoolean("GdtSplashClicked", false));
		// The string "null" counts as no key: the splash hands over at once and records no NoAD.
		prefs.edit().putString("GdtSplashKey", "null").commit();
		assertHandedOver(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertFalse(prefs.getBoolean("GdtSplashNoAD", false));
		// This key yields no ad, which is recorded as NoAD before handing over.
		prefs.edit().putString("GdtSplashKey", "x1").commit();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		assertHandedOver(splash);
		assertTrue(prefs.getBoolean("GdtSplashNoAD", false));
	}

	@Test
	public void splashFlagsAreReportedAndClearedAtTheNextAnalyticsInit() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TJAPDATA", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("GdtSplashPresent", true).putBoolean("GdtSplashClicked", true)
				.putBoolean("GdtSplashNoAD", true).commit();
		start(null);
		// Stored splash flags are reported as splash events when analytics starts, then cleared.
		runUntil(() -> !prefs.getBoolean("GdtSplashPresent", true) && !prefs.getBoolean("GdtSplashClicked", true)
				&& !prefs.getBoolean("GdtSplashNoAD", true));
		assertTrue(logged("GDT|splash|onADExposure") && logged("GDT|splash|onADClicked") && logged("GDT|splash|onNoAD"));
	}
}
