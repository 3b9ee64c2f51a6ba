package com.fenrono.ads.channel.ds;

import android.content.Context;

import com.dtsea.lock.DtseaLockAd;
import com.fenrono.Manager;
import com.fenrono.ads.base.AdChannel;
import com.util.AdConstants.DtseaConfig.AppKey;
import com.util.Logger;

/**
 * Dtsea lock-screen ads. They run inside their own SDK, so the channel only hands it the AppId.
 */
public class DtseaAd extends AdChannel {

	@Override
	public void init(Context context) {
		super.init(context);
		Manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failed init is only logged. Nothing is sent to Unity or kept by the channel.
				if (!DtseaLockAd.init(Manager.getActivity(), getBaseBean().getSetting(AppKey.AppId.toString()))) {
					Logger.logError(this, "锁屏广告初始化失败");
				}
			}
		});
	}
}
