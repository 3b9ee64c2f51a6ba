/*
 * Shows a GDT native ad in its own view, laid over the app through the WindowManager. init reads
 * the app and position IDs and builds a hidden container holding the tj_native layout, which
 * AQuery later fills. load creates the NativeAD on its first call and requests adCount ads, and
 * onADLoaded keeps only the first one and sets adReady. show binds that ad's icon, poster, title,
 * description and button label into the layout, makes it visible and wires the button click; close
 * hides it and starts the next load.
 */
package com.fenrono.ads.channel.gdt;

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
import com.fenrono.ads.base.AdManager;
import com.fenrono.ads.bean.AdConfigBean;
import com.util.AdConstants.AdType;
import com.util.AdConstants.GdtConfig.AdKey;
import com.util.Logger;
import com.util.ResourceHelper;

import java.util.List;

public class GdtNative {
	protected AQuery query;
	private String appId, posId;
	private AdConfigBean config;
	private Context context = null;
	private NativeAD nativeAD;
	/**
	 * Only onADLoaded sets this, to true, and nothing in this class sets it back to false, so show
	 * can display the previous adData after close until a new load replaces it.
	 */
	private Boolean adReady = false;
	private NativeADDataRef adData;
	private RelativeLayout container = null;
	private View adView = null;
	/**
	 * Keeps the last positive count given to load, and close reloads with it.
	 */
	private int adCount = 1; // 默认加载广告条数

	NativeAD.NativeAdListener nativeListener = new NativeAD.NativeAdListener() {
		/**
		 * 广告加载成功，取第一条作为展示数据
		 *
		 * @param ads 广告数据
		 */
		@Override
		public void onADLoaded(List<NativeADDataRef> ads) {
			// An empty list leaves adReady and adData unchanged and sends no callback.
			if (ads.size() > 0) {
				adData = ads.get(0);
				adReady = true;
				Logger.log(this, "原生广告加载成功");
				AdManager.getInstance().sendCallback("Native|onADReceive");
			} else {
				Logger.logError(this, "无原生广告填充");
			}
		}
		/** 广告物料信息变更的回调，如apk下载状态发生变化等
		 */
		@Override
		public void onADStatusChanged(NativeADDataRef ad) {
			// The ad passed in is not used; only the button label is refreshed, recomputed from
			// adData.
			query.id(ResourceHelper.getId(context, "tj_native_btn_download")).text(getButtonText());
		}
		/** 广告加载失败回调
		 */
		@Override
		public void onADError(NativeADDataRef ad, int errorCode) {
			Logger.logError(this, "原生广告加载错误，错误码: " + errorCode);
			AdManager.getInstance().sendCallback("Native|onADError|" + errorCode);
			AdManager.getInstance().reportResult(config.getProvider(), AdType.nativeAd, "onADError|" + errorCode);
		}

		@Override
		public void onNoAD(int errorCode) {
			Logger.log(this, "原生广告加载无广告: " + errorCode);
			AdManager.getInstance().sendCallback("Native|onNoAD|" + errorCode);
			AdManager.getInstance().reportResult(config.getProvider(), AdType.nativeAd, "onNoAD|" + errorCode);
		}
	};

	public void init(Context activity, AdConfigBean baseBean) {
		config = baseBean;
		Logger.log(this, "初始化原生广告信息：AppID:" + config.getSetting(AdKey.MediaAppID.toString()) + ",nativeID:"
				+ config.getAdId(AdType.nativeAd));
		context = activity;
		appId = config.getSetting(AdKey.MediaAppID.toString());
		posId = config.getAdId(AdType.nativeAd);

		// createContainer must come before AQuery is built, because it inflates adView, the root
		// in which show looks up the tj_native ids.
		createContainer(activity);
		query = new AQuery(adView);
	}

	/**
	 * The NativeAD and its listener are created once and reused. A count of 0 or less keeps the
	 * previous adCount, so load(0) after load(3) still requests 3.
	 */
	public void load(int count) {
		if (nativeAD == null) {
			Logger.log(this, "创建原生广告");
			nativeAD = new NativeAD(context, appId, posId, nativeListener);
		}
		if (count > 0) {
			adCount = count;
		}
		Logger.log(this, "加载原生广告: " + adCount + " 条");
		nativeAD.loadAD(adCount);
	}

	public boolean isAdReady() {
		return adReady;
	}

	public void show() {
		if (adReady) {
			Logger.log(this, "展示原生广告");
			container.setVisibility(View.VISIBLE);
			AdManager.getInstance().sendCallback("Native|onADOpened");
			AdManager.getInstance().reportResult(config.getProvider(), AdType.nativeAd, "onADExposure");
			// With AQuery's image(url, memCache, fileCache), the memory cache is skipped and the
			// file cache is used.
			query.id(ResourceHelper.getId(context, "tj_native_img_logo")).image(adData.getIconUrl(), false, true);
			query.id(ResourceHelper.getId(context, "tj_native_img_poster")).image(adData.getImgUrl(), false, true);
			query.id(ResourceHelper.getId(context, "tj_native_text_title")).text(adData.getTitle());
			query.id(ResourceHelper.getId(context, "tj_native_text_desc")).text(adData.getDesc());
			query.id(ResourceHelper.getId(context, "tj_native_btn_download")).text(getButtonText());
			// The impression is reported to the SDK with the container as the exposed view, after
			// the callback and exposure result above have already been sent.
			adData.onExposured(container);

			// A new click listener is set on every show and replaces the old one; each click
			// reports on whatever adData holds at that moment.
			query.id(ResourceHelper.getId(context, "tj_native_btn_download")).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Logger.log(this, "点击下载按键");
					adData.onClicked(view);
					AdManager.getInstance().sendCallback("Native|onADClick");
					AdManager.getInstance().reportResult(config.getProvider(), AdType.nativeAd, "onADClicked");
				}
			});
		} else {
			Logger.logError(this, "原生广告还没有加载好");
		}
	}

	/**
	 * Hides the container, then requests a fresh ad with adCount at once, so the next show can use
	 * new data.
	 */
	public void close() {
		Logger.log(this, "关闭原生广告");
		container.setVisibility(View.GONE);
		load(adCount);
		AdManager.getInstance().sendCallback("Native|onADClosed");
	}

	/**
	 * Chooses the download button label. Non-app ads get the details label, and app ads get one
	 * label per status code, with the progress percent added while downloading if it is above zero
	 * (progress 42 gives 下载中42%). Unlisted codes fall back to the details label, and a null adData
	 * leaves the placeholder dots.
	 */
	private String getButtonText() {
		String text = "……";
		if (adData != null) {
			if (!adData.isAPP()) {
				text = "查看详情";
			} else {
				switch (adData.getAPPStatus()) {
					case 0:
						text = "点击下载";
						break;
					case 1:
						text = "点击启动";
						break;
					case 2:
						text = "点击更新";
						break;
					case 4:
						text = "下载中";
						if (adData.getProgress() > 0) {
							text += adData.getProgress() + "%";
						}
						break;
					case 8:
						text = "下载完成";
						break;
					case 16:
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

	/**
	 * Adds the container straight to the window of the given context as a layer that takes no
	 * focus and is not touch-modal, full width and wrap height at the bottom centre, so touches
	 * outside it reach the app below. The layout is looked up through the context field, which
	 * init sets before calling this; the container starts hidden until show.
	 */
	void createContainer(Context activity) {
		Logger.log(this, "设置原生广告容器");
		container = new RelativeLayout(activity);
		Logger.log(this, "加载原生广告容器:" + container);
		final WindowManager mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams();
		mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mWmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mWmParams.alpha = 1.0f;
		mWmParams.format = PixelFormat.RGBA_8888;
		mWmParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		mWindowManager.addView(container, mWmParams);
		adView = View.inflate(activity, ResourceHelper.getLayout(context, "tj_native"), null);
		Logger.log("GDT_Unity_Native", "加载原生广告容器2:" + adView);
		final RelativeLayout.LayoutParams convertPam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(adView, convertPam);
		container.setVisibility(View.GONE);
		Logger.log(this, "隐藏原生广告容器");
	}

}
