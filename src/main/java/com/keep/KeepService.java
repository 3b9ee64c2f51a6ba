package com.keep;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.util.TJLogger;
import com.velvolor.Lock;
import com.zalvabex.LockScreenActivity;

/**
 * Keeps the lock-screen ad alive: it holds one Lock, loaded with the ids from its first start, and
 * opens the lock screen each time the screen goes off.
 */
public class KeepService extends Service {
	/**
	 * Static, so the Lock outlives any one service instance. getLockad returns null until a start
	 * with extras.
	 */
	private static Lock lockad = null;

	public static Lock getLockad() {
		return lockad;
	}

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TJLogger.log(this, "屏幕关闭，打开锁屏");
			Intent lock = new Intent(context, LockScreenActivity.class);
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lock);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and removed in onDestroy, so screen-off is watched for as long as the
		// service lives.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	/**
	 * Only the first start that carries the ids creates the Lock; later starts reuse it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can pass a null intent; then nothing is created.
		Bundle bd = intent == null ? null : intent.getExtras();
		if (lockad == null && bd != null) {
			lockad = new Lock();
			lockad.init(this, bd.getString("GdtAppId"), bd.getString("GdtNativeKey"));
			lockad.load(1);
		}
		// Asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
