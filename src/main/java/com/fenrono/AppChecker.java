/*
 * Fetches the ad configuration for a publisher id from the app-check address in Manager.config and
 * hands the reply to AdManager and AnalyticsManager. requestAppCheck builds either a GET or a form
 * POST and sends it through HttpUtil. When the response is unsuccessful or the network call fails,
 * it reports the error, tells the Manager listener and schedules another attempt through
 * retryRequest. One shared instance keeps the retry count across every call, so the limit covers
 * the instance's whole life.
 */
package com.fenrono;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.fenrono.ads.base.AdManager;
import com.fenrono.ads.bean.ConfigParser;
import com.fenrono.analyse.AdAnalyticsReporter;
import com.fenrono.analyse.AnalyticsConstants;
import com.fenrono.analyse.AnalyticsManager;
import com.fenrono.location.LocationProvider;
import com.util.AppUtil;
import com.util.Debug;
import com.util.HttpUtil;
import com.util.Logger;
import com.util.VersionUtils;

import java.io.IOException;

public class AppChecker {
	private volatile static AppChecker instance;

	private static boolean initialized = false;

	/**
	 * Upper bound for retryCount. With 3, the first call and two delayed retries run, and a third
	 * failure schedules nothing.
	 */
	private final int maxRetries;
	public AppChecker() {
        maxRetries = 3;
    }

	public static synchronized AppChecker getInstance() {
		if (instance == null) {
			instance = new AppChecker();
		}

		return instance;
	}

	private String publisherId = "";
	/**
	 * Counts every requestAppCheck call, including the direct ones from Manager, and is only ever
	 * increased. retryRequest compares it with maxRetries.
	 */
	private int retryCount = 0;

	public void requestAppCheck(final Context activity,
			final String publisherId, final LocationProvider.LocationData adLocData) {

		Logger.log(this, "数据请求初始化");

		// The count goes up before sending, so each attempt counts whether it succeeds or fails.
		++retryCount;
		this.publisherId = publisherId;
		Request request = null;

		// An address that starts with the test host gets a plain GET carrying only the publisher
		// id. Any other address gets a POST with the form fields below.
		if (Manager.config.appCheckUrl.startsWith("http://test.adsdk.example")) {
			request = new Request.Builder()
					.url(String.format(Manager.config.appCheckUrl,
							publisherId)).build();
		} else {
			// adLocData must not be null, since its address and netType are read directly.
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("appKey", this.publisherId);
			builder.add("location", adLocData.address);
			builder.add("netType", adLocData.netType);
			builder.add("version", "1.4.0");
			builder.add("packageName", AppUtil.getPackageName(activity));
			builder.add("appVersion", VersionUtils.getAppVersion(activity));
			// String.format puts the publisher id into a format specifier in the address if it has
			// one. The default address has none and is used as is.
			request = new Request.Builder()
					.url(String.format(Manager.config.appCheckUrl,
							publisherId)).post(builder.build()).build();
		}

		HttpUtil.sendRequest(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					String result = response.body().string();
					Logger.log(this, "数据请求成功：" + result);
					initialized = true;
					AdManager.getInstance().initAds(
							activity,
							ConfigParser.getInstance().parseConfig(result));
					// initAds reports initSuccess, and only for a usable config.
					AnalyticsManager.getInstance().init(Manager.getActivity(),
							AnalyticsConstants.AppKeys.appKey);
					return;
				}

				Logger.log(this, "数据请求失败：" + response);
				// The unread body is closed before retrying, so the failed response's connection
				// is released.
				response.body().close();
				retryRequest(activity, publisherId, adLocData);
				if (Manager.getManagerListener() != null) {
					Manager.getManagerListener().initFail("数据请求失败：" + response);
				}

				Debug.log("reqeustFail, code:2001");
				AdAnalyticsReporter.getInstance().reportEvent("RequestError",
						"2001");
				throw new IOException("Unexpected code " + response);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				initialized = false;
				Logger.log(this, "数据请求错误：" + request + "，异常：" + e.getMessage());

				Debug.log("reqeustError, code:2002");
				AdAnalyticsReporter.getInstance().reportEvent("RequestError",
						"2002");
				retryRequest(activity, publisherId, adLocData);
				if (Manager.getManagerListener() != null) {
					Manager.getManagerListener().initFail(
							"数据请求错误：" + request + "，异常：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Schedules one more requestAppCheck with the same arguments after 2000 ms, unless retryCount
	 * has already reached maxRetries.
	 */
	void retryRequest(final Context activity, final String publisherId,
			final LocationProvider.LocationData adLocData) {
		if (retryCount >= maxRetries) {
			return;
		}
		// The HTTP callback thread has no Looper, so the delayed request goes through the main
		// one, and this callback goes on to report the failure.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				requestAppCheck(activity, publisherId, adLocData);
			}
		}, 2000);
	}

}
