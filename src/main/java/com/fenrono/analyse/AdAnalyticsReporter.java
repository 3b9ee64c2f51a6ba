/*
 * Builds a custom event as JSON and posts it to the analytics URL from Manager.config, with the
 * event path appended. init must run first: it stores the context, sets the class-wide initialized
 * flag and fills deviceId, userId and channelId, which reportEvent copies into each payload.
 * Before init, reportEvent only logs an error. The app key is the fixed value of the appKey field
 * and is not passed in. The HTTP result reaches only the log, through the callback given to
 * HttpUtil.sendRequest.
 */
package com.fenrono.analyse;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.fenrono.Manager;
import com.util.AppUtil;
import com.util.HttpUtil;
import com.util.Logger;
import com.util.VersionUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAnalyticsReporter {
	private static volatile AdAnalyticsReporter instance;
	/**
	 * Static, so every instance shares it. It is set only by init and never cleared.
	 */
	private static boolean initialized = false;
	private Context context = null;
	private String appKey = "YOUR_REYUN_APP_KEY";
	private String deviceId = null;
	private String channelId = null;
	private String userId = null;
	private String channelKey = null;

	public static synchronized AdAnalyticsReporter getInstance() {
		if (instance == null)
			instance = new AdAnalyticsReporter();
		return instance;
	}

	public void init(Context activity) {
		Logger.log(this, "统计开始初始化");
		this.context = activity;
		initialized = true;
		deviceId = AppUtil.getDeviceId(context);
		channelKey = Manager.config.channelKey;
		// The user id is the device id as well, so "who" and "deviceid" carry the same value.
		userId = AppUtil.getDeviceId(context);
		// The channel id is the last dash-separated part of channelKey, so "app-store-17" gives
		// "17". A key with no dash gives the whole key, and "-" splits to an empty array, which
		// leaves channelId null.
		String[] keys = channelKey.split("-");
		if (keys.length > 0) {
			this.channelId = keys[keys.length - 1];
		}
	}

	public void reportEvent(String eventName, String msg) {
		if (initialized) {
			JSONObject json = new JSONObject();
			JSONObject context = new JSONObject();
			try {

				json.put("appid", appKey);
				json.put("who", userId);
				// The "what" value joins name and message with a bar, so event "share" with
				// message "ok" gives "share|ok".
				json.put("what", eventName + "|" + msg);
				context.put("deviceid", deviceId);
				context.put("channelid", channelId);
				context.put("EventName", eventName);
				context.put("Message", msg);
				json.put("context", context);
				post("event", json);
			} catch (JSONException e) {
				Logger.logError(this, "ReportEvent Error:" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Logger.logError(this, "统计未初始化");
		}
	}

	/**
	 * Same request shape and endpoint as AnalyticsReporter.post.
	 */
	private void post(String event, JSONObject json) {
		Logger.log(this, "event: " + event + ",json:" + json.toString());
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, json.toString());
		Request request = new Request.Builder()
				.addHeader("content-type", "application/json;charset:utf-8")
				.url(Manager.config.analyticsUrl + event)
				.post(body).build();

		HttpUtil.sendRequest(request, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Logger.log(this, "数据发送错误：" + request + "，异常："
						+ e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {

					Logger.log(this, "发送失败：" + response);
					throw new IOException("Unexpected code " + response);
				} else {
					Logger.log(this, "发送成功：" + response);
				}
			}
		});
	}
}
