/*
 * Stand-in for the share SDK's url helper (com.umeng.socialize.net.utils.SocializeNetUtils).
 */
package com.umeng.socialize.net.utils;

public class SocializeNetUtils {
	public static boolean startWithHttp(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}
}
