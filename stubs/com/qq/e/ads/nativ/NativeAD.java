/*
 * Stand-in for the GDT ad SDK's native ad loader (com.qq.e.ads.nativ.NativeAD), which no registry
 * serves. loadAD builds the requested number of ads from its ids.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.StubUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
	private final String appId;
	private final String posId;
	private final NativeAdListener listener;

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> ads);

		void onADStatusChanged(NativeADDataRef ad);

		void onADError(NativeADDataRef ad, int code);

		void onNoAD(int code);
	}

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.appId = appId;
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAD(final int count) {
		StubUtil.post(new Runnable() {
			public void run() {
				int error = StubUtil.checkIds(appId, posId);
				if (error != 0) {
					listener.onNoAD(error);
					return;
				}
				List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
				for (int i = 1; i <= count; i++) {
					ads.add(new NativeADDataRef(posId, i));
				}
				listener.onADLoaded(ads);
			}
		});
	}
}
