package com.velvolor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.util.TJLogger;

/**
 * Shows a GDT splash ad over the game and finishes when it is dismissed or none comes. Unity hears
 * of it as "Splash|event", or "Awake|event" for the splash shown on return from the background.
 */
public class SplashActivity extends Activity implements SplashADListener {
	/**
	 * Prefix of every message sent to Unity; it stays "Splash" unless the intent sets IsAwake.
	 */
	private String kind = "Splash";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdt_splash);
		// The starting intent must carry extras, because getExtras() returns null when it has
		// none.
		Bundle bd = getIntent().getExtras();
		if (bd.getBoolean("IsAwake", false)) {
			kind = "Awake";
		}
		TJLogger.log(this, "展示开屏,IsInGame:" + bd.getBoolean("IsInGame", false) + ",类型:" + kind);
		// The ad object is not kept here; its events come back to this activity as listener.
		new SplashAD(this, (ViewGroup) findViewById(R.id.splashContent),
				bd.getString("GdtAppId"), bd.getString("GdtSplashKey"), this);
	}

	@Override
	public void onADPresent() {
		Main.UnitySendMessage(kind + "|onADPresent");
	}

	@Override
	public void onADClicked() {
		Main.UnitySendMessage(kind + "|onADClick");
	}

	@Override
	public void onADTick(long millisLeft) {
		TJLogger.log(this, "开屏倒计时: " + millisLeft);
	}

	@Override
	public void onADDismissed() {
		Main.UnitySendMessage(kind + "|onADDismissed");
		finish();
	}

	@Override
	public void onNoAD(int code) {
		TJLogger.logError(this, "开屏无广告，错误码:" + code);
		// The error code becomes a third field, as in "Splash|onNoAD|code".
		Main.UnitySendMessage(kind + "|onNoAD|" + code);
		// Finishing here and on dismissal hands control back to the game in either outcome.
		finish();
	}
}
