package com.velvolor;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.util.TJLogger;

/**
 * A GDT banner laid over the activity, at the bottom or, per pos or setUp(true), at the top. It is
 * loaded once at init and hidden until show() is called.
 */
public class Banner
{
	BannerView bannerView;
	/**
	 * True after onADReceiv and false after onNoAD. It starts false.
	 */
	protected boolean mIsReady = false;
	Activity mActivity = null;
	private int mPos = 0;
	private FrameLayout.LayoutParams mParams;

	/**
	 * pos 0 puts the banner at the bottom, any other value at the top. match 0 wraps the ad's
	 * width, any other value spans the screen.
	 */
	public void init(Activity activity, String APPID, String BannerPosID, int pos, int match)
	{
		TJLogger.log(this,"初始化Banner,APPID:"+APPID+",BannerPosID: "+BannerPosID);
		mActivity = activity;
		mPos = pos;
		bannerView = new BannerView(activity, ADSize.BANNER, APPID, BannerPosID);
		bannerView.setADListener(bannerADListener);
		mParams = new FrameLayout.LayoutParams(
				match == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mActivity.addContentView(bannerView, mParams);
		// Applies pos first, then hides the banner before loading so the ad stays unseen until
		// show().
		setUp(false);
		bannerView.setVisibility(View.GONE);
		bannerView.loadAD();
	}

	public boolean isReady()
	{
		TJLogger.log(this,"Banner是否加载好：" + mIsReady);
		return mIsReady;
	}

	/**
	 * true floats the banner at the top; false puts it back where pos placed it.
	 */
	public void setUp(boolean up)
	{
		// For example, pos 0 with up false puts the banner at bottom centre. With any other pos,
		// up has no effect and the banner is always at the top.
		mParams.gravity = Gravity.CENTER_HORIZONTAL
				| ((up || mPos != 0) ? Gravity.TOP : Gravity.BOTTOM);
		bannerView.setLayoutParams(mParams);
	}

	public void show()
	{
		TJLogger.log(this,"展示Banner");
		bannerView.setVisibility(View.VISIBLE);
	}

	public void close()
	{
		TJLogger.log(this,"关闭Banner");
		bannerView.setVisibility(View.GONE);
	}

	/**
	 * Unity receives "Banner|event", plus "|code" on onNoAD.
	 */
	AbstractBannerADListener bannerADListener = new AbstractBannerADListener()
	{
		@Override
		public void onNoAD(int code)
		{
			TJLogger.logError(this,"加载Banner错误，错误码:" + code);
			Main.UnitySendMessage("Banner|onNoAD|" + code);
			// Cleared so that isReady reports false while the retry is pending.
			mIsReady = false;
			// Retries the load 3000 ms after every failure, as Insert does.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					bannerView.loadAD();
				}
			}, 3000);
		}

		@Override
		public void onADReceiv()
		{
			TJLogger.log(this,"接收到Banner");
			Main.UnitySendMessage("Banner|onADReceive");
			mIsReady = true;
		}

		@Override
		public void onADExposure()
		{
			Main.UnitySendMessage("Banner|onADExposure");
		}

		@Override
		public void onADClicked()
		{
			TJLogger.log(this,"点击Banner");
			Main.UnitySendMessage("Banner|onADClick");
		}

		@Override
		public void onADClosed()
		{
			TJLogger.log(this,"关闭Banner");
			Main.UnitySendMessage("Banner|onADClosed");
		}
	};
}
