/*
 * Stand-in for the GDT ad SDK's splash listener (com.qq.e.ads.splash.SplashADListener).
 */
package com.qq.e.ads.splash;

public interface SplashADListener {
	void onADDismissed();

	void onNoAD(int code);

	void onADPresent();

	void onADClicked();

	void onADTick(long millisLeft);
}
