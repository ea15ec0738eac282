/*
 * Holds app configuration as one JSON object, loaded from preferences when the singleton is first
 * built, then replaced and saved by update. Most getters go through getValue. It orders a key's
 * candidate entries by priority and returns the first one whose version rule and channel list fit
 * the running app, as reported by DownloadApplication. The ad getters pick fields from the single
 * adPosId object, and getStr and getBool look in a per-channel object before a "default" one.
 */
package com.selnedor.download;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.utils.PreferenceManager;

import java.util.Collections;
import java.util.Comparator;

/**
 * 需要存储的数据建议存储在JsonObject中。
 */
public class AppConfigManager {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * manager.
     */
    private static volatile AppConfigManager instance;


    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                // The second check, under the lock, stops two threads that both saw null from each
                // building a manager.
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }


    public void update(JSONObject jsonObject) {
        // A null argument keeps the current config. Otherwise the object is replaced whole and
        // saved under the key the constructor reads, so the next process start uses it.
        if (jsonObject != null) {
            configObj = jsonObject;
            PreferenceManager.getInstance().saveString("app_config___", configObj.toJSONString());
        }
    }

    private JSONObject configObj;


    private AppConfigManager() {
        String configStr = PreferenceManager.getInstance().getStringValue("app_config___", "{}");
        configObj = JSONObject.parseObject(configStr);
        // If parsing yields null, an empty object stands in so the getters never dereference null.
        if (configObj == null) {
            configObj = new JSONObject();
        }
    }

    public boolean storeMode() {
        return getValue("storeMode", false);
    }

    public boolean showAd(boolean defaultValue) {
        return getValue("showAd", defaultValue);
    }

    public String getTestDevices() {
        return getValue("testDevices", "");
    }

    /**
     * key对应的配置按priority从高到低排序，返回第一个版本号和渠道都匹配的value，
     * 都不匹配时返回defaultValue。
     */
    public <T> T getValue(String key, T defaultValue) {
        JSONArray configs = configObj.getJSONArray(key);
        // A missing key or an empty array returns defaultValue at once.
        if (configs == null || configs.isEmpty()) {
            return defaultValue;
        }
        // Higher priority sorts first: for priorities 5 and 1 the comparator gives 1 - 5 = -4, so
        // the entry with 5 is tried first. A missing priority counts as 0.
        Collections.sort(configs, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                JSONObject obj1 = (JSONObject) o1;
                JSONObject obj2 = (JSONObject) o2;
                return obj2.getIntValue("priority") - obj1.getIntValue("priority");
            }
        });
        // Needs DownloadApplication.onCreate to have run, since that sets the instance used here.
        String channel = DownloadApplication.getInstance().channel();
        int verisonCode = DownloadApplication.getInstance().verisonCode();
        for (int i = 0; i < configs.size(); i++) {
            JSONObject itemConfig = configs.getJSONObject(i);
            String version = itemConfig.getString("version");
            JSONArray channels = itemConfig.getJSONArray("channel");
            Object val = itemConfig.get("value");
            if (checkVersion(version, verisonCode) && checkChannel(channels, channel)) {
                // A matching entry without a value field yields null, not defaultValue.
                return (T) val;
            }
        }
        return defaultValue;
    }

    public JSONArray getWebSiteList() {
        return getValue("webSiteList", new JSONArray());
    }

    /**
     * JsonArray为空认为是全渠道。
     */
    private boolean checkChannel(JSONArray channels, String channel) {
        if (channels == null || channels.isEmpty()) {
            return true;
        } else {
            // Otherwise the channel must equal one of the listed strings exactly.
            return channels.contains(channel);
        }
    }

    private boolean checkVersion(String version, int verisonCode) {
        if (TextUtils.isEmpty(version)) {
            //version为空认为是全部。
            return true;
        }
        // ">=" and "<=" are tested before ">" and "<", or ">=120" would reach the ">" branch and
        // parseInt("=120") would throw. Example: ">=120" with version code 130 parses 120, and 130
        // >= 120 gives true.
        if (version.startsWith("=")) {
            return verisonCode == Integer.parseInt(version.substring(1));
        } else if (version.startsWith(">=")) {
            return verisonCode >= Integer.parseInt(version.substring(2));
        } else if (version.startsWith("<=")) {
            return verisonCode <= Integer.parseInt(version.substring(2));
        } else if (version.startsWith(">")) {
            return verisonCode > Integer.parseInt(version.substring(1));
        } else if (version.startsWith("<")) {
            return verisonCode < Integer.parseInt(version.substring(1));
        } else {
            // A rule without a known operator, such as a bare "120", never matches.
            return false;
        }
    }


    private String getStr(String key, String dft) {
        String channel = DownloadApplication.getInstance().channel();
        JSONObject channelObj = configObj.getJSONObject(channel);
        if (channelObj != null && channelObj.containsKey(key)) {
            String ret = channelObj.getString(key);
            // An existing but empty channel value returns dft without trying the "default" object.
            return TextUtils.isEmpty(ret) ? dft : ret;
        } else {
            JSONObject defaultObj = configObj.getJSONObject("default");
            if (defaultObj != null) {
                String ret = defaultObj.getString(key);
                return TextUtils.isEmpty(ret) ? dft : ret;
            }
            return dft;
        }
    }


    public boolean getBool(String key, boolean dft) {
        String channel = DownloadApplication.getInstance().channel();
        JSONObject channelObj = configObj.getJSONObject(channel);
        // Unlike getStr, a present channel key wins even when its value is false.
        if (channelObj != null && channelObj.containsKey(key)) {
            return channelObj.getBooleanValue(key);
        } else {
            JSONObject defaultObj = configObj.getJSONObject("default");
            if (defaultObj != null && defaultObj.containsKey(key)) {
                return defaultObj.getBooleanValue(key);
            }
            return dft;
        }
    }


    public boolean isGoogleChannel() {
        return DownloadApplication.getInstance().verisonName().contains("google");
    }

    public boolean isGoogleStore() {
        return getValue("googleStore", false);
    }

    public int engineVersion() {
        return getValue("engineVersion", 0);
    }


    public String SplashAppID() {
        // Each ad getter rereads adPosId through getValue and falls back to the given value when
        // that object or its field is absent.
        return getValueFromJsonObj(getValue("adPosId", null), "SplashAppID", "YOUR_AD_APP_ID");
    }

    public String SplashPosID() {
        return getValueFromJsonObj(getValue("adPosId", null), "SplashPosID", "YOUR_SPLASH_POS_ID");
    }

    public String InterteristalLittleAPPID() {
        return getValueFromJsonObj(getValue("adPosId", null), "InterteristalLittleAPPID", "YOUR_AD_APP_ID");
    }

    public String InterteristalLittlePosID() {
        return getValueFromJsonObj(getValue("adPosId", null), "InterteristalLittlePosID", "YOUR_INTERSTITIAL_POS_ID");
    }

    public String NativeVideoPosAPPID() {
        return getValueFromJsonObj(getValue("adPosId", null), "NativeVideoPosAPPID", "YOUR_AD_APP_ID");
    }

    public String NativeVideoPosID() {
        return getValueFromJsonObj(getValue("adPosId", null), "NativeVideoPosID", "YOUR_NATIVE_VIDEO_POS_ID");
    }

    public boolean showNativeAd() {
        return getValueFromJsonObj(getValue("adPosId", null), "showNativeAd", false);
    }


    /**
     * A null object, or a missing or null field, gives defaultValue.
     */
    public <T> T getValueFromJsonObj(JSONObject value, String key, T defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            Object result = value.get(key);
            if (result == null) {
                return defaultValue;
            } else {
                return (T) result;
            }
        }
    }
}
