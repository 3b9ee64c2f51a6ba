/*
 * Stand-in for the GDT ad SDK's multi-process switch (com.qq.e.ads.cfg.MultiProcessFlag).
 */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
	private static boolean multiProcess = false;

	public static void setMultiProcess(boolean value) {
		multiProcess = value;
	}
}
