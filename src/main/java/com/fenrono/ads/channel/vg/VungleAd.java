package com.fenrono.ads.channel.vg;

import android.content.Context;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdChannel;
import com.fenrono.ads.base.AdManager;
import com.util.AdConstants.AdType;
import com.util.AdConstants.VungleConfig.RewardKey;
import com.util.Logger;

/**
 * Vungle rewarded video for one placement. A new video loads after each one ends.
 */
public class VungleAd extends AdChannel {
	private final VunglePub vunglePub = VunglePub.getInstance();
	private String placeId;

	@Override
	public void init(Context context) {
		super.init(context);
		// Set before posting, so isIncentReady and showIncent can use it as soon as init returns.
		placeId = getBaseBean().getAdId(AdType.incent);
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vunglePub.addEventListeners(eventListener);
				vunglePub.init(Manager.getActivity(), getBaseBean().getSetting(RewardKey.AppId.toString()),
						new String[] { placeId }, new VungleInitListener() {
							@Override
							public void onSuccess() {
								// The first load starts only after a successful init. An init
								// failure reaches Unity but is not reported to analytics.
								vunglePub.loadAd(placeId);
							}

							@Override
							public void onFailure(Throwable error) {
								Logger.logError(this, "Vungle初始化错误:" + error.getMessage());
								AdManager.getInstance().sendCallback("Incent|onNoAD|" + error.getMessage());
							}
						});
			}
		});
	}

	@Override
	public boolean isIncentReady() {
		return placeId != null && vunglePub.isAdPlayable(placeId);
	}

	@Override
	public void showIncent() {
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Plays whether or not isIncentReady is true; the caller checks it.
				vunglePub.playAd(placeId, new AdConfig());
			}
		});
	}

	VungleAdEventListener eventListener = new VungleAdEventListener() {
		@Override
		public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			// Unity sees the click first, then the reward (only for a successful view), then
			// onADClosed. After that the next ad loads.
			if (wasCallToActionClicked) {
				AdManager.getInstance().sendCallback("Incent|onADClick");
			}
			if (wasSuccessfulView) {
				AdManager.getInstance().sendCallback("Incent|onReward");
			}
			AdManager.getInstance().sendCallback("Incent|onADClosed");
			vunglePub.loadAd(placeId);
		}

		@Override
		public void onAdStart(String placementId) {
			AdManager.getInstance().sendCallback("Incent|onADOpened");
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.incent, "onADExposure");
		}

		@Override
		public void onUnableToPlayAd(String placementId, String reason) {
			AdManager.getInstance().sendCallback("Incent|onNoAD|" + reason);
			AdManager.getInstance().reportResult(getBaseBean().getProvider(), AdType.incent, "onNoAD|" + reason);
		}

		@Override
		public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
			// Only becoming available is sent; losing availability sends nothing.
			if (isAdAvailable) {
				AdManager.getInstance().sendCallback("Incent|onADReceive");
			}
		}
	};
}
