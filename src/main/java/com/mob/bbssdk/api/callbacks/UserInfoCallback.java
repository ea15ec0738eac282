/*
 * Parses the res object of a user-info response into a User through the owner's parseUser and
 * delivers it to the caller's callback.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.User;

import java.util.Map;

class UserInfoCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	UserInfoCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		// The response is only parsed when a callback exists to receive the user.
		if (callback != null) {
			Map<String, Object> data = (Map<String, Object>) res.get("res");
			User user = owner.parseUser(data);
			callback.onSuccess(api, requestID, user);
		}
	}
}
