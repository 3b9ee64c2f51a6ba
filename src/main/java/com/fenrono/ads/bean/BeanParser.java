/*
 * Turns one provider entry of the ad config JSON into an AdConfigBean. parseBean reads the entry's
 * "name" as an AdChannel and passes the object to a parser for that provider; GDT and GDT2 share
 * one parser. Each of these parsers copies "formats" and "rates" into parallel lists, then walks
 * the "settings" keys. A key that maps, through the provider's format helper, to a slot listed in
 * formats becomes an ad ID with a rate and an enabled flag, and a few named keys become plain
 * settings. The ReYun branch only stores its AppId in AppKeys.appKey and gives no bean.
 */
package com.fenrono.ads.bean;

import com.fenrono.analyse.AnalyticsConstants.AppKeys;
import com.util.AdConstants.AdChannel;
import com.util.AdConstants.AdType;
import com.util.AdConstants.BaiduConfig.BannerKey;
import com.util.AdConstants.BaiduConfig.BannerType;
import com.util.AdConstants.DtseaConfig.AppKey;
import com.util.AdConstants.DtseaConfig.AppType;
import com.util.AdConstants.GdtConfig.AdKey;
import com.util.AdConstants.GdtConfig.AdSlotType;
import com.util.AdConstants.LanmeiConfig.UserInfoKey;
import com.util.AdConstants.LanmeiConfig.UserType;
import com.util.AdConstants.VungleConfig.RewardKey;
import com.util.AdConstants.VungleConfig.RewardType;
import com.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析广告提供商信息
 */
public class BeanParser {
    /**
     * 单例实例
     */
    private static volatile BeanParser instance = null;

    /**
     * Creates the one shared parser on first use; the method is synchronized so that concurrent
     * first calls still build only one instance.
     */
    public static synchronized BeanParser getInstance() {
        if (instance == null) {
            instance = new BeanParser();
        }
        return instance;
    }

    /**
     * 根据name的值分类解析
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    public AdConfigBean parseBean(JSONObject jsonObject) {
        // Returns null for names that are not AdChannel constants, for ReYun, and when a
        // JSONException occurs before a bean is created.
        AdConfigBean baseBean = null;
        try {
            AdChannel name = AdChannel.valueOf(jsonObject.getString("name"));
            // GDT and GDT2 use the same parser, which tells them apart by reading "name" again
            // when it sets the provider.
            switch (name) {
                //GDT供应商
                case GDT:
                    // A null from the GDT parser, caused by empty formats or a missing array,
                    // passes straight through to the caller.
                    baseBean = parseGdt(jsonObject);
                    break;
                //GDT2供应商
                case GDT2:
                    baseBean = parseGdt(jsonObject);
                    break;
                //Baidu供应商
                case Baidu:
                    baseBean = parseBaidu(jsonObject);
                    break;
                //Lanmei供应商
                case Lanmei:
                    baseBean = parseLanmei(jsonObject);
                    break;
                //Vungle供应商
                case Vungle:
                    baseBean = parseVungle(jsonObject);
                    break;
                //Dtsea供应商
                case Dtsea:
                    baseBean = parseDtsea(jsonObject);
                    break;
                //ReYun供应商
                case ReYun:
                    // Its return value is dropped, so baseBean stays null for ReYun and
                    // ConfigParser keeps no bean for it.
                    parseReYun(jsonObject);
                    break;
                // Any AdChannel without a case here, such as None, also leaves the result null.
                default:

                    break;
            }
        } catch (JSONException | IllegalArgumentException e) {
            Logger.logError(this, "getBean Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * 热云供应商解析
     *
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    private AdConfigBean parseReYun(JSONObject jsonObject) {
        Logger.log(this, "解析热云数据");
        AdConfigBean baseBean = null;
        try {
            // Needs a "settings" object that holds an "AppId"; if either is absent, the
            // JSONException is logged and AppKeys.appKey keeps its earlier value.
            AppKeys.appKey =jsonObject.getJSONObject("settings").getString("AppId");
            Logger.log(this, "完成解析热云数据");
        } catch (JSONException e) {
            Logger.logError(this, "analyzeReYun Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * GDT供应商解析
     *
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    private AdConfigBean parseGdt(JSONObject jsonObject) {
        Logger.log(this, "解析数据");
        AdConfigBean baseBean = null;
        try {
            // formats, rates and settings are all required; if one is missing, the JSONException
            // is thrown before any bean exists, so the method returns null.
            JSONArray formats = jsonObject.getJSONArray("formats");
            JSONArray rates = jsonObject.getJSONArray("rates");
            JSONObject settings = jsonObject.getJSONObject("settings");
            // formats and rates are read as parallel lists: the rate at index i belongs to the
            // format at index i.
            ArrayList<String> formatArr = new ArrayList<String>();
            ArrayList<String> ratesArr = new ArrayList<String>();
            for (int i = 0; i < formats.length(); i++) {
                formatArr.add(formats.getString(i));
            }
            for (int i = 0; i < rates.length(); i++) {
                ratesArr.add(rates.getString(i));
            }

            // An empty formats array gives no bean at all, even if settings carries an app ID.
            if (formats.length() > 0) {
                baseBean = new AdConfigBean();
                // The provider is set before any setter below because setAdId and setSetting copy
                // GDT values into SharedPrefs only once the provider is GDT or GDT2.
                baseBean.setProvider(AdChannel.valueOf(jsonObject.getString("name")));
                // keys() walks settings in whatever order the JSON object gives. Each key fills
                // its own entry, so the order does not change the result.
                Iterator<?> settingsKey = settings.keys();
                while (settingsKey.hasNext()) {
                    String settingKeyStr = settingsKey.next().toString();
                    AdKey mediaSetting;
                    // A key that is not the name of an AdKey constant is logged and skipped, so it
                    // does not fail the whole entry.
                    try {
                        mediaSetting = AdKey.valueOf(settingKeyStr);
                    } catch (Exception e) {
                        Logger.log(this,"解析数据: "+settingKeyStr+" 错误");
                        continue;
                    }
                    AdSlotType mediaFormat = toGdtFormat(settingKeyStr);
                    // The ad-slot branch is checked first: a key counts as an ad ID only when its
                    // slot's string appears in formats. A key whose slot string is not listed
                    // falls through to the named-setting checks below.
                    if (formatArr.contains(String.valueOf(mediaFormat))) {
                        // adType comes from the slot, so each listed slot fills its own entry in
                        // the bean's ID, rate and enabled maps.
                        AdType adType = toAdType(mediaFormat);
                        // Example: formats lists the splash slot and then the banner slot, and
                        // rates is ["30", "70"]. The AdBannerID key maps to the banner slot,
                        // indexOf gives 1, and the banner rate becomes 70.
                        baseBean.setAdRate(adType, Integer.valueOf(ratesArr.get(formatArr.indexOf(mediaFormat.toString()))));
                        // setAdId gets the raw settings string; for a GDT splash slot, it also
                        // saves the string under GdtSplashKey.
                        baseBean.setAdId(adType, settings.getString(settingKeyStr));
                        // Only slots found in formats are marked enabled; an unlisted slot stays
                        // unset, and isAdEnabled reads it as false.
                        baseBean.setAdEnabled(adType, true);
                    } else if (mediaSetting == AdKey.MediaAppID) {
                        // Stored under the constant's string form, so
                        // getSetting(AdKey.MediaAppID.toString()) reads it back.
                        baseBean.setSetting(mediaSetting.toString(), settings.getString(settingKeyStr));
                    }else if (mediaSetting==AdKey.AdWakeTime){
                        // The AdWakeTime value is read with getInt; if that fails, the
                        // JSONException is caught below.
                        baseBean.setAwakeTime(settings.getInt(settingKeyStr));
                    }
                }
            }
            Logger.log(this, "完成解析数据");
        } catch (JSONException e) {
            Logger.logError(this, "analyzeGDT Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * 格式化GDT供应商AdType
     */
    AdSlotType toGdtFormat(String settingkey) {
        // Maps a settings key name to the GDT slot it configures; any other key, MediaAppID and
        // AdWakeTime included, gives none.
        return settingkey.equals(String.valueOf(AdKey.AdSplashID))? AdSlotType.splash
                :settingkey.equals(String.valueOf(AdKey.AdBannerID))? AdSlotType.banners
                :settingkey.equals(String.valueOf(AdKey.AdInterstitialID))? AdSlotType.staticInterstitial
                :settingkey.equals(String.valueOf(AdKey.AdNativeID))? AdSlotType.nativeAd
                :settingkey.equals(String.valueOf(AdKey.AdGameSplashID))? AdSlotType.gameSplash
                :settingkey.equals(String.valueOf(AdKey.AdWakeID))? AdSlotType.wakeAd
                : AdSlotType.none;
    }

    /**
     * 根据不同的AdSlotType 返回核心的AdType
     */
    AdType toAdType(AdSlotType mediaFormats) {
        // Converts a GDT slot to the shared AdType; for example, staticInterstitial becomes
        // insert, wakeAd becomes awake, and none stays none.
        return mediaFormats == AdSlotType.splash? AdType.splash
                :mediaFormats == AdSlotType.banners? AdType.banner
                :mediaFormats == AdSlotType.staticInterstitial? AdType.insert
                : mediaFormats==AdSlotType.gameSplash?AdType.gameSplash
                : mediaFormats==AdSlotType.wakeAd?   AdType.awake
                : mediaFormats==AdSlotType.nativeAd?   AdType.nativeAd
                : AdType.none;
    }

    /**
     * Baidu供应商解析
     *
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    private AdConfigBean parseBaidu(JSONObject jsonObject) {
        Logger.log(this, "解析数据");
        AdConfigBean baseBean = null;
        try {
            JSONArray formats = jsonObject.getJSONArray("formats");
            JSONArray rates = jsonObject.getJSONArray("rates");
            JSONObject settings = jsonObject.getJSONObject("settings");
            ArrayList<String> formatArr = new ArrayList<String>();
            ArrayList<String> ratesArr = new ArrayList<String>();
            for (int i = 0; i < formats.length(); i++) {
                formatArr.add(formats.getString(i));
            }
            for (int i = 0; i < rates.length(); i++) {
                ratesArr.add(rates.getString(i));
            }

            if (formats.length() > 0) {
                baseBean = new AdConfigBean();
                baseBean.setProvider(AdChannel.valueOf(jsonObject.getString("name")));
                Iterator<?> settingsKey = settings.keys();
                // Same flow as parseGdt, but keys are checked against BannerKey: only BannerId
                // becomes an ad, of the banner type, and only AppId is kept as a setting. There is
                // no wake-time key.
                while (settingsKey.hasNext()) {
                    String settingKeyStr = settingsKey.next().toString();
                    BannerKey mediaSetting;
                    try {
                        mediaSetting = BannerKey.valueOf(settingKeyStr);
                    } catch (Exception e) {
                        Logger.log(this,"解析数据: "+settingKeyStr+" 错误");
                        continue;
                    }
                    BannerType mediaFormat = toBaiduFormat(settingKeyStr);
                    if (formatArr.contains(mediaFormat.toString())) {
                        AdType adType = toAdType(mediaFormat);
                        baseBean.setAdRate(adType, Integer.valueOf(ratesArr.get(formatArr.indexOf(mediaFormat.toString()))));
                        baseBean.setAdId(adType, settings.getString(settingKeyStr));
                        baseBean.setAdEnabled(adType, true);
                    } else if (mediaSetting == BannerKey.AppId) {
                        // Only AppId is kept; any other BannerKey name without a slot is dropped.
                        baseBean.setSetting(mediaSetting.toString(), settings.getString(settingKeyStr));
                    }
                }
            }
            Logger.log(this, "完成解析数据");
        } catch (JSONException e) {
            Logger.logError(this, "analyzeBaidu Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * 格式化Baidu供应商AdType
     */
    BannerType toBaiduFormat(String settingkey) {
        // Only BannerId maps to a slot; every other Baidu key, AppId included, gives none.
        return settingkey.equals(String.valueOf(BannerKey.BannerId))? BannerType.banners
                :BannerType.none;
    }

    /**
     * 根据不同的BannerType 返回核心的AdType
     */
    AdType toAdType(BannerType mediaFormats) {
        return mediaFormats == BannerType.banners? AdType.banner
                :AdType.none;
    }

    /**
     * LanMei供应商解析
     *
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    private AdConfigBean parseLanmei(JSONObject jsonObject) {
        Logger.log(this, "解析数据");
        AdConfigBean baseBean = null;
        try {
            JSONArray formats = jsonObject.getJSONArray("formats");
            JSONArray rates = jsonObject.getJSONArray("rates");
            JSONObject settings = jsonObject.getJSONObject("settings");
            ArrayList<String> formatArr = new ArrayList<String>();
            ArrayList<String> ratesArr = new ArrayList<String>();
            for (int i = 0; i < formats.length(); i++) {
                formatArr.add(formats.getString(i));
            }
            for (int i = 0; i < rates.length(); i++) {
                ratesArr.add(rates.getString(i));
            }

            if (formats.length() > 0) {
                baseBean = new AdConfigBean();
                baseBean.setProvider(AdChannel.valueOf(jsonObject.getString("name")));
                Iterator<?> settingsKey = settings.keys();
                // Same flow as parseGdt with UserInfoKey names: UserKey becomes a rewarded-video
                // ID stored as AdType.incent, and AppChannel is kept as a setting.
                while (settingsKey.hasNext()) {
                    String settingKeyStr = settingsKey.next().toString();
                    UserInfoKey mediaSetting;
                    try {
                        mediaSetting = UserInfoKey.valueOf(settingKeyStr);
                    } catch (Exception e) {
                        Logger.log(this,"解析数据: "+settingKeyStr+" 错误");
                        continue;
                    }
                    UserType mediaFormat = toLanmeiFormat(settingKeyStr);
                    if (formatArr.contains(mediaFormat.toString())) {
                        AdType adType = toAdType(mediaFormat);
                        baseBean.setAdRate(adType, Integer.valueOf(ratesArr.get(formatArr.indexOf(mediaFormat.toString()))));
                        baseBean.setAdId(adType, settings.getString(settingKeyStr));
                        baseBean.setAdEnabled(adType, true);
                    } else if (mediaSetting == UserInfoKey.AppChannel) {
                        // AppChannel is the only Lanmei setting kept; any other UserInfoKey name
                        // that is not UserKey is dropped.
                        baseBean.setSetting(mediaSetting.toString(), settings.getString(settingKeyStr));
                    }
                }
            }
            Logger.log(this, "完成解析数据");
        } catch (JSONException e) {
            Logger.logError(this, "analyzeLanmei Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * 格式化Lanmei供应商AdType
     */
    UserType toLanmeiFormat(String settingkey) {
        // Only UserKey maps to the rewarded-video slot; any other key gives none.
        return settingkey.equals(String.valueOf(UserInfoKey.UserKey))? UserType.rewardedVideo
                :UserType.none;
    }

    /**
     * 根据不同的UserType 返回核心的AdType
     */
    AdType toAdType(UserType mediaFormats) {
        // Rewarded video maps to incent, the same AdType that the Vungle parser uses.
        return mediaFormats == UserType.rewardedVideo? AdType.incent
                :AdType.none;
    }

    /**
     * Vungle供应商解析
     *
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    private AdConfigBean parseVungle(JSONObject jsonObject) {
        Logger.log(this, "解析数据");
        AdConfigBean baseBean = null;
        try {
            JSONArray formats = jsonObject.getJSONArray("formats");
            JSONArray rates = jsonObject.getJSONArray("rates");
            JSONObject settings = jsonObject.getJSONObject("settings");
            ArrayList<String> formatArr = new ArrayList<String>();
            ArrayList<String> ratesArr = new ArrayList<String>();
            for (int i = 0; i < formats.length(); i++) {
                formatArr.add(formats.getString(i));
            }
            for (int i = 0; i < rates.length(); i++) {
                ratesArr.add(rates.getString(i));
            }

            if (formats.length() > 0) {
                baseBean = new AdConfigBean();
                baseBean.setProvider(AdChannel.valueOf(jsonObject.getString("name")));
                Iterator<?> settingsKey = settings.keys();
                // Same flow as parseGdt with RewardKey names: PlaceId becomes the incent ad ID,
                // and AppId is kept as a setting.
                while (settingsKey.hasNext()) {
                    String settingKeyStr = settingsKey.next().toString();
                    RewardKey mediaSetting;
                    try {
                        mediaSetting = RewardKey.valueOf(settingKeyStr);
                    } catch (Exception e) {
                        Logger.log(this,"解析数据: "+settingKeyStr+" 错误");
                        continue;
                    }
                    RewardType mediaFormat = toVungleFormat(settingKeyStr);
                    if (formatArr.contains(mediaFormat.toString())) {
                        AdType adType = toAdType(mediaFormat);
                        // Example: formats holds only the rewarded-video slot string and rates is
                        // ["100"], so index 0 gives incent a rate of 100.
                        baseBean.setAdRate(adType, Integer.valueOf(ratesArr.get(formatArr.indexOf(mediaFormat.toString()))));
                        baseBean.setAdId(adType, settings.getString(settingKeyStr));
                        baseBean.setAdEnabled(adType, true);
                    } else if (mediaSetting == RewardKey.AppId) {
                        baseBean.setSetting(mediaSetting.toString(), settings.getString(settingKeyStr));
                    }
                }
            }
            Logger.log(this, "完成解析数据");
        } catch (JSONException e) {
            Logger.logError(this, "analyzeVungle Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * 格式化Vungle供应商AdType
     */
    RewardType toVungleFormat(String settingkey) {
        // Only PlaceId maps to the rewarded-video slot.
        return settingkey.equals(String.valueOf(RewardKey.PlaceId))? RewardType.rewardedVideo
                : RewardType.none;
    }

    /**
     * 根据不同的RewardType 返回核心的AdType
     */
    AdType toAdType(RewardType mediaFormats) {
        return mediaFormats == RewardType.rewardedVideo? AdType.incent
                : AdType.none;
    }

    /**
     * Dtsea供应商解析
     *
     * @param jsonObject
     *      当前广告供应商信息
     * @return
     *      AdConfigBean
     */
    private AdConfigBean parseDtsea(JSONObject jsonObject) {
        Logger.log(this, "解析数据");
        AdConfigBean baseBean = null;
        try {
            JSONArray formats = jsonObject.getJSONArray("formats");
            JSONArray rates = jsonObject.getJSONArray("rates");
            JSONObject settings = jsonObject.getJSONObject("settings");
            ArrayList<String> formatArr = new ArrayList<String>();
            ArrayList<String> ratesArr = new ArrayList<String>();
            for (int i = 0; i < formats.length(); i++) {
                formatArr.add(formats.getString(i));
            }
            for (int i = 0; i < rates.length(); i++) {
                ratesArr.add(rates.getString(i));
            }

            if (formats.length() > 0) {
                baseBean = new AdConfigBean();
                baseBean.setProvider(AdChannel.valueOf(jsonObject.getString("name")));
                Iterator<?> settingsKey = settings.keys();
                // Same loop with AppKey names; the AppId key is stored as a setting.
                while (settingsKey.hasNext()) {
                    String settingKeyStr = settingsKey.next().toString();
                    AppKey mediaSetting;
                    try {
                        mediaSetting = AppKey.valueOf(settingKeyStr);
                    } catch (Exception e) {
                        Logger.log(this,"解析数据: "+settingKeyStr+" 错误");
                        continue;
                    }
                    AppType mediaFormat = toDtseaFormat(settingKeyStr);
                    if (formatArr.contains(mediaFormat.toString())) {
                        AdType adType = toAdType(mediaFormat);
                        baseBean.setAdRate(adType, Integer.valueOf(ratesArr.get(formatArr.indexOf(mediaFormat.toString()))));
                        baseBean.setAdId(adType, settings.getString(settingKeyStr));
                        baseBean.setAdEnabled(adType, true);
                    } else if (mediaSetting == AppKey.AppId) {
                        baseBean.setSetting(mediaSetting.toString(), settings.getString(settingKeyStr));
                    }
                }
            }
            Logger.log(this, "完成解析数据");
        } catch (JSONException e) {
            Logger.logError(this, "analyzeDtsea Json数据解析错误："+e.getMessage());
        }
        return baseBean;
    }

    /**
     * 格式化Dtsea供应商AdType
     */
    AppType toDtseaFormat(String settingkey) {
        return AppType.none;
    }

    /**
     * 根据不同的AppType 返回核心的AdType
     */
    AdType toAdType(AppType mediaFormats) {
        return AdType.none;
    }
}
