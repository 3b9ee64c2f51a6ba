/*
 * Groups enum constants for ad formats, ad network channels, and each network's configuration keys
 * and slot types, nested by network. It holds no state or logic. Java enums expose name() and
 * ordinal(), so renaming or reordering a constant changes any string or index derived from it.
 */
package com.util;

/**
 * Declared final and holds only nested types, so it serves as a namespace and cannot be
 * subclassed.
 */
public final class AdConstants {

	public enum AdType {
		none,
		splash,
		banner,
		insert,
		incent,
		nativeAd,
		gameSplash,
		awake,
	}

	public enum AdChannel {
		None,
		GDT,
		GDT2,
		Oppo,
		Lenovo,
		Yumi,
		Baidu,
		Lanmei,
		Vungle,
		Dtsea,
		ReYun,
	}

	public static class DtseaConfig {
		public static enum AppKey {
			AppId
		}

		public static enum AppType {
			none
		}
	}

	public static class GdtConfig {
		public static enum AdKey {
			MediaAppID,
			AdSplashID,
			AdBannerID,
			AdInterstitialID,
			AdIncentVideoID,
			AdNativeID,
			AdGameSplashID,
			AdWakeID,
			AdWakeTime
		}

		public static enum AdSlotType {
			none,
			splash,
			banners,
			staticInterstitial,
			nativeAd,
			gameSplash,
			wakeAd
		}
	}

	public static class BaiduConfig {
		public static enum BannerKey {
			AppId,
			BannerId,
		}

		public static enum BannerType {
			none,
			banners,
		}
	}

	public static class VungleConfig {
		public static enum RewardKey {
			AppId,
			PlaceId,

		}

		public static enum RewardType {
			none,
			rewardedVideo,
		}
	}

	public static class LanmeiConfig {
		public static enum UserInfoKey {
			UserKey,
			AppChannel,
		}

		public static enum UserType {
			none,
			rewardedVideo,
		}
	}
}
