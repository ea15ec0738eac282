/*
 * Reads device and app details once and merges them, along with the cached access token, the
 * device id and the forum key, into request parameter maps. addCommonParams fills the general
 * request parameters. addSignParams builds the signing set, which includes a semicolon-joined
 * device string from buildSignString. The device id is resolved lazily and kept in a shared static
 * field.
 */
package com.mob.bbssdk;

import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.impl.ForumKeySecretManager;
import com.mob.bbssdk.impl.LoggerHolder;
import com.mob.commons.MobProductCollector;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.utils.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
	private static String deviceName;
	private static String packageName;
	private static String appVersion;
	private static String sdkVersion;
	private static String manufacturer;
	private static String model;
	private static String osVersion;
	private static String networkType;
	private static String brand;

	static {
		// Runs once at class load; these fields are never reassigned, so every later call reuses
		// these values.
		DeviceHelper dh = DeviceHelper.getInstance(MobSDK.getContext());
		deviceName = android.os.Build.MODEL;
		sdkVersion = "2.5.0";
		packageName = dh.getPackageName();
		appVersion = dh.getAppVersionName();
		manufacturer = dh.getManufacturer();
		model = dh.getModel();
		osVersion = dh.getOSVersionName();
		networkType = dh.getNetworkTypeForStatic();
		brand = android.os.Build.BRAND;
		getDuid();
	}

	/**
	 * Having no initializer, this field keeps the value that the getDuid call in the static block
	 * above assigned.
	 */
	private static String duid;
    /**
     * 获取当前SDK所在设备的唯一标识
     */
    public static synchronized String getDuid()  {
    	// Checks the memoized field first, then the cache, then the authorizer, and stores a
    	// non-empty result in both. If all three are empty, it logs a warning and returns the
    	// field unchanged.
    	if (!TextUtils.isEmpty(duid)) {
			return duid;
	    }
	    String cacheDuid = BBSSDKCache.getCacheInstance().getCommonsDUID();
        if (!TextUtils.isEmpty(cacheDuid)) {
            duid = cacheDuid;
            return duid;
        }
        cacheDuid = DeviceAuthorizer.authorize(new com.mob.commons.BBSSDK());
        if (!TextUtils.isEmpty(cacheDuid)) {
            BBSSDKCache.getCacheInstance().setCommonsDUID(cacheDuid);
            duid = cacheDuid;
            return duid;
        }
        LoggerHolder.getLogger().w("DUID is invalid!");
    	return duid;
    }

	/**
	 * 添加通用参数
	 *
	 */
	public static HashMap<String, Object> addCommonParams(HashMap<String, Object> param) {
		// Mutates and returns the caller's map, creating one if it is null; each put below
		// overwrites any value the caller gave.
		if(param == null) {
			param = new HashMap<String, Object>();
		}
		
		param.put("deviceName", deviceName);
		param.put("apppkg", packageName);
		param.put("appver", appVersion);
		param.put("sdkver", sdkVersion);
		param.put("plat", 1);
		param.put("factory", manufacturer);
		param.put("model", model);
		param.put("sysver", osVersion);
		param.put("networkType", networkType);
		param.put("brand", brand);
		param.put("token", getAccessToken2());
		param.put("duid", getDuid());
		// Only appkey keeps a caller-supplied value; otherwise the forum key fills it.
		if (!param.containsKey("appkey")) {
			param.put("appkey", ForumKeySecretManager.getForumKey());
		}
		param.put("version", sdkVersion);// 冗余
		param.put("os", "Android");
		return param;
	}

	/**
	 * 用于网络请求头签名中要添加的参数
	 */
	public static HashMap<String, Object> addSignParams(HashMap<String, Object> param) {
		// Unlike addCommonParams, appkey is always overwritten with the forum key here.
		if(param == null) {
			param = new HashMap<String, Object>();
		}
		
		param.put("i", buildSignString());
		param.put("deviceName", deviceName);
		param.put("factory", manufacturer);
		param.put("networkType", networkType);
		param.put("token", getAccessToken2());
		param.put("appkey", ForumKeySecretManager.getForumKey());
		param.put("version", sdkVersion);
		param.put("os", "Android");
		param.put("duid", getDuid());
		param.put("User-Identity", MobProductCollector.getUserIdentity(MobProductCollector.getProducts()));
		return param;
	}

	/**
	 * 拼接设备信息，格式为 key=value;key=value
	 */
	private static String buildSignString() {
		// HashMap iteration order is unspecified, so the order of pairs in the result is not
		// fixed.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("apppkg", packageName);
		map.put("appver", appVersion);
		map.put("brand", brand);
		map.put("duid", getDuid());
		map.put("model", model);
		map.put("plat", 1);
		map.put("sdkver", sdkVersion);
		map.put("sysver", osVersion);

		StringBuffer buffer = new StringBuffer();

		for(Map.Entry<String, Object> entry : map.entrySet()) {
			buffer.append(entry.getKey()+"="+entry.getValue()+";");
		}
		// Drops the trailing separator, e.g. "a=1;b=2;" becomes "a=1;b=2"; the map always holds
		// eight entries, so the buffer is never empty.
		buffer.deleteCharAt(buffer.length() - 1);

		return buffer.toString();
	}

	/**
	 * 获取将要发送到服务器的token，如果无token则为null
	 */
	protected static String getAccessToken2() {
		// Null when no cache instance exists.
		return BBSSDKCache.getCacheInstance() == null ? null : BBSSDKCache.getCacheInstance().getAccessToken();
	}


}
