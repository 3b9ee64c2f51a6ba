/*
 * Stand-in for the Lanmei rewarded-video SDK's listener.
 */
package com.lanmei.video;

public interface LanmeiVideoListener {
	void onVideoReady();

	void onVideoFailed(String reason);

	void onVideoStart();

	void onVideoReward();

	void onVideoClose();
}
