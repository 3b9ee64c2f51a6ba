/*
 * Links the SDK to a Unity player. It supplies Unity's current Activity and sends string messages
 * to a named object and method in Unity. setCallBack changes the target that sendMessage uses.
 */
package com.fenrono;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.util.Logger;

public class UnityBridge {

	/**
	 * Default receiver for sendMessage until setCallBack replaces it.
	 */
	private static String callBackObject = "TJAPSDK";
	private static String callBackMethod = "OnADCallBack";

	public static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public static void setCallBack(String objectName, String methodName) {
		Logger.log(UnityBridge.class, "设置回调：" + objectName + "," + methodName);
		callBackObject = objectName;
		callBackMethod = methodName;
	}

	/**
	 * 向Unity发送消息
	 */
	public static void sendMessage(String message) {
		Logger.log(UnityBridge.class, "向Unity发送消息：" + message);
		UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, message);
	}

	public static void UnitySendMessage(String objectName, String methodName,
			String message) {
		UnityPlayer.UnitySendMessage(objectName, methodName, message);
	}
}
