package com.fenrono.ads.channel.gdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.fenrono.ads.base.AdManager;
import com.unity3d.player.UnityPlayerActivity;
import com.util.AdConstants.AdChannel;
import com.util.AdConstants.AdType;
import com.util.Logger;
import com.util.ResourceHelper;
import com.util.SharedPrefs;

/**
 * The GDT splash. In game it is started with its keys and reports through AdManager. As the app's
 * cold-start splash it has no extras: it takes the keys that the last config stored, records its
 * outcome for the next analytics start, and then hands over to the game's activity.
 */
public class SplashActivity extends Activity implements SplashADListener {
	private boolean isInGame = false;
	private AdType adType = AdType.splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayout(this, "gdt_splash"));
		Bundle bundle = getIntent().getExtras();
		String appKey, splashKey;
		// Extras mean the game started the splash. Without them this is the cold start, and the
		// keys come from SharedPrefs.
		if (bundle != null) {
			isInGame = bundle.getBoolean("IsInGame", false);
			// Only the in-game splash sets adType; the cold start keeps splash.
			adType = bundle.getBoolean("IsAwake", false) ? AdType.awake : AdType.gameSplash;
			appKey = bundle.getString("GdtAppKey");
			splashKey = bundle.getString("GdtSplashKey");
		} else {
			appKey = SharedPrefs.getInstance(this).getString("GdtAppKey");
			splashKey = SharedPrefs.getInstance(this).getString("GdtSplashKey");
		}
		Logger.log(this, "开屏,AppKey:" + appKey + ",SplashKey:" + splashKey + ",IsInGame:" + isInGame);
		// A key equal to the text "null" means no splash: the activity hands over at once.
		if ("null".equals(appKey) || "null".equals(splashKey)) {
			handOver();
			return;
		}
		new SplashAD(this, (ViewGroup) findViewById(ResourceHelper.getId(this, "splashContent")),
				appKey, splashKey, this);
	}

	/**
	 * In game, the result goes to Unity and analytics. Out of game, only the flag is stored for
	 * the next start; a null flag stores nothing.
	 */
	private void report(String result, String flag) {
		if (isInGame) {
			AdManager.getInstance().sendCallback("Splash|" + result);
			AdManager.getInstance().reportResult(AdChannel.GDT, adType, result);
		} else if (flag != null) {
			SharedPrefs.getInstance(this).setBoolean(flag, true);
		}
	}

	// Out of game, the game's activity starts once the splash is over.
	private void handOver() {
		if (!isInGame) {
			startActivity(new Intent(this, UnityPlayerActivity.class));
		}
		// Always finishes, so in game the activity beneath comes back.
		finish();
	}

	@Override
	public void onADPresent() {
		report("onADExposure", "GdtSplashPresent");
	}

	@Override
	public void onADClicked() {
		report("onADClicked", "GdtSplashClicked");
	}

	@Override
	public void onADTick(long millisLeft) {
	}

	@Override
	public void onADDismissed() {
		report("onADDismissed", null);
		handOver();
	}

	@Override
	public void onNoAD(int code) {
		Logger.logError(this, "开屏无广告，错误码:" + code);
		report("onNoAD|" + code, "GdtSplashNoAD");
		handOver();
	}
}
