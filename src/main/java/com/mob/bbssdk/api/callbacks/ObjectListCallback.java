/*
 * Hands the response to ResponseParser.parseObjectList and delivers the resulting untyped list to
 * the caller's callback; failures reach the wrapped callback via the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;

import java.util.ArrayList;
import java.util.Map;

class ObjectListCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	ObjectListCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		ArrayList<Object> datas = ResponseParser.parseObjectList(res);
		if (callback != null) {
			callback.onSuccess(api, requestID, datas);
		}
	}
}
