/*
 * Stand-in for the share SDK's key store (com.umeng.socialize.PlatformConfig). QQ and QZONE share
 * one key, as do WEIXIN and WEIXIN_CIRCLE.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
	private static final Map<SHARE_MEDIA, String> keys = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	private static void set(String key, String secret, SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			if (key == null || key.isEmpty() || secret == null || secret.isEmpty()) {
				keys.remove(platform);
			} else {
				keys.put(platform, key);
			}
		}
	}

	public static void setWeixin(String appId, String appSecret) {
		set(appId, appSecret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	public static void setQQZone(String appId, String appKey) {
		set(appId, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
	}

	public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
		set(appKey, appSecret, SHARE_MEDIA.SINA);
	}

	static boolean hasKeys(SHARE_MEDIA platform) {
		return keys.containsKey(platform);
	}
}
