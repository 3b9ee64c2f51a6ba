/*
 * Base type for one ad provider. Every ad hook here is an empty no-op and every readiness check
 * returns false, so a subclass overrides only the formats it supports and AdManager can call any
 * format on any channel. AdManager sets the config bean before init.
 */
package com.fenrono.ads.base;

import android.content.Context;

import com.fenrono.ads.bean.AdConfigBean;

public abstract class AdChannel {
	private AdConfigBean baseBean;
	private boolean initialized;
	
	public final AdConfigBean getBaseBean() {
		return baseBean;
	}
	public final void setBaseBean(AdConfigBean baseBean) {
		this.baseBean = baseBean;
	}
	
	public void init(Context context){
		initialized = true;
	}
	
	public boolean isInitialized(){
		return initialized;
	}
	
	public void showBanner(){ }
	public void closeBanner(){}
	public void setBannerUp(boolean isUp){}
	public void setBannerClose(boolean isShow) {}

	public void loadInsert(){}
	public boolean isInsertReady(){
		return false;
	}
	public void showInsert(){}
	
	public boolean isIncentReady(){
		return false;
	}
	public void showIncent(){ }
	
	public void loadNative() {}
	public boolean isNativeReady(){
		return false;
	}
	public void showNative(){}
	public void closeNative(){}

	public void showSplash(){}
	public void showAwakeSplash(){}
}
