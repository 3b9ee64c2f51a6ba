/*
 * Lazy singleton over the private "TJAPDATA" preferences file; setters commit synchronously and
 * return whether the write succeeded. The first getInstance call picks the activity that opens the
 * file, and the no-argument form needs Manager.getActivity() to be ready. Later calls reuse that
 * instance and ignore any activity they pass.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrono.Manager;

public class SharedPrefs {
	
	private static SharedPrefs instance = null;

	private SharedPreferences prefs;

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
		return prefs.getBoolean(key, false);
	}

	public boolean setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public String getString(String key) {
		// A missing key returns the text "null", not a null reference.
		return prefs.getString(key, "null");
	}

	public boolean setString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

}
