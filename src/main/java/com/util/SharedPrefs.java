package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrono.Manager;

public class SharedPrefs {
	
	/**
	 * Whichever getInstance runs first decides the source activity; later calls get that same
	 * instance and ignore their argument.
	 */
	private static SharedPrefs instance = null;

	private SharedPreferences prefs;

	/**
	 * Requires Manager.getActivity() to be set already.
	 */
	private SharedPrefs() {
		prefs = Manager.getActivity().getSharedPreferences("TJAPDATA", Context.MODE_PRIVATE);
	}
	
	private SharedPrefs(Activity activity) {
		prefs = activity.getSharedPreferences("TJAPDATA", Context.MODE_PRIVATE);
	}
	
	public static SharedPrefs getInstance() {
		if (instance == null) {
			instance = new SharedPrefs();
		}

		return instance;
	}
	
	public static SharedPrefs getInstance(Activity activity) {
		if (instance == null) {
			instance = new SharedPrefs(activity);
		}

		return instance;
	}

	public boolean getBoolean(String key) {
		boolean result = false;
		// A missing key reads as false.
		result = prefs.getBoolean(key, false);
		return result;
	}

	public boolean setBoolean(String key, boolean value) {
		boolean result = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		result = editor.commit();
		return result;
	}

	public String getString(String key) {
		String result = "null";
		// A missing key reads as the literal string "null", not a Java null.
		result = prefs.getString(key, "null");
		return result;
	}

	public boolean setString(String key, String value) {
		boolean result = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		result = editor.commit();
		return result;
	}

}
