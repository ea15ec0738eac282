/*
 * Completes a logout by clearing the buffered user from the shared cache and reporting the value
 * true.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.impl.BBSSDKCache;

import java.util.Map;

class LogoutCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	LogoutCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}


	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		BBSSDKCache.getCacheInstance().setBufferedUser(null);
		if (callback != null) {
			callback.onSuccess(api, requestID, true);
		}
	}

	/**
	 * The buffered user is cleared on failure as well, so the local user is dropped whatever the
	 * server replies, before the error is forwarded.
	 */
	@Override
	public void onFailure(API api, int requestID, int errorCode, Throwable t) {
		BBSSDKCache.getCacheInstance().setBufferedUser(null);
		super.onFailure(api, requestID, errorCode, t);
	}
}
