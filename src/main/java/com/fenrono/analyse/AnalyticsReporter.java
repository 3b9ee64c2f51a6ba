/*
 * Sends the app's analytics over HTTP: lifecycle events (install, register, startup, logged-in), a
 * heartbeat once a minute, and custom and ad events. Each event is a JSON body posted to the
 * analytics URL with the event name appended. init stores the app key, context and ids that every
 * payload copies, so it must run before reportEvent and reportAdEvent, which only log an error
 * until then. Each report method builds an outer object with appid, and usually who, plus a nested
 * context object. It hands that object to post, which sends it asynchronously through HttpUtil and
 * only logs the outcome.
 */
package com.fenrono.analyse;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.fenrono.Manager;
import com.util.AdConstants.AdChannel;
import com.util.AdConstants.AdType;
import com.util.AppUtil;
import com.util.HttpUtil;
import com.util.Logger;
import com.util.NetworkUtils;
import com.util.SharedPrefs;
import com.util.VersionUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {
	private static volatile AnalyticsReporter instance;
	/**
	 * Static and set only by init. reportEvent and reportAdEvent check it, but the lifecycle
	 * reports do not, because init itself calls them.
	 */
	private static boolean initialized = false;
	private String appKey = null;
	private String deviceId = null;
	private String channelId = null;
	private String userId = null;
	private Context context = null;

	public static synchronized AnalyticsReporter getInstance() {
		if (instance == null)
			instance = new AnalyticsReporter();
		return instance;
	}

	/**
	 * Install and register are sent only on the first start. Startup, logged-in and the heartbeat
	 * are sent on every init. The heartbeat runs on a thread of its own, because it enters
	 * Looper.loop, so that init returns and AnalyticsManager can report the splash flags.
	 */
	public void init(Context activity, String appKey) {
		Logger.log(this,"统计开始初始化");
		this.context = activity;
		initialized = true;
		this.appKey = appKey;
		// A channelKey of "app-store-17" gives a channelId of "17". A key without a dash gives the
		// whole key, and "-" splits to an empty array, which leaves channelId null.
		String[] keys = Manager.config.channelKey.split("-");
		if (keys.length > 0) {
			this.channelId = keys[keys.length - 1];
		}
		deviceId = AppUtil.getDeviceId(context);
		// The user id is the device id too, so who and deviceid match in every payload.
		userId = AppUtil.getDeviceId(context);
		if (isFirstStart()) {
			reportInstall();
			reportRegister();
		}
		reportStartup();
		reportLoggedIn();
		new Thread(new Runnable() {
			@Override
			public void run() {
				scheduleHeartbeat();
			}
		}).start();
	}

	/**
	 * Reads the FirstStart preference: when it is false, the method sets it to true and returns
	 * true, and every later call then returns false. The flag is written before install and
	 * register are sent, so a failed send is not retried on the next start.
	 */
	private boolean isFirstStart() {
		boolean isFirst = true;
		if (!SharedPrefs.getInstance().getBoolean("FirstStart")) {
			SharedPrefs.getInstance().setBoolean("FirstStart", true);

		} else {
			isFirst = false;
		}
		return isFirst;
	}

	private void scheduleHeartbeat() {
		reportHeartbeat();
		// True only on the first call in the heartbeat thread. Calls from the posted runnable
		// already run on that thread's looper.
		boolean prepared = Looper.myLooper() == null;
		if (prepared) {
			Looper.prepare();
		}
		// The Handler binds to this thread's looper, so each posted run calls scheduleHeartbeat
		// again there, which reports and reposts: one heartbeat every 60 × 1000 = 60000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scheduleHeartbeat();

			}
		}, 60 * 1000);// 每分钟发一次心跳
		// Looper.loop does not return while the looper runs, which is why the heartbeat has a
		// thread of its own. Only the call that prepared the looper runs it; the later heartbeats
		// come from that loop.
		if (prepared) {
			Looper.loop();
		}
	}

	private void reportInstall() {
		JSONObject json = new JSONObject();
		JSONObject context = new JSONObject();
		try {

			json.put("appid", appKey);
			context.put("deviceid", deviceId);
			context.put("channelid", channelId);
			json.put("context", context);
			post("install", json);
		} catch (JSONException e) {
			Logger.logError(this, "reportInstallEvent Error:" + e.getMessage());
			e.printStackTrace();
		}

	}

	private void reportStartup() {
		JSONObject json = new JSONObject();
		JSONObject context = new JSONObject();
		try {
			json.put("appid", appKey);
			context.put("deviceid", deviceId);
			context.put("channelid", channelId);
			// devicetype is the model string. os is the release and API level joined by a colon,
			// such as "10:29", and resolution is width by height, such as "1080*1920".
			context.put("devicetype", android.os.Build.MODEL);
			context.put("network", NetworkUtils.getNetworkType(this.context));
			context.put("op", VersionUtils.getOperatorName(this.context));
			context.put("os", android.os.Build.VERSION.RELEASE + ":"
					+ android.os.Build.VERSION.SDK_INT);
			context.put(
					"resolution",
					VersionUtils.getScreenWidth(this.context) + "*"
							+ VersionUtils.getScreenHeight(this.context));
			json.put("context", context);
			post("startup", json);
		} catch (JSONException e) {
			Logger.logError(this, "reportStartupEvent Error:" + e.getMessage());
			e.printStackTrace();
		}

	}

	private void reportRegister() {
		JSONObject json = new JSONObject();
		JSONObject context = new JSONObject();
		try {
			json.put("appid", appKey);
			json.put("who", userId);
			context.put("deviceid", deviceId);
			context.put("channelid", channelId);
			json.put("context", context);
			post("register", json);
		} catch (JSONException e) {
			Logger.logError(this,
					"reportRegisterEvent Error:" + e.getMessage());
			e.printStackTrace();
		}

	}

	private void reportLoggedIn() {
		JSONObject json = new JSONObject();
		JSONObject context = new JSONObject();
		try {
			json.put("appid", appKey);
			json.put("who", userId);
			context.put("deviceid", deviceId);
			context.put("channelid", channelId);
			context.put("level", 0);
			json.put("context", context);
			post("loggedin", json);
		} catch (JSONException e) {
			Logger.logError(this, "reportLoggedinEvent Error:" + e.getMessage());
			e.printStackTrace();
		}

	}

	private void reportHeartbeat() {
		JSONObject json = new JSONObject();
		JSONObject context = new JSONObject();
		try {

			json.put("appid", appKey);
			json.put("who", userId);
			context.put("deviceid", deviceId);
			json.put("context", context);
			post("heartbeat", json);
		} catch (JSONException e) {
			Logger.logError(this,
					"reportHeartbeatEvent Error:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Ignored, apart from a log line, until init has set the initialized flag.
	 */
	public void reportEvent(String eventName, String msg) {
		if (initialized) {
			JSONObject json = new JSONObject();
			JSONObject context = new JSONObject();
			try {

				json.put("appid", appKey);
				json.put("who", userId);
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

	public void reportAdEvent(AdChannel mediaName, AdType type, String msg) {
		if (initialized) {
			JSONObject json = new JSONObject();
			JSONObject context = new JSONObject();
			try {

				json.put("appid", appKey);
				json.put("who", userId);
				// The "what" value joins the three parts with bars, giving
				// "GDT|splash|onADClicked" when both enums print their names.
				json.put("what", mediaName.toString() + "|" + type.toString()
						+ "|" + msg);
				context.put("deviceid", deviceId);
				context.put("channelid", channelId);
				context.put("MediaName", mediaName.toString());
				context.put("AdType", type.toString());
				context.put("Message", msg);
				json.put("context", context);
				// Ad events go to the same event path as reportEvent, and the MediaName and AdType
				// keys set them apart.
				post("event", json);
			} catch (JSONException e) {
				Logger.logError(this, "ReportAdEvent Error:" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Logger.logError(this, "统计未初始化");
		}

	}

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
				// A non-success status is logged and then thrown as an IOException from the
				// callback. A success is only logged, and the response body is never read.
				if (!response.isSuccessful()) {

					Logger.log(this,"发送失败："+response);
					throw new IOException("Unexpected code " + response);
				} else {
					Logger.log(this,"发送成功："+response);
				}
			}
		});
	}

}
