package com.zalvabex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.keep.KeepService;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.velvolor.Lock;
import com.velvolor.LockActivity;
import com.velvolor.Main;
import com.velvolor.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * Message Unity gets when the lock's native ad is received.
	 */
	private static final String RECEIVED = "TJSDK.OnADCallBack: Native|onADReceive";
	private final Application app = RuntimeEnvironment.getApplication();

	private static void set(Class<?> owner, String field, Object value) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * KeepService holds its Lock statically, so it is cleared here, and the callback target is
	 * restored before each test.
	 */
	@Before
	public void reset() throws Exception {
		set(KeepService.class, "lockad", null);
		set(Main.class, "callBackClassName", "TJSDK");
		set(Main.class, "callBackFunctionName", "OnADCallBack");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * Creates KeepService, delivers a start command carrying the ids as extras, and returns the
	 * Lock it built.
	 */
	private Lock startKeepService() {
		Intent start = new Intent(app, KeepService.class)
				.putExtra("GdtAppId", "1101152570").putExtra("GdtNativeKey", "5000709048");
		Robolectric.buildService(KeepService.class, start).create().get().onStartCommand(start, 0, 1);
		return KeepService.getLockad();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * y is fixed at 30, the middle of the 60-pixel slide view.
	 */
	private static boolean touch(View v, int action, float x) {
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
	}

	@Test
	public void initLockStartsKeepServiceWhoseLockReachesUnityAndScreenOffOpensLockScreen() throws Exception {
		set(Main.class, "mActivity", Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
		Main.initLock("1101152570", "5000709048");
		Intent start = shadowOf(UnityPlayer.currentActivity).getNextStartedService();
		assertEquals(KeepService.class.getName(), start.getComponent().getClassName());

		KeepService service = Robolectric.buildService(KeepService.class, start).create().get();
		// The start returns START_STICKY. After idling, the lock has received an ad and Unity got
		// one message.
		assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
		Lock lock = KeepService.getLockad();
		idle();
		assertTrue(lock.isReceive);
		assertEquals(List.of(RECEIVED), logs(UnityPlayer.TAG));
		// A second start reuses the same Lock and does not load again.
		assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 2));
		assertSame(lock, KeepService.getLockad());

		// Screen off opens LockScreenActivity. FLAG_ACTIVITY_NEW_TASK is set because the start
		// comes from a non-activity context.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void lockScreenShowsDateAndReceivedAdAndClosesOnAdClickBackAndCloseButton() {
		Lock lock = startKeepService();
		idle();
		// The time is taken before and after creation, so a minute rolling over in between still
		// matches one of the two.
		long before = System.currentTimeMillis();
		Activity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		long after = System.currentTimeMillis();
		for (Object[] p : new Object[][] {{"MM月dd日", R.id.tv_year}, {"EEEE", R.id.tv_week}, {"HH:mm", R.id.tv_time}}) {
			SimpleDateFormat f = new SimpleDateFormat((String) p[0]);
			assertTrue(List.of(f.format(new Date(before)), f.format(new Date(after))).contains(text(screen, (int) p[1])));
		}
		View ad = screen.findViewById(R.id.lock_ad_container);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(lock.adItem.getTitle(), text(screen, R.id.text_name));
		assertEquals(lock.adItem.getDesc(), text(screen, R.id.text_desc));
		// Displaying the ad logs one exposure. A click logs the click and finishes the screen.
		assertEquals(List.of("exposure " + lock.adItem.getTitle()), logs(NativeADDataRef.TAG));
		ad.performClick();
		assertEquals("click " + lock.adItem.getTitle(), logs(NativeADDataRef.TAG).get(1));
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		// The back key and the close image both finish the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		screen.findViewById(R.id.imageView).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lockActivityShowsReceivedAdAndFinishesOnClick() {
		Lock lock = startKeepService();
		idle();
		Activity screen = Robolectric.buildActivity(LockActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_ad_container).getVisibility());
		assertEquals(lock.adItem.getTitle(), text(screen, R.id.text_name));
		assertEquals(lock.adItem.getDesc(), text(screen, R.id.text_desc));
		screen.findViewById(R.id.lock_ad_container).performClick();
		assertEquals(List.of("exposure " + lock.adItem.getTitle(), "click " + lock.adItem.getTitle()),
				logs(NativeADDataRef.TAG));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lockScreenWithoutLockShowsNoAdAndStopsItsClockOnDestroy() throws Exception {
		// Without a Lock, no ad is shown and nothing reaches Unity. The one TimeThread it starts
		// must end within 3 s of destroy.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class).setup();
		assertEquals(View.GONE, c.get().findViewById(R.id.lock_ad_container).getVisibility());
		List<Thread> clock = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof LockScreenActivity.TimeThread && !before.contains(t)).collect(Collectors.toList());
		assertEquals(1, clock.size());
		c.newIntent(new Intent()).destroy();
		idle();
		assertEquals(List.of(), logs(UnityPlayer.TAG));
		clock.get(0).join(3000);
		assertFalse(clock.get(0).isAlive());
	}

	@Test
	public void lockScreenLoadsLockThatHasReceivedNothingInsteadOfShowing() {
		// A Lock that has received nothing yet is loaded instead of shown. The container stays
		// hidden, and Unity gets a second RECEIVED.
		Lock lock = startKeepService();
		Activity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		idle();
		assertTrue(lock.isReceive);
		assertEquals(View.GONE, screen.findViewById(R.id.lock_ad_container).getVisibility());
		assertEquals(List.of(RECEIVED, RECEIVED), logs(UnityPlayer.TAG));
	}

	@Test
	public void newIntentReloadsTheLock() {
		startKeepService();
		idle();
		ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class).setup();
		// newIntent reloads the Lock and shows it again, so a second exposure is logged.
		// LockActivity's newIntent reloads as well.
		screen.newIntent(new Intent());
		idle();
		assertEquals(List.of(RECEIVED, RECEIVED), logs(UnityPlayer.TAG));
		assertEquals(2, logs(NativeADDataRef.TAG).size());
		Robolectric.buildActivity(LockActivity.class).setup().newIntent(new Intent());
		idle();
		assertEquals(3, logs(UnityPlayer.TAG).size());
	}

	@Test
	public void slideUnlocksOnlyWhenDraggedToTheEnd() {
		Activity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		View slide = screen.findViewById(R.id.slideUnlockView);
		slide.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The view measures 60 pixels high at a width of 600.
		assertEquals(60, slide.getMeasuredHeight());
		slide.layout(0, 0, 600, 60);

		// Touches that do not start near the left end are rejected. Here that is 300, and 530
		// after the short drag.
		assertFalse(touch(slide, MotionEvent.ACTION_DOWN, 300));
		assertTrue(touch(slide, MotionEvent.ACTION_DOWN, 30));
		// A drag to 539 of 600 does not unlock.
		touch(slide, MotionEvent.ACTION_MOVE, 539);
		touch(slide, MotionEvent.ACTION_UP, 539);
		assertFalse(screen.isFinishing());
		assertFalse(touch(slide, MotionEvent.ACTION_DOWN, 530));

		assertTrue(touch(slide, MotionEvent.ACTION_DOWN, 30));
		// Dragging to the end unlocks. It finishes the screen, vibrates for 100 ms, and accepts a
		// new touch at the start afterwards.
		touch(slide, MotionEvent.ACTION_MOVE, 600);
		touch(slide, MotionEvent.ACTION_UP, 600);
		assertTrue(screen.isFinishing());
		assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(touch(slide, MotionEvent.ACTION_DOWN, 30));
	}
}
