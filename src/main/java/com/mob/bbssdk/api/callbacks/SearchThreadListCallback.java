/*
 * Parses a search response with ResponseParser.parseThreadList and delivers the ForumThread list
 * to the caller's callback; failures reach the wrapped callback via the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.ForumThread;

import java.util.ArrayList;
import java.util.Map;

class SearchThreadListCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	SearchThreadListCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		ArrayList<ForumThread> datas = ResponseParser.parseThreadList(res);
		if (callback != null) {
			callback.onSuccess(api, requestID, datas);
		}
	}
}
