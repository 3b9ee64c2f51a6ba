/*
 * Holds the app-wide list of ad channels built from config beans and routes each banner,
 * interstitial, native, rewarded, splash and awake request to one of them. initAds builds the list
 * and calls initAllAds, which inits every channel, sets the static initialized flag, starts the
 * awake timer and prunes splash keys. The show, close, load and readiness calls first pass
 * checkState, so none of them act before that. Show calls pick one channel by weighted random
 * draw, while load and readiness calls walk all enabled channels with a positive rate.
 */
package com.fenrono.ads.base;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenrono.Manager;
import com.fenrono.UnityBridge;
import com.fenrono.ads.bean.AdConfigBean;
import com.fenrono.ads.channel.bd.BaiduAd;
import com.fenrono.ads.channel.ds.DtseaAd;
import com.fenrono.ads.channel.gdt.GdtChannel;
import com.fenrono.ads.channel.lm.LanmeiAd;
import com.fenrono.ads.channel.vg.VungleAd;
import com.fenrono.analyse.AdAnalyticsReporter;
import com.fenrono.analyse.AnalyticsManager;
import com.util.AdConstants.AdType;
import com.util.Debug;
import com.util.Logger;
import com.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdManager {
	private static volatile AdManager instance = null;
	private Context context;
	/**
	 * Static and only ever set to true, so after the first successful init a later initAds
	 * rebuilds the list but initAllAds skips running init on the new channels.
	 */
	private static boolean initialized = false;//是否已完成初始化
	private ArrayList<AdChannel> adChannels = new ArrayList<AdChannel>();
	
	/**
	 * Index into adChannels of the channel last asked to show a banner (and below, a native ad),
	 * or -1. initAds resets both because old indexes would point into the cleared list.
	 */
	private int bannerChannel = -1;
	private int nativeChannel = -1;
	
	private boolean bannerUp = false;
	private boolean bannerClose = false;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * Replaces the channel list with one channel per bean whose provider is handled below, and
	 * beans of other providers are dropped. A null list reports 2004 and an empty result reports
	 * 2005. Both return before initAllAds, so the listener's initSuccess is not called.
	 */
	public void initAds(Context context, ArrayList<AdConfigBean> baseBeans){
		Logger.log(this, "开始初始化广告数据");
		this.context = context;
		
		adChannels.clear();
		bannerChannel = -1;
		nativeChannel = -1;
		
		if(baseBeans != null){
			for(AdConfigBean baseBean : baseBeans){
				AdChannel channelBase = null;
				Logger.log(this, baseBean.getProvider().toString());
				switch(baseBean.getProvider()){
				case GDT:	//广点通
					Logger.log(this, "添加GDT广告");
					channelBase = new GdtChannel();
					break;
				case GDT2:	//广点通2
					Logger.log(this, "添加GDT2广告");
					channelBase = new GdtChannel();
					break;
				case Baidu:		//百度
					Logger.log(this, "添加百度广告");
					channelBase = new BaiduAd();
					break;
				case Lanmei:		//蓝莓
					Logger.log(this, "添加蓝莓广告");
					channelBase = new LanmeiAd();
					break;
				case Vungle:		//VG
					Logger.log(this, "添加Vungle广告");
					channelBase = new VungleAd();
					break;
				case Dtsea:		//锁屏
					Logger.log(this, "添加锁屏广告");
					channelBase = new DtseaAd();
					break;
				}
				if(channelBase != null){
					channelBase.setBaseBean(baseBean);
					adChannels.add(channelBase);
				}
			}
			
			if(adChannels.isEmpty() || adChannels.size() == 0){
				Logger.logError(this, "广告列表为空");
				Debug.log("adListIsNull, code:2005");
				AdAnalyticsReporter.getInstance().reportEvent("DataError", "2005");
				return;
			}
			else{
				Logger.log(this, "共添加 " + adChannels.size() + " 家广告");
			}
		}
		else{
			Logger.logError(this, "广告数据列表为空");
			Debug.log("adListNull, code:2004");
			AdAnalyticsReporter.getInstance().reportEvent("DataError", "2004");
			return;
		}

		initAllAds();
	}
	//初始化广告
	public void initAllAds(){//全部加载
		Logger.log(this, "初始化所有广告");
		if(adChannels.size() > 0 && initialized == false){
			for(AdChannel adChannel : adChannels){
				adChannel.init(context);
			}
			
			// Set before openAwakeAd and resetSplashKeys because both go through checkState, which
			// returns false until this flag is true.
			initialized = true;
			Logger.log(this, "完成所有广告初始化");
			
			// 应用启动就开启唤醒广告
			openAwakeAd();
			resetSplashKeys();
		}
		//回调初始化成功
        Manager.getManagerListener().initSuccess();
	}
	
	/**
	 * Keeps the stored GDT app and splash keys if any channel has splash enabled with a rate above
	 * zero, and otherwise overwrites both with the literal string "null".
	 */
	@SuppressLint("WorldWriteableFiles")
	void resetSplashKeys(){
		if(checkState() == false) return;
		
		//如果广告池中有开屏广告,保留开屏广告ID
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(AdType.splash)){
				if(adChannels.get(i).getBaseBean().getAdRate(AdType.splash) > 0)
					return;
			}
		}
		//否则移去开屏广告ID
		SharedPrefs.getInstance().setString("GdtAppKey", "null");
		SharedPrefs.getInstance().setString("GdtSplashKey", "null");
		
	}
	
	/**
	 * True only when init has finished and the list is non-empty. The hasChannels branch logs but
	 * leaves isReady true.
	 */
	boolean checkState(){
		boolean isReady = initialized;
		if(isReady == false){
        	Logger.logError(this, this.getClass().getName() + "未完成初始化");
		}
		else if(adChannels.size() == 0){
			Logger.logError(this, "广告平台列表为空");
        	isReady = false;
		}
		else if(hasChannels() == false){
        	Logger.logError(this, "广告平台全部关闭状态");
	    }
		return isReady;
	}
	boolean hasChannels(){
		boolean res = false;
		int i = 0;
		while(true){
			if(i < adChannels.size()){
				res = true;
				break;
			}
			else if(i >= adChannels.size()){
				res = false;
				break;
			}
			i++;
		}
		return res;
	}
	
	/**
	 * Maps a selection state to an event tagged with the ad type's ordinal: -3 means no channel is
	 * enabled for the type, -2 means channels are enabled but none has a positive rate, and -1
	 * means channels are rated but none is ready. Any other state, such as 0, reports nothing.
	 */
	void reportChoiceError(AdType type, int state){
		if(state == -3){
			Logger.logError(this, "广告关闭状态");
			AnalyticsManager.getInstance().reportEvent("AdChoiceError", type.ordinal() + "|" + "3003");
		}else if(state == -2){
			Logger.logError(this, "广告未分配比例");
			AnalyticsManager.getInstance().reportEvent("AdChoiceError", type.ordinal() + "|" + "3002");
		}else if(state == -1){
			Logger.logError(this, "广告没有准备好");
			AnalyticsManager.getInstance().reportEvent("AdChoiceError", type.ordinal() + "|" + "3001");
		}
	}

	/**
	 * 设置Banner是否上移
	 */
	public final void setBannerUp(boolean isUp) {
		// The flag is stored and pushed to the channels in the list now. Channels created by a
		// later initAds are not given it.
		bannerUp = isUp;
		for(int i = 0; i < adChannels.size(); i++){
			adChannels.get(i).setBannerUp(bannerUp);
		}
	}

	public final boolean isBannerUp() {
		return bannerUp;
	}
	public final void setBannerClose(boolean isShow) {
		bannerClose = isShow;
		for(int i = 0; i < adChannels.size(); i++){
			adChannels.get(i).setBannerClose(bannerClose);
		}
	}
	public final boolean isBannerClose(){
		return bannerClose;
	}

	//展示Banner广告
	public void showBanner(){
		if(checkState() == false) return;
		
		Logger.log(this, "展示横幅");
		int choice = chooseChannel(AdType.banner);
		
		if(choice != -1){
			
			// The previous channel is closed only when the draw picks a different one. Re-showing
			// on the same channel leaves its banner to that channel's showBanner.
			if(bannerChannel != -1 && choice != bannerChannel){
				adChannels.get(bannerChannel).closeBanner();
			}
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			adChannels.get(choice).showBanner();
			bannerChannel = choice;
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}
	//关闭Banner广告
	public void closeBanner(){
		if(checkState() == false) return;
		
		Logger.log(this, "关闭横幅");
		// bannerChannel is left set, so a later showBanner that picks another channel closes this
		// one again.
		if(bannerChannel != -1){
			adChannels.get(bannerChannel).closeBanner();
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}

	//加载插屏广告
	public void loadInsert(){
		if(checkState() == false) return;
		
		Logger.log(this, "加载插屏");
		// Every enabled, rated channel is loaded, not just one. state is overwritten by each
		// enabled channel, so it reflects the last one: with A enabled at rate 1 and B enabled at
		// rate 0, A is loaded yet -2 is reported.
		int state = -3;
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(AdType.insert)){
				state = -2;
				if(adChannels.get(i).getBaseBean().getAdRate(AdType.insert) > 0){
					state = -1;
					adChannels.get(i).loadInsert();
				}
			}
		}
		reportChoiceError(AdType.insert, state);
	}
	//插屏是否准备完成
	public boolean isInsertReady(){
		if(checkState() == false) return false;
		
		// Returns true at the first enabled, rated channel that reports ready. The error is
		// reported only when none does.
		int state = -3;
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(AdType.insert)){
				state = -2;
				if(adChannels.get(i).getBaseBean().getAdRate(AdType.insert) > 0){
					state = -1;
					if(adChannels.get(i).isInsertReady()){
						return true;
					}
				}
			}
		}
		reportChoiceError(AdType.insert, state);
		return false;
	}
	//展示插屏广告
	public void showInsert(){
		if(checkState() == false) return;
		
		// For insert, chooseChannel already drops channels whose isInsertReady was false during
		// the draw.
		int choice = chooseChannel(AdType.insert);
		
		if(choice != -1){
			Logger.log(this, "展示插屏");
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			adChannels.get(choice).showInsert();
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}

	//加载原生广告
	public void loadNative() {
		if(checkState() == false) return;
		
		Logger.log(this, "加载原生");
		int state = -3;
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(AdType.nativeAd)){
				state = -2;
				if(adChannels.get(i).getBaseBean().getAdRate(AdType.nativeAd) > 0){
					state = -1;
					adChannels.get(i).loadNative();
				}
			}
		}
		reportChoiceError(AdType.nativeAd, state);
	}
	//原生是否准备完成
	public boolean isNativeReady(){
		if(checkState() == false) return false;
		
		int state = -3;
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(AdType.nativeAd)){
				state = -2;
				if(adChannels.get(i).getBaseBean().getAdRate(AdType.nativeAd) > 0){
					state = -1;
					if(adChannels.get(i).isNativeReady()){
						return true;
					}
				}
			}
		}
		reportChoiceError(AdType.nativeAd, state);
		return false;
	}
	//展示原生广告
	public void showNative() {
		if(checkState() == false) return;
		int choice = chooseChannel(AdType.nativeAd);
		
		if(choice != -1){
			Logger.log(this, "展示原生");
			// Unlike the banner path, the previous native channel is closed even when the draw
			// picks the same one again.
			if(nativeChannel != -1){
				adChannels.get(nativeChannel).closeNative();
			}
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			adChannels.get(choice).showNative();
			nativeChannel = choice;
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}
	//关闭原生广告
	public void closeNative() {
		if(checkState() == false) return;
		
		Logger.log(this, "关闭原生");
		if(nativeChannel != -1){
			adChannels.get(nativeChannel).closeNative();
			nativeChannel = -1;
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}

	//激励视频是否准备完成
	public boolean isIncentReady(){
		if(checkState() == false) return false;
		
		int state = -3;
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(AdType.incent)){
				state = -2;
				if(adChannels.get(i).getBaseBean().getAdRate(AdType.incent) > 0){
					state = -1;
					if(adChannels.get(i).isIncentReady()){
						return true;
					}
				}
			}
		}
		reportChoiceError(AdType.incent, state);
		return false;
	}
	//展示激励视频
	public void showIncent(){
		if(checkState() == false) return;
		
		// As with insert, only channels whose isIncentReady is true at draw time can be picked.
		int choice = chooseChannel(AdType.incent);
		
		if(choice != -1){
			Logger.log(this, "展示激励视频");
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			adChannels.get(choice).showIncent();
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}

	//展示开屏
	public void showSplash(){
		if(checkState() == false) return;
		// Readiness is not checked in the draw for splash, so any enabled channel with a positive
		// gameSplash rate can be picked.
		int choice = chooseChannel(AdType.gameSplash);
		
		if(choice != -1){
			Logger.log(this, "展示开屏");
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			adChannels.get(choice).showSplash();
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}
	
	//开启后台唤醒广告
	private void openAwakeAd(){
		if(checkState() == false) return;
		// This draw only picks whose getAwakeTime sets the timer interval. showAwakeSplash draws
		// again later, so the showing channel can differ.
		int choice = chooseChannel(AdType.awake);
		
		if(choice != -1){
			Logger.log(this, "开启唤醒广告");
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			AwakeTimer.getInstance().start(context, adChannels.get(choice).getBaseBean().getAwakeTime());
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}
	
	//展示后台唤醒广告
	public void showAwakeSplash(){
		if(checkState() == false) return;
		int choice = chooseChannel(AdType.awake);
		
		if(choice != -1){
			Logger.log(this, "展示开屏");
			Logger.log(this, "广告平台：" + adChannels.get(choice).getBaseBean().getProvider().toString());
			adChannels.get(choice).showAwakeSplash();
		}else{
			Logger.logError(this, "广告关闭状态");
		}
	}
	
	//抽奖轮盘
	private int chooseChannel(AdType type){
		// Weighted draw. Each candidate stores its running rate total under its index as a string,
		// and a random value in [0, total) selects the first key visited whose total exceeds it.
		// With rates 2 and 3 the map is {"0":2,"1":5}; a draw of 3.1 fails 2 and passes 5,
		// returning index 1.
		int value = -1;
		float totalRate = 0;
		int state = -3;
		Map<String, Float> ranMap = new HashMap<String, Float>();
		
		for(int i = 0; i < adChannels.size(); i++){
			if(adChannels.get(i).getBaseBean().isAdEnabled(type)){
				state = -2;
				if(adChannels.get(i).getBaseBean().getAdRate(type) > 0){
					state = -1;
					// Insert and incent channels that are not ready are skipped but leave state at
					// -1, so an empty draw reports them as not ready.
					if((type == AdType.insert && adChannels.get(i).isInsertReady() == false) ||
							(type == AdType.incent && adChannels.get(i).isIncentReady() == false))
					{
						continue;
					}
					state = 0;
					totalRate += adChannels.get(i).getBaseBean().getAdRate(type);
					ranMap.put(String.valueOf(i), totalRate);
				}
			}
		}
		
		// With no candidates totalRate is 0, so ran is 0. The map is empty and the method falls
		// through to -1.
		float ran = (float)(Math.random() * totalRate);
		for(String key:ranMap.keySet()){
			if(ranMap.get(key) > ran){
				value = Integer.valueOf(key);
				return value;
			}
		}
		
		reportChoiceError(type, state);
		return value;
	}

	//广告结果回调
	public void sendCallback(String result) {
		// Unity builds get the result through UnityBridge. Otherwise it goes to the listener if
		// one is set, and is dropped when none is.
		if (Manager.isUnityEngine()){
            UnityBridge.sendMessage(result);
		}
		else{
            if(Manager.getManagerListener() != null){
                Manager.getManagerListener().adCallBack(result);
            }
		}
	}

	//上报广告状态
	public void reportResult(com.util.AdConstants.AdChannel mediaName, AdType adType, String result){
		AnalyticsManager.getInstance().reportAdEvent(mediaName, adType, result);
	}
	
}
