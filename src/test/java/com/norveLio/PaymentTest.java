package com.norveLio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.SingleOperateCenter;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	@Before
	public void setUp() throws Exception {
		// SingleOperateCenter keeps a static singleton, so it is cleared by reflection and each
		// test builds a fresh one.
		Field instance = SingleOperateCenter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	@After
	public void tearDown() {
		// Resets the paid answer so it cannot leak into other tests.
		SingleOperateCenter.answerPaidForTest(false);
	}

	@Test
	public void payTellsUnityWhetherToDeliverGoods() {
		Main main = new Main();
		main.init("key", "game");
		// Until answerPaidForTest(true), the result sent is 1. After it, the result is 0.
		main.pay("6", "gems");
		shadowOf(Looper.getMainLooper()).idle();
		SingleOperateCenter.answerPaidForTest(true);
		// The one-argument form changes only the class and keeps OnPayResult. The two-argument
		// form replaces both.
		main.setCallBack("Shop");
		main.pay("6", "gems");
		shadowOf(Looper.getMainLooper()).idle();
		main.setCallBack("Store", "OnPaid");
		main.pay("1", "coins");
		shadowOf(Looper.getMainLooper()).idle();
		List<String> sent = new ArrayList<>();
		// Unity messages are read back in send order from the log under UnityPlayer.TAG.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			sent.add(item.msg);
		}
		assertEquals(Arrays.asList("TJSDK.OnPayResult: 1", "Shop.OnPayResult: 0", "Store.OnPaid: 0"), sent);
	}
}
