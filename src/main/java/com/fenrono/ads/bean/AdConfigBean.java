/*
 * Holds one ad provider's parsed settings: the channel, a wake time, and for each AdType an ID, an
 * enabled flag and a rate, all stored as strings and converted back on read. For GDT and GDT2, the
 * splash ID and the MediaAppID setting are also copied into SharedPrefs, so setProvider must be
 * called before those setters.
 */
package com.fenrono.ads.bean;

import com.util.AdConstants.AdChannel;
import com.util.AdConstants.AdType;
import com.util.AdConstants.GdtConfig.AdKey;
import com.util.Logger;
import com.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置信息Bean
 */
public class AdConfigBean {

    /** 广告供应商 ID */
    private AdChannel provider =  AdChannel.None;
    /** 广告活跃时间 */
    private int awakeTime = 0;
    /** 广告ID 设置 */
    private Map<AdType,String> adIds = new HashMap<AdType, String>();
    /** 广告开启状态 */
    private Map<AdType,String> adEnabled = new HashMap<AdType, String>();
    /** 广告概率*/
    private Map<AdType,String> adRates = new HashMap<AdType, String>();
    /** 其他设置 */
    private Map<String, String> settings = new HashMap<String, String>();

    public final AdChannel getProvider() {
        return provider;
    }

    public final void setProvider(AdChannel providerID) {
        this.provider = providerID;
    }

    public final int getAwakeTime() {
        return awakeTime;
    }
    public final void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }
    /**
     * The SharedPrefs copy under "GdtSplashKey" happens only if the provider is already GDT or
     * GDT2 and a non-null splash ID is given.
     */
    public final void setAdId(AdType adType, String value) {
        adIds.put(adType, value);
        if (provider == AdChannel.GDT||provider==AdChannel.GDT2) {
            if (adType==AdType.splash&&value!=null) {
                SharedPrefs.getInstance().setString("GdtSplashKey", value);
            }
        }
    }
    /**
     * A key that was never set gives ""; a key that was set to null still gives null.
     */
    public final String getSetting(String key) {
        return settings.containsKey(key)?settings.get(key):"";
    }
    /**
     * For GDT or GDT2, a non-null MediaAppID value is also saved under "GdtAppKey".
     */
    public final void setSetting(String key, String value) {
        if (provider == AdChannel.GDT||provider==AdChannel.GDT2) {
            if (key.equals(AdKey.MediaAppID.toString())&&value!=null) {
                SharedPrefs.getInstance().setString("GdtAppKey", value);
            }
        }
        settings.put(key, value);
    }

    public final String getAdId(AdType adType) {
        return adIds.containsKey(adType)?adIds.get(adType):"";
    }
    public final void setAdEnabled(AdType adType, boolean value) {
        adEnabled.put(adType,String.valueOf(value));
    }
    /**
     * A type that was never set reads as false.
     */
    public final boolean isAdEnabled(AdType adType) {
        return adEnabled.containsKey(adType) ? Boolean.valueOf(adEnabled.get(adType)):false;
    }

    public final void setAdRate(AdType adType, int value) {
        adRates.put(adType,String.valueOf(value));
    }
    /**
     * A type that was never set reads as 0; for example, setAdRate(banner, 70) stores "70" and
     * this returns 70.
     */
    public final int getAdRate(AdType adType) {
        return adRates.containsKey(adType)?Integer.valueOf(adRates.get(adType)):0;
    }

    @Override
    public final String toString() {
        String log = provider.toString()+"\n";
        for (AdType key:adIds.keySet()) {
            log += String.format("%s Key:%s,Status:%s,Value:%s \n", key, getAdId(key), String.valueOf(isAdEnabled(key)),String.valueOf(getAdRate(key)));
        }
        Logger.log(this,log);
        return log;
    }
}
