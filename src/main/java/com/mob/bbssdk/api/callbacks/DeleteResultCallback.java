/*
 * Reports success as the value true once a delete request gets any response, ignoring its body;
 * failures reach the wrapped callback through the adapter base class.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;

import java.util.Map;

class DeleteResultCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	DeleteResultCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {

		if (callback != null) {
			callback.onSuccess(api, requestID, true);
		}

	}
}
