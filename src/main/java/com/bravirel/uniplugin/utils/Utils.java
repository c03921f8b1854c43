/*
 * Holds the host Application for the rest of the plugin and turns the JSON strings saved under
 * fixed preference keys into BaseConfig and KnightData objects. getBaseConfig also feeds
 * getHttpHeadMap, which refreshes a shared header map from the current config before each request.
 * init must run before anything that touches preferences, because getApp throws otherwise.
 */
package com.bravirel.uniplugin.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravirel.uniplugin.bean.BaseConfig;
import com.bravirel.uniplugin.bean.KnightData;

import java.util.HashMap;

public class Utils {
    private static Application sApplication;
    private static HashMap<String, String> httpHeadMap = new HashMap<>();

    public static void init(final Application app) {
        // A null app leaves any earlier Application in place.
        if (app == null) {
            return;
        }
        Utils.sApplication = app;
    }

    public static Application getApp() {
        if (Utils.sApplication == null) {
            throw new NullPointerException("u should init first");
        }
        return Utils.sApplication;
    }

    public static Context getContext() {
        if (Utils.sApplication == null) {
            throw new NullPointerException("u should init first");
        }
        return Utils.sApplication.getApplicationContext();
    }

    public static BaseConfig getBaseConfig() {
        try {
            String configStr = SPUtils.getInstance().getString("baseConfig", "");
            if (!TextUtils.isEmpty(configStr)) {
                // An empty or missing string, or one that fails to parse, gives null, so callers
                // test for null instead of catching.
                return JSON.parseObject(configStr, BaseConfig.class);
            }
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static KnightData getKnightData() {
        try {
            String configStr = SPUtils.getInstance().getString("knightData", "");
            if (!TextUtils.isEmpty(configStr)) {
                return JSON.parseObject(configStr, KnightData.class);
            }
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same map instance is returned every time and is refreshed only when a config exists, so
     * without a config the headers from the last successful read stay in place.
     */
    public static HashMap<String, String> getHttpHeadMap() {
        BaseConfig baseConfig = Utils.getBaseConfig();
        if (baseConfig != null) {
            httpHeadMap.put("access_token", baseConfig.accessToken);
            httpHeadMap.put("app_key", baseConfig.appKey);
            httpHeadMap.put("platform", "Android-Plugin");
        }
        return httpHeadMap;
    }

}
