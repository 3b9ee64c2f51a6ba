/*
 * Holds one mutable static app key, which starts out null.
 */
package com.fenrono.analyse;

public final class AnalyticsConstants {

	public static final class AppKeys { 
		public static String appKey = null;
	}
}
