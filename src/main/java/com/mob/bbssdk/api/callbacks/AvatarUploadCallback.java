/*
 * Chains a second request after an avatar upload: the upload result, a list of image URLs, is
 * written into the caller's parameter map and then posted as a user-info update, whose outcome
 * UpdateUserInfoCallback hands on to the caller. An upload error skips the update and goes
 * straight to the caller's callback.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.api.UserAPI;

import java.util.HashMap;
import java.util.List;

class AvatarUploadCallback implements APICallback {
	/**
	 * Supplies putParam, getExtraParams and the shared dataCallback requester that sends the
	 * follow-up update.
	 */
	final BaseUserAPI owner;
	final HashMap params;
	final boolean flag;
	final String userId;
	final APICallback callback;

	AvatarUploadCallback(BaseUserAPI owner, HashMap params, boolean flag, String userId, APICallback callback) {
		this.owner = owner;
		this.params = params;
		this.flag = flag;
		this.userId = userId;
		this.callback = callback;
	}

	@Override
	public void onSuccess(API api, int requestID, Object res) {
		List<String> urls = (List<String>) res;
		saveAvatars(api, requestID, urls);
	}

	/**
	 * Expects at least three URLs, ordered big, middle, small; putParam drops null values, so a
	 * null URL leaves that key out of params.
	 */
	public void saveAvatars(API api, int requestID, List<String> urls) {
		String avatarBig = urls.get(0);
		String avatarMiddle = urls.get(1);
		String avatarSmall = urls.get(2);
		owner.putParam(params, "avatarBig", avatarBig);
		owner.putParam(params, "avatarMiddle", avatarMiddle);
		owner.putParam(params, "avatarSmall", avatarSmall);
		// The request tag appends the current time in milliseconds, so each update tag carries its
		// send time.
		owner.dataCallback.requestPost(owner, UserAPI.ACTION_UPDATE_USER_INFO, flag,
				"updateUserInfo" + System.currentTimeMillis(), userId,
				owner.getExtraParams(), params, new UpdateUserInfoCallback(this, callback));
	}

	@Override
	public void onError(API api, int requestID, int errorCode,
						Throwable t) {
		callback.onError(api, requestID, errorCode, t);
	}
}
