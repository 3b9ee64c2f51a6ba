/*
 * Parses the whole ad config JSON into a list of AdConfigBean, one for each "config" entry that
 * BeanParser turns into a bean. Entries that give null are left out. A JSONException at the top
 * level reports a data error and makes the result null.
 */
package com.fenrono.ads.bean;

import com.fenrono.analyse.AdAnalyticsReporter;
import com.util.Debug;
import com.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json文件，获取广告配置信息
 */
public class ConfigParser {
    /** 单例模式 */
    private static volatile ConfigParser instance = null;
    /** 解析开关 */
    private static boolean initialized = false;
    
    /**
     * 单例模式实例化
     */
    public static synchronized ConfigParser getInstance() {
        if (instance == null) {
            instance = new ConfigParser();
        }
        return instance;
    }

    /**
     * 解析json文件，获取广告配置信息
     */
    public ArrayList<AdConfigBean> parseConfig(String json) {
        Logger.log(this, "开始解析配置数据");
        ArrayList<AdConfigBean> beansArray = new ArrayList<AdConfigBean>();
        try {
            JSONObject jsobj = new JSONObject(json);
            //遍历config
            JSONArray jsonArray = jsobj.getJSONArray("config");
            for (int i = 0; i < jsonArray.length(); i++) {
                AdConfigBean baseBean = BeanParser.getInstance().parseBean(jsonArray.getJSONObject(i));
                if (baseBean != null) {
                    beansArray.add(baseBean);
                }
            }
            String result = "";
            for (AdConfigBean bb:beansArray) {
                // Each bean's toString also logs that bean, so every bean is logged once on its
                // own and again in the summary.
                result += bb.toString() + "\n";
            }
            Logger.log(this,"解析数据成功:"+result);
        } catch (JSONException e) {
            Logger.log(this, "解析数据失败:"+e.getMessage());
            Debug.log("decodeDataError, code:2003");
            AdAnalyticsReporter.getInstance().reportEvent("DataError", "2003");
            initialized = false;
            e.printStackTrace();
            // Callers must tell this null apart from an empty list, which means the JSON parsed
            // but no entry produced a bean.
            return null;
        }
        return beansArray;
    }
}
