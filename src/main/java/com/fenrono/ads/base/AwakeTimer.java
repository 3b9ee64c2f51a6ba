/*
 * Once started, polls once a second whether this app's process is in the foreground and counts the
 * seconds spent in the background. On the first foreground tick after a stay of at least waitTime
 * seconds, it asks AdManager to show the awake splash. Shorter stays only reset the count.
 */
package com.fenrono.ads.base;

import android.app.ActivityManager;
import android.content.Context;

import com.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AwakeTimer {
	private static volatile AwakeTimer instance = null;
	private Timer timer;
	private Context context;
	private int waitTime = 0;

	private boolean wasBackground = false;
	private int backgroundSeconds = 0;
	
	public static synchronized AwakeTimer getInstance(){
		if(instance == null){
			instance = new AwakeTimer();
		}
		return instance;
	}
	
	/**
	 * Cancels any earlier timer and resets the counters, so a second start replaces the first
	 * poller instead of adding another.
	 */
	public void start(Context context, int intervalSeconds){
		this.context = context;
		waitTime = intervalSeconds;
		
		wasBackground = false;
		backgroundSeconds = 0;
		
		if(timer != null) timer.cancel();
		timer = new Timer();
		
		scheduleCheck();
	}
	private void scheduleCheck(){
		// The first tick comes after 1000 ms and then every 1000 ms on the Timer's own thread.
		// With waitTime 30, thirty background ticks followed by a foreground tick show the ad.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!isAppForeground(context)){
					if(wasBackground == false){
						//只记录第一次转入后台的时间
						wasBackground = true;
						backgroundSeconds = 0;
					}
					backgroundSeconds ++;
				}else{
					//从后台返回前台
					if(wasBackground){
						if(backgroundSeconds >= waitTime){
							//后台时间足够，弹出唤醒广告
							Logger.log(this, "打开唤醒广告");
							AdManager.getInstance().showAwakeSplash();
						}else{
							Logger.log(this, "时间不足，不打开唤醒广告，时间：" + backgroundSeconds);
						}
						wasBackground = false;
						backgroundSeconds = 0;
					}
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Returns false when no running process matches the package name.
	 */
	private boolean isAppForeground(Context context){
		boolean running = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess : apps){
			if(appProcess.processName.equals(context.getPackageName())){
				running = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				break;
			}
		}
		return running;
	}
	
}
