/*
 * Base for API classes: holds the request sender, builds parameter maps, and resolves the server
 * base URL once at class load. ApiCallbackAdapter is the shared base for response listeners,
 * routing failures to the wrapped APICallback and taking its identity from that callback.
 */
package com.mob.bbssdk.api.callbacks;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.impl.ApiRequester;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.impl.ResponseListener;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApi implements API {
	/**
	 * Must be set through setDataCallback before getUrl is called, since getUrl uses it directly.
	 */
	protected ApiRequester<Map<String, Object>> dataCallback;


	public void setDataCallback(ApiRequester<Map<String, Object>> dataCallback) {
		this.dataCallback = dataCallback;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	protected void saveAccessToken(String token) {
		BBSSDKCache.getCacheInstance().setAccessToken(token);
	}

	protected HashMap<String, Object> createParams() {
		return new HashMap<String, Object>();
	}

	protected HashMap<String, Object> createHeaders() {
		return new HashMap<String, Object>();
	}

	/**
	 * Skips a null map, key or value, so optional values can be passed without checking them
	 * first.
	 */
	protected void putParam(HashMap<String, Object> params, String k, Object v) {
		if (params == null || k == null || v == null) {
			return;
		}
		params.put(k, v);
	}

	/**
	 * Signals the requester that a request is starting, then returns the same base URL whatever
	 * the requestID.
	 */
	protected String getUrl(int requestID) {
		dataCallback.onStart();
		return baseUrl;
	}

	protected HashMap<String, Object> getExtraParams() {
		return null;
	}

	private static String baseUrl = "http://api.forum.example";

	static {
		// The resource URL replaces the default only when non-empty and starting with http; any
		// failure, such as no context or a missing resource, is swallowed and the default stays.
		try {
			Context ctx = MobSDK.getContext();
			if (ctx != null) {
				String url = ctx.getResources().getString(
					ResHelper.getStringRes(ctx, "BBS_CONFIG_HOSTURL"));
				if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
					baseUrl = url;
				}
			}
		} catch (Throwable t) {
		}
	}

	abstract static class ApiCallbackAdapter implements ResponseListener<Map<String, Object>> {
		private APICallback callback;

		public ApiCallbackAdapter(APICallback callback) {
			this.callback = callback;
		}

		/**
		 * Hash and equality delegate to the wrapped callback, so adapters around the same callback
		 * compare equal; with no callback, object identity is used.
		 */
		@Override
		public int hashCode() {
			if (callback == null) {
				return super.hashCode();
			} else {
				return callback.hashCode();
			}
		}

		@Override
		public boolean equals(Object o) {
			if (callback == null) {
				return super.equals(o);
			} else {
				return callback.equals(((ApiCallbackAdapter) o).callback);
			}
		}

		@Override
		public void onFailure(API api, int requestID, int errorCode, Throwable t) {
			if (callback != null) {
				callback.onError(api, requestID, errorCode, t);
			}
		}

	}

}
