/*
 * Converts the following array inside a response's res object into Following items and delivers
 * the list to the caller's callback; failures reach the wrapped callback through the adapter base
 * class.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.utils.RspMapHelper;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FollowingListCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	FollowingListCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");
		List<Map<String, Object>> followings;
		// The list is read under the key firends, not followers; changing the key changes which
		// entry is read. A missing or empty entry gives an empty list.
		followings = (List<Map<String, Object>>) resMap.get("firends");

		ArrayList<Following> followingList = new ArrayList<Following>();
		if (followings != null && !followings.isEmpty()) {//解析结果
			for (Map<String, Object> following : followings) {
				RspMapHelper map = new RspMapHelper(following);
				Following item = new Following();
				// uid, mutual and gender are read through forceCast with 0 as fallback, isFollow
				// through RspMapHelper, while avatar and userName are plain String casts that stay
				// null when absent.
				item.uid = ResHelper.forceCast(following.get("uid"), 0);
				item.mutual = ResHelper.forceCast(following.get("mutual"), 0);
				item.gender = ResHelper.forceCast(following.get("gender"), 0);
				item.avatar = (String) following.get("avatar");
				item.userName = (String) following.get("userName");
				item.isFollow = map.getBoolean("isFollow");
				followingList.add(item);

			}
		}
		if (callback != null) {
			callback.onSuccess(api, requestID, followingList);
		}
	}
}
