package com.fenrono.ads.bean;

import static org.junit.Assert.*;

import android.app.Activity;
import com.fenrono.FenronoTestSupport;
import com.fenrono.Manager;
import com.fenrono.analyse.AnalyticsConstants.AppKeys;
import com.util.AdConstants.AdChannel;
import com.util.AdConstants.AdType;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts from a reset SDK with a live activity registered, so no parse result depends on
 * an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
	@Before
	public void setUp() {
		FenronoTestSupport.resetSdk();
		Manager.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * Wraps the given entries in the top-level object the parser reads, {"config":[...]}.
	 */
	private static List<AdConfigBean> parse(String entries) {
		return ConfigParser.getInstance().parseConfig("{\"config\":[" + entries + "]}");
	}

	@Test
	public void rateIsPairedToItsFormatByPosition() {
		// Rates pair with formats by index: "splash" gets 30 and "banners" gets 70. A format that
		// is not listed is disabled and its id reads as "".
		AdConfigBean gdt = parse("{\"name\":\"GDT\",\"formats\":[\"splash\",\"banners\"],\"rates\":[\"30\",\"70\"],"
				+ "\"settings\":{\"AdBannerID\":\"b1\",\"AdSplashID\":\"s1\",\"AdNativeID\":\"n1\",\"AdWakeTime\":5}}").get(0);
		assertEquals(AdChannel.GDT, gdt.getProvider());
		assertEquals(70, gdt.getAdRate(AdType.banner));
		assertEquals("b1", gdt.getAdId(AdType.banner));
		assertEquals(30, gdt.getAdRate(AdType.splash));
		assertTrue(gdt.isAdEnabled(AdType.splash));
		assertFalse(gdt.isAdEnabled(AdType.nativeAd));
		assertEquals("", gdt.getAdId(AdType.nativeAd));
		assertEquals(5, gdt.getAwakeTime());
	}

	@Test
	public void unknownSettingsKeyIsSkipped() {
		// "Colour" is not a known settings key, so it is not stored and reads back as "".
		AdConfigBean baidu = parse("{\"name\":\"Baidu\",\"formats\":[\"banners\"],\"rates\":[\"40\"],"
				+ "\"settings\":{\"Colour\":\"red\",\"BannerId\":\"bd1\",\"AppId\":\"app1\"}}").get(0);
		assertEquals("", baidu.getSetting("Colour"));
		assertEquals("app1", baidu.getSetting("AppId"));
		assertEquals("bd1", baidu.getAdId(AdType.banner));
		assertEquals(40, baidu.getAdRate(AdType.banner));
	}

	@Test
	public void reYunStoresAnalyticsKeyAndEmptyFormatsAndUnknownNamesAreDropped() {
		// A ReYun entry yields no bean and only sets AppKeys.appKey. An unknown name and an entry
		// with empty formats are both dropped, so only Lanmei remains. Its "rewardedVideo" maps to
		// AdType.incent, with UserKey as the id.
		List<AdConfigBean> beans = parse("{\"name\":\"ReYun\",\"formats\":[],\"rates\":[],\"settings\":{\"AppId\":\"ry-1\"}},"
				+ "{\"name\":\"NoSuchChannel\",\"formats\":[\"banners\"],\"rates\":[\"10\"],\"settings\":{}},"
				+ "{\"name\":\"Vungle\",\"formats\":[],\"rates\":[],\"settings\":{\"PlaceId\":\"p\"}},"
				+ "{\"name\":\"Lanmei\",\"formats\":[\"rewardedVideo\"],\"rates\":[\"20\"],\"settings\":{\"UserKey\":\"u\"}}");
		assertEquals("ry-1", AppKeys.appKey);
		assertEquals(1, beans.size());
		assertEquals(AdChannel.Lanmei, beans.get(0).getProvider());
		assertEquals("u", beans.get(0).getAdId(AdType.incent));
	}
}
