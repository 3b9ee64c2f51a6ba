package com.fenrono.ads.channel.lm;

import android.content.Context;

import com.lanmei.video.LanmeiVideo;
import com.lanmei.video.LanmeiVideoListener;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdChannel;
import com.fenrono.ads.base.AdManager;
import com.util.AdConstants.AdType;
import com.util.AdConstants.LanmeiConfig.UserInfoKey;
import com.util.Logger;

/**
 * Lanmei rewarded video, keyed by the app channel and the user key. A new video loads after each
 * close.
 */
public class LanmeiAd extends AdChannel {
	private LanmeiVideo video = null;

	@Override
	public void init(Context context) {
		super.init(context);
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread, so isIncentReady stays false until this has run.
				video = new LanmeiVideo(Manager.getActivity(),
						getBaseBean().getSetting(UserInfoKey.AppChannel.toString()),
						getBaseBean().getAdId(AdType.incent), listener);
				video.load();
			}
		});
	}

	@Override
	public boolean isIncentReady() {
		return video != null && video.isReady();
	}

	@Override
	public void showIncent() {
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (video != null) {
					video.show();
				} else {
					Logger.logError(this, "激励视频没有初始化");
				}
			}
		});
	}

	LanmeiVideoListener listener = new LanmeiVideoListener() {
		@Override
		public void onVideoReady() {
			AdManager.getInstance().sendCallback("Incent|onADReceive");
		}

		@Override
		public void onVideoFailed(String reason) {
			Logger.logError(this, "蓝莓视频错误:" + reason);
			AdManager.getInstance().sendCallback("Incent|onNoAD|" + reason);
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.incent, "onNoAD|" + reason);
		}

		@Override
		public void onVideoStart() {
			AdManager.getInstance().sendCallback("Incent|onADOpened");
			// Reported to analytics under the same name, onADExposure, as the other channels use.
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.incent, "onADExposure");
		}

		@Override
		public void onVideoReward() {
			AdManager.getInstance().sendCallback("Incent|onReward");
		}

		@Override
		public void onVideoClose() {
			AdManager.getInstance().sendCallback("Incent|onADClosed");
			// Loads the next video after each close, so one is ready for the following showIncent.
			video.load();
		}
	};
}
