package com.aldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelnono.bfyfj.m4399.wxapi.WXEntryActivity;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private static final String TO = "TJSDK.OnShareResult: ";
	private Activity unity;

	@Before
	public void setUp() throws Exception {
		// Social and the share SDK keep their state in statics, which outlive a test; these four
		// lines restore them before each test.
		field(Social.class, "callBackClassName").set(null, "TJSDK");
		field(Social.class, "callBackFunctionName").set(null, "OnShareResult");
		field(Social.class, "contentMap").set(null, new HashMap<>());
		field(UMShareAPI.class, "instance").set(null, null);
		// Clears stored platform keys so each test sees only the keys it sets.
		keys().clear();
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Map<?, ?> keys() throws Exception {
		return (Map<?, ?>) field(PlatformConfig.class, "keys").get(null);
	}

	/**
	 * Messages logged under UnityPlayer.TAG, which these tests take as what Unity received.
	 */
	private static List<String> sent() {
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			sent.add(item.msg);
		}
		return sent;
	}

	private Intent nextShareIntent() {
		Intent intent = shadowOf(unity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ShareActivity startShare() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextShareIntent()).setup().get();
		// Gives 100 ms of main-looper time for the work ShareActivity schedules on create.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return share;
	}

	private static String content(SHARE_MEDIA media) {
		ShareContent c = Social.getShareContent(media);
		return c.mText + " " + c.mMedia;
	}

	@Test
	public void setKeyStoresEachGroupAndChecksWeixinEntry() throws Exception {
		Social social = new Social();
		social.setKey("WEIXIN_CIRCLE", "wx", "wxs");
		social.setKey("QZONE", "qq", "qqs");
		social.setKey("SINA", "sina", "sinas");
		social.setKey("FACEBOOK", "fb", "fbs");
		// A key for one platform also fills its pair: WEIXIN_CIRCLE sets WEIXIN and QZONE sets QQ,
		// while FACEBOOK stores nothing.
		assertEquals("{WEIXIN=wx, WEIXIN_CIRCLE=wx, QQ=qq, QZONE=qq, SINA=sina}", keys().toString());
		keys().clear();
		// The four-argument form takes a QQ key and secret, then a SINA key and secret.
		social.setKey("q", "qs", "s", "ss");
		assertEquals("{QQ=q, QZONE=q, SINA=s}", keys().toString());
		assertEquals(Arrays.asList(), sent());

		// Once the entry activity is no longer registered, every setKey call reports its missing
		// declaration, even a call without Weixin keys.
		shadowOf(unity.getPackageManager()).removeActivity(new ComponentName(unity, WXEntryActivity.class));
		social.setKey("WEIXIN", "wx", "wxs");
		social.setKey("q", "qs", "s", "ss");
		String missing = TO + "WEIXIN|onError|没有添加" + WXEntryActivity.class.getName() + "声明";
		assertEquals(Arrays.asList(missing, missing), sent());
	}

	@Test
	public void boardSharesChosenPlatform() {
		Social social = new Social();
		social.setKey("QQ", "qq", "qqs");
		social.Share("T", "C", null, "http://link");
		ShareActivity share = startShare();
		// Picks the first board item, which here leads to a QQ share.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(TO + "QQ|onStart", TO + "QQ|onResult"), sent());
		assertTrue(share.isFinishing());
	}

	@Test
	public void dismissingBoardFinishesShareActivity() {
		new Social().Share("T", "C", null, null, false);
		ShareActivity share = startShare();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(share.isFinishing());
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void shareToOnePlatformNeedsItsKeys() {
		Social social = new Social();
		social.setKey("SINA", "s", "ss");
		social.Share("SINA", "T", "C", null, null);
		ShareActivity sina = startShare();
		// QQ has no keys: the share still starts, reports onError and finishes its activity.
		social.Share("QQ", "T", "C", null, null);
		ShareActivity qq = startShare();
		assertEquals(Arrays.asList(TO + "SINA|onStart", TO + "SINA|onResult",
				TO + "QQ|onStart", TO + "QQ|onError|no keys for QQ"), sent());
		assertTrue(sina.isFinishing());
		assertTrue(qq.isFinishing());
	}

	@Test
	public void setShareBuildsTextOrWebCard() {
		Social social = new Social();
		social.SetShare("QQ", "T", "C", "http://h/i.png", "");
		social.SetShare("SINA", "T", "C", null, null);
		social.SetShare("QZONE", "T", "C", "/sdcard/i.png", "http://l");
		// An image without a link gives text plus image, and the empty link counts as none. Paths
		// starting with "/" become file images, others URL images.
		assertEquals("C UMImage(url http://h/i.png)", content(SHARE_MEDIA.QQ));
		assertEquals("C null", content(SHARE_MEDIA.SINA));
		// A link turns the content into a web card carrying title, text and image, with null text
		// outside it.
		assertEquals("null UMWeb(http://l, T, C, UMImage(file /sdcard/i.png))", content(SHARE_MEDIA.QZONE));

		// With false, only platforms not yet set get the new content; with true, all are
		// overwritten.
		social.SetShare("T2", "C2", null, null, false);
		assertEquals("C UMImage(url http://h/i.png)", content(SHARE_MEDIA.QQ));
		assertEquals("C2 null", content(SHARE_MEDIA.WEIXIN));
		social.SetShare("T2", "C2", null, null, true);
		assertEquals("C2 null", content(SHARE_MEDIA.QQ));
	}

	@Test
	public void setCallBackMovesShareResults() {
		// The callback target is static, so setting it on one Social changes it for all.
		new Social().setCallBack("Game", "OnShared");
		new Social().Share("QZONE", "T", "C", null, null);
		startShare();
		assertEquals(Arrays.asList("Game.OnShared: QZONE|onStart", "Game.OnShared: QZONE|onError|no keys for QZONE"),
				sent());
	}

	@Test
	public void wxEntryHandsAnswerToPendingShareAndFinishes() {
		Social social = new Social();
		social.setKey("WEIXIN", "wx", "wxs");
		social.Share("WEIXIN", "T", "C", null, null);
		Robolectric.buildActivity(ShareActivity.class, nextShareIntent()).setup();
		// Runs just one queued task before WXEntryActivity is built to answer.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("_wxapi_baseresp_errcode", -2)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(TO + "WEIXIN|onStart", TO + "WEIXIN|onCancel"), sent());
		assertTrue(wx.isFinishing());
	}
}
