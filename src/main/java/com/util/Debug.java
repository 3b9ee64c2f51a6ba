/*
 * Info and error logging that openLog can switch off; under Unity it logs with a separate tag and
 * also forwards the text through UnityBridge.
 */
package com.util;

import android.util.Log;

import com.fenrono.Manager;
import com.fenrono.UnityBridge;

public class Debug {
	
	private static String TAG = "TJAP";
	private static String TAG_Unity = "Unity_TJAP";
	
	public static boolean openLog = true;
	
	public static void showLog(boolean flag){
		openLog = flag;
	}
	
	public static void log(String msg){
		if(!openLog)
			return;
		
		if(Manager.isUnityEngine()){
			Log.i(TAG_Unity, msg);
			UnityBridge.UnitySendMessage(TAG, "OnRecieveLog", msg);
		}
		else{
			Log.i(TAG, msg);
		}
	}
	
	public static void logError(String msg){
		if(!openLog)
			return;
		
		if(Manager.isUnityEngine()){
			Log.e(TAG_Unity, msg);
			// Errors go to Unity through the same message as plain logs.
			UnityBridge.UnitySendMessage(TAG, "OnRecieveLog", msg);
		}
		else{
			Log.e(TAG, msg);
		}
	}
	
}
