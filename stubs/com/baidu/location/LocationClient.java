/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), a device
 * service that no registry serves. start() reports one location on the main thread, unless stop()
 * comes first: the address is Android's last known location as "latitude,longitude", or empty when
 * there is none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class LocationClient {
	private final Context context;
	private BDLocationListener listener;
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation(lastKnownAddress());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private String lastKnownAddress() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					return String.format(Locale.US, "%.5f,%.5f", last.getLatitude(), last.getLongitude());
				}
			}
		} catch (SecurityException e) {
			// No location permission: no address.
		}
		return "";
	}
}
