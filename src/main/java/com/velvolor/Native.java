/*
 * Manages one native ad: builds a bottom-anchored overlay window holding an inflated gdt_native
 * layout, requests ads through NativeAD, and fills the logo, poster, title, description and button
 * from the first ad returned. init must run first, since it sets the activity and keys that load
 * uses and creates the container and AQuery helper that show and the listener write through. The
 * listener records the ad and sets isReceive, show reveals the container and reports exposure, and
 * close hides it and reloads. Each step is reported to the game through Main.UnitySendMessage.
 */
package com.velvolor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.util.ResourceHelper;
import com.util.TJLogger;

import java.util.List;

public class Native {
	private Activity mActivity = null;
	/**
	 * Set true by a successful load and not reset by close, so later shows reuse adItem until a
	 * new load replaces it.
	 */
	private Boolean isReceive = false;
	private RelativeLayout nativeContainer = null;
	private View convertView = null;
	private String mAppId;
	private String mNativeId;
	private NativeAD nativeAD;
	private NativeADDataRef adItem;
	/**
	 * Reused by close when it reloads.
	 */
	private int mCount = 1;// 一次加载的广告个数,默认1个

	public void init(Activity activity, String appID, String nativeID) {
		TJLogger.log(this, "初始化原生广告信息：AppID:" + appID + ",nativeID:" + nativeID);
		mActivity = activity;
		mAppId = appID;
		mNativeId = nativeID;

		// mActivity must be set before this, because SetLayout resolves the layout id through
		// mActivity rather than its parameter. SetLayout must also come before the AQuery, which
		// wraps the convertView it inflates.
		SetLayout(activity);
		query = new AQuery(convertView);
	}

	/**
	 * The NativeAD client is created lazily once and then reused. A count of 0 or less keeps the
	 * previous batch size: after load(3), load(0) still requests 3.
	 */
	public void load(int count) {
		if (nativeAD == null) {
			TJLogger.log(this, "创建原生广告");
			nativeAD = new NativeAD(mActivity, mAppId, mNativeId, nativeListener);
		}
		if (count > 0)
			mCount = count;
		TJLogger.log(this, "加载原生广告: " + mCount + " 条");
		nativeAD.loadAD(mCount);
	}

	public void show() {
		// Views are rebound from the current adItem on every call. Exposure is reported via
		// onExposured before the button click is wired to adItem.onClicked.
		if (isReceive) {
			TJLogger.log(this, "展示原生广告");
			Main.UnitySendMessage("Native|onADExposure");
			nativeContainer.setVisibility(View.VISIBLE);
			query.id(ResourceHelper.getId(mActivity, "gdt_native_img_logo"))
					.image(adItem.getIconUrl(), false, true);
			query.id(ResourceHelper.getId(mActivity,
					"gdt_native_img_poster")).image(adItem.getImgUrl(), false,
					true);
			query.id(ResourceHelper
					.getId(mActivity, "gdt_native_text_title"))
					.text(adItem.getTitle());
			query.id(ResourceHelper.getId(mActivity, "gdt_native_text_desc"))
					.text(adItem.getDesc());
			query.id(ResourceHelper.getId(mActivity,
					"gdt_native_btn_download")).text(getADButtonText());
			adItem.onExposured(nativeContainer);
			query.id(ResourceHelper.getId(mActivity,
					"gdt_native_btn_download")).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TJLogger.log(this, "点击下载按键");
					adItem.onClicked(v);
				}
			});
		} else {
			TJLogger.logError(this, "原生广告还没有加载好");
		}
	}

	public void close() {
		Main.UnitySendMessage("Native|onADClosed");
		TJLogger.log(this, "关闭原生广告");
		nativeContainer.setVisibility(View.GONE);
		// Requests a fresh batch of the last size right after hiding, so another ad can be
		// received for the next show.
		load(mCount);
	}

	/**
	 * Maps the app's download status to button text. For example, status 4 with progress 37 gives
	 * "下载中37%", while progress 0 gives plain "下载中". Non-app ads and unknown statuses show "查看详情".
	 */
	private String getADButtonText() {
		String text = "……";
		if (adItem == null) {
			text = "……";
		} else {
			if (!adItem.isAPP()) {
				text = "查看详情";
			} else {
				switch (adItem.getAPPStatus()) {
				case 0: // 应用未下载
					text = "点击下载";
					break;
				case 1: // 应用已安装
					text = "点击启动";
					break;
				case 2: // 应用有新版本，可更新
					text = "点击更新";
					break;
				case 4:// 应用下载中
					text = (adItem.getProgress() > 0) ? ("下载中" + adItem
							.getProgress() + "%") : "下载中";
					break;
				case 8:// 应用下载完成
					text = "下载完成";
					break;
				case 16:// 应用下载失败
					text = "下载失败,点击重试";
					break;
				default:
					text = "查看详情";
					break;
				}
			}
		}
		return text;
	}

	protected AQuery query;
	NativeAD.NativeAdListener nativeListener = new NativeAD.NativeAdListener() {
		@Override
		public void onADLoaded(List<NativeADDataRef> list) {
			// Only the first item is kept, even when mCount asked for more.
			if (list.size() > 0) {
				adItem = list.get(0);
				isReceive = true;
				TJLogger.log(this, "原生广告加载成功");
				Main.UnitySendMessage("Native|onADReceive");
			} else {
				Main.UnitySendMessage("Native|onNoAD|" + list);
				TJLogger.logError(this, "无原生广告填充");
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef adData) {
			// Refreshes the download button label as the app status or progress changes.
			query.id(ResourceHelper.getId(mActivity,
					"gdt_native_btn_download")).text(getADButtonText());
		}

		@Override
		public void onADError(NativeADDataRef adData, int code) {
			Main.UnitySendMessage("Native|onADError|" + code);
			TJLogger.logError(this, "原生广告加载错误，错误码: " + code);
		}

		@Override
		public void onNoAD(int code) {
			Main.UnitySendMessage("Native|onNoAD|" + code);
			TJLogger.log(this, "原生广告加载无广告: " + code);
		}
	};

	@SuppressWarnings("deprecation")
	void SetLayout(Activity activity) {
		TJLogger.log(this, "设置原生广告容器");
		nativeContainer = new RelativeLayout(activity);
		TJLogger.log(this, "加载原生广告容器:" + nativeContainer);

		WindowManager mWindowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams();

		// Not focusable and not touch-modal, so the overlay never takes key input and touches
		// outside it reach the game window.
		mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mWmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mWmParams.alpha = 1.0f;
		mWmParams.format = PixelFormat.RGBA_8888;
		mWmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Added to the window once here; afterwards it is only shown or hidden, never removed.
		mWindowManager.addView(nativeContainer, mWmParams);

		convertView = View.inflate(activity,
				ResourceHelper.getLayout(mActivity, "gdt_native"), null);
		TJLogger.log(this, "加载原生广告容器2:" + convertView);

		RelativeLayout.LayoutParams convertPam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		nativeContainer.addView(convertView, convertPam);
		// Starts hidden; show makes it visible and close hides it again.
		nativeContainer.setVisibility(View.GONE);
		TJLogger.log(this, "隐藏原生广告容器");

	}

}
