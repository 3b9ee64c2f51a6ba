/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine provides at
 * run time. It holds the game's current activity and logs each UnitySendMessage under one tag,
 * where tests and the example read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnitySendMessage";

	public static Activity currentActivity;

	/**
	 * This stub only logs. Unity would call the named method on the named GameObject.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + ": " + message);
	}
}
