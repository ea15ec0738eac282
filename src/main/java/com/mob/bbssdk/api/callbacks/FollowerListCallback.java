/*
 * Converts the followers array inside a response's res object into Follower items and delivers the
 * list to the caller's callback; failures reach the wrapped callback through the adapter base
 * class.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.utils.RspMapHelper;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FollowerListCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	FollowerListCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");
		List<Map<String, Object>> followers;
		// Expects res to be a map; a missing or empty followers entry gives an empty list, not
		// null.
		followers = (List<Map<String, Object>>) resMap.get("followers");

		ArrayList<Follower> followerList = new ArrayList<Follower>();
		if (followers != null && !followers.isEmpty()) {//解析结果
			for (Map<String, Object> follower : followers) {
				RspMapHelper map = new RspMapHelper(follower);
				Follower item = new Follower();
				// uid, mutual and gender are read through forceCast with 0 as fallback, isFollow
				// through RspMapHelper, while avatar and userName are plain String casts that stay
				// null when absent.
				item.uid = ResHelper.forceCast(follower.get("uid"), 0);
				item.mutual = ResHelper.forceCast(follower.get("mutual"), 0);
				item.gender = ResHelper.forceCast(follower.get("gender"), 0);
				item.avatar = (String) follower.get("avatar");
				item.userName = (String) follower.get("userName");
				item.isFollow = map.getBoolean("isFollow");
				followerList.add(item);

			}
		}
		if (callback != null) {
			callback.onSuccess(api, requestID, followerList);
		}
	}
}
