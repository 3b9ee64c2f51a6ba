/*
 * Stand-in for the GDT ad SDK's manager (com.qq.e.comm.managers.GDTADManager), which no registry
 * serves. initWith marks the SDK ready; the ads check their own ids.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
	private static GDTADManager instance;
	private String appId;
	private boolean initialized = false;

	public static synchronized GDTADManager getInstance() {
		if (instance == null) {
			instance = new GDTADManager();
		}
		return instance;
	}

	public boolean initWith(Context context, String appId) {
		this.appId = appId;
		initialized = context != null;
		return initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public PM getPM() {
		return new PM();
	}

	public class PM {
		public String getPOFactory() {
			return "POFactory(" + appId + ")";
		}
	}
}
