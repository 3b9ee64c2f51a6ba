/*
 * Looks up a text address and hands it to a LocationCallback. start configures a Baidu
 * LocationClient: on mobile data it asks that client, while on Wi-Fi, or when Baidu returns an
 * empty address, it fetches an IP lookup page on a background thread and delivers the whole body
 * as the address. netType records which source answered. With no network, a failed fetch or
 * repeated unknown-region replies, an empty LocationData is delivered instead. The callback can
 * therefore run on the Baidu listener thread or a worker thread.
 */
package com.fenrono.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.util.AppUtil;
import com.util.Logger;
import com.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationProvider {

	/**
	 * An inner class, so each instance reads version from its enclosing provider; an empty address
	 * with netType carrier is what every failure path delivers.
	 */
	public class LocationData {
		public String address = "";
		public String netType = NetType.carrier.toString();
		public String sdkVersion = version;
	}

	private static LocationClient locationClient = null;
	private final String version = "1.0.1";
	private Context mContext = null;
	/**
	 * The client and listener are static, so calling start again on another instance stops the
	 * client already started and replaces it and its listener.
	 */
	private static BaiduListener baiduListener;

	private class BaiduListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping on the first fix means only one Baidu result is handled per start.
			locationClient.stop();
			// A null location delivers nothing to the callback.
			if (location != null) {
				String result = location.getAddrStr();
				Logger.log(this, "结果：" + result + "");
				// An empty address falls back to the IP lookup, tagged wifi or carrier according
				// to the current connection.
				if (result != null && !"".equals(result)) {
					Logger.log(this, "结果正常");
					deliverResult(location.getAddrStr(), NetType.baidu);
				} else {
					Logger.logError(this, "结果为空");
					if (NetworkUtils.isWifi(mContext)) {
						Logger.log(this, "使用wifi重新定位");
						locate(NetType.wifi);
					} else {
						Logger.log(this, "使用移动网络重新定位");
						locate(NetType.carrier);
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	public enum NetType {
		baidu, wifi, carrier
	}

	public void start(Context activity, String publisherId, LocationCallback adLocationInterface) {
		mContext = activity;
		callback = adLocationInterface;
		// Stops the previous client before replacing it, so an earlier start stops delivering
		// Baidu fixes.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(mContext);
		baiduListener = new BaiduListener();
		locationClient.registerLocationListener(baiduListener);
		LocationClientOption locationOption = new LocationClientOption();
		// Address type "all" is what makes getAddrStr return an address in the listener.
		locationOption.setCoorType("bd09ll");
		locationOption.setPriority(2);
		locationOption.setAddrType("all");
		locationOption.setProdName("通过GPS定位");
		locationClient.setLocOption(locationOption);

		// Without a network the callback gets an empty result at once and the client is never
		// started.
		if (!AppUtil.isNetworkAvailable(mContext)) {
			callback.onLocated(new LocationData());
			Logger.logError(this, "网络未连接");
			return;
		}
		// On Wi-Fi the Baidu client is skipped and the IP lookup is used directly.
		if (!NetworkUtils.isWifi(mContext)) {
			Logger.log(this, "使用移动定位");
			locationClient.start();
		} else {
			Logger.log(this, "使用wifi定位");
			locate(NetType.wifi);
		}
	}

	private LocationCallback callback = null;
	/**
	 * Counts unknown-region retries; it starts at zero only once per provider instance.
	 */
	private int relocateCount = 0;

	private final String ipUrl = "http://ip.chinaz.com/getip.aspx";

	private void locate(final NetType netType) {
		// Each call, including each retry, starts a new thread for the network request.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(ipUrl);
					String result = fetchResponse(url);
					// fetchResponse returns null when the request fails, so this is the failure
					// path.
					if (result == null) {
						Logger.logError(this, "服务器返回结果为空");
						callback.onLocated(new LocationData());
						return;
					}

					// Unknown country or region makes it retry, at most twice per start, and then
					// report no address.
					if (result == null || result.contains("未知国家") || result.contains("未知地区")) {
						Logger.logError(this, "地区不对，重新定位");
						// The pre-increment stops it at three replies: counts 1 and 2 retry, and
						// count 3 reports an empty result.
						if (++relocateCount < 3) {
							locate(netType);
						} else {
							callback.onLocated(new LocationData());
						}
						return;
					}

					// The entire response body, with lines joined, becomes the address.
					deliverResult(result, netType);
				} catch (IOException e) {
					Logger.logError(this, "解析服务器访问错误:" + e.getMessage());
					callback.onLocated(new LocationData());
				}
			}
		});
		thread.start();
	}

	private void deliverResult(String addrStr, NetType netType) {
		LocationData adLocData = new LocationData();
		adLocData.address = addrStr;
		adLocData.netType = netType.toString();
		adLocData.sdkVersion = version;
		callback.onLocated(adLocData);
	}

	/**
	 * Joins the response lines without separators; any exception is printed and yields null, and
	 * the connection is always disconnected.
	 */
	private String fetchResponse(URL url) {
		String result = null;
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// Sets a 5000 ms limit on establishing the connection.
			connection.setConnectTimeout(5000);

			if (connection.getInputStream() != null) {
				in = new InputStreamReader(connection.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = buffer.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
