/*
 * Stand-in for the payment SDK's settings (cn.m4399.operate.OperateCenterConfig). build() hands the
 * settings to the SDK.
 */
package cn.m4399.operate;

import android.app.Activity;

public class OperateCenterConfig {
	String gameKey;
	String gameName;
	int orientation;
	boolean debugEnabled;
	boolean supportExcess;

	public static class Builder {
		private final OperateCenterConfig config = new OperateCenterConfig();

		public Builder(Activity activity) {
		}

		public Builder setDebugEnabled(boolean enabled) {
			config.debugEnabled = enabled;
			return this;
		}

		public Builder setOrientation(int orientation) {
			config.orientation = orientation;
			return this;
		}

		public Builder setSupportExcess(boolean support) {
			config.supportExcess = support;
			return this;
		}

		public Builder setGameKey(String key) {
			config.gameKey = key;
			return this;
		}

		public Builder setGameName(String name) {
			config.gameName = name;
			return this;
		}

		public OperateCenterConfig build() {
			SingleOperateCenter.getInstance().config = config;
			return config;
		}
	}
}
