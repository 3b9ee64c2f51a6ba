package com.velvolor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.util.TJLogger;

import java.util.List;

/**
 * The exit dialog: a GDT native ad in layout gdt_exit, with a button that quits the game.
 */
public class Exit {
	private Activity mActivity = null;
	private Boolean isReceive = false;
	private Dialog exitDialog = null;
	private View exitView = null;
	private String mAppId;
	private String mNativeId;
	private NativeAD nativeAD;
	private NativeADDataRef adItem;
	private int mCount = 1;
	protected AQuery query;

	public void init(Activity activity, String appID, String nativeID) {
		TJLogger.log(this, "初始化退出广告信息：AppID:" + appID + ",nativeID:" + nativeID);
		mActivity = activity;
		mAppId = appID;
		mNativeId = nativeID;
		exitView = View.inflate(activity, R.layout.gdt_exit, null);
		query = new AQuery(exitView);
		// Built once; every show() reuses the same dialog and view.
		exitDialog = new Dialog(activity);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(exitView);
	}

	/**
	 * As Native.load: a count of zero or less keeps the previous count.
	 */
	public void load(int count) {
		// The NativeAD is created on the first load only; later loads reuse it.
		if (nativeAD == null) {
			nativeAD = new NativeAD(mActivity, mAppId, mNativeId, nativeListener);
		}
		// For example, load(3) then load(0) loads 3 ads again.
		if (count > 0)
			mCount = count;
		TJLogger.log(this, "加载退出广告: " + mCount + " 条");
		nativeAD.loadAD(mCount);
	}

	public boolean isReady() {
		return isReceive;
	}

	public void show() {
		TJLogger.log(this, "展示退出广告");
		// Call after isReady is true. adItem comes from the last load that returned ads.
		exitDialog.show();
		query.id(R.id.gdt_exit_img_logo).image(adItem.getIconUrl(), false, true);
		query.id(R.id.gdt_exit_img_poster).image(adItem.getImgUrl(), false, true);
		query.id(R.id.gdt_exit_text_title).text(adItem.getTitle());
		query.id(R.id.gdt_exit_text_desc).text(adItem.getDesc());
		// Exposure is recorded on the container after the views are filled.
		adItem.onExposured(exitView.findViewById(R.id.gdt_exitADContainer));
		Main.UnitySendMessage("Exit|onADExposure");
		// The click listeners are set again on every show and replace the earlier ones.
		query.id(R.id.gdt_exit_btn_download).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adItem.onClicked(v);
				Main.UnitySendMessage("Exit|onADClick");
			}
		});
		query.id(R.id.gdt_exit_btn_exit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				Main.UnitySendMessage("Exit|onADClosed");
				// Quitting closes the dialog and finishes the activity that init received.
				mActivity.finish();
			}
		});
	}

	NativeAD.NativeAdListener nativeListener = new NativeAD.NativeAdListener() {
		@Override
		public void onADLoaded(List<NativeADDataRef> ads) {
			if (ads.size() > 0) {
				// Only the first ad is used. isReceive is only ever set to true, never back to
				// false.
				adItem = ads.get(0);
				isReceive = true;
				Main.UnitySendMessage("Exit|onADReceive");
			} else {
				Main.UnitySendMessage("Exit|onNoAD|" + ads);
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef adData) {
		}

		@Override
		public void onADError(NativeADDataRef adData, int code) {
			// Reported to Unity, but isReceive and adItem keep their earlier values.
			Main.UnitySendMessage("Exit|onADError|" + code);
			TJLogger.logError(this, "退出广告加载错误，错误码: " + code);
		}

		@Override
		public void onNoAD(int code) {
			Main.UnitySendMessage("Exit|onNoAD|" + code);
			TJLogger.log(this, "退出广告加载无广告: " + code);
		}
	};
}
