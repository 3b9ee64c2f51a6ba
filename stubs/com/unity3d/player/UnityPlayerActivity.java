/*
 * Stand-in for Unity's game activity (com.unity3d.player.UnityPlayerActivity): the activity that
 * the game runs in. It only makes itself the player's current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
