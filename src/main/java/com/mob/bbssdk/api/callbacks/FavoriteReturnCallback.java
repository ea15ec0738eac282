/*
 * Maps the res object of a favorite response into one FavoriteReturn, reading six text fields as
 * strings and five numeric ones as integers, then passes it to the caller's callback.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.FavoriteReturn;
import com.mob.bbssdk.utils.RspMapHelper;

import java.util.Map;

class FavoriteReturnCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	FavoriteReturnCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		// All fields come from the nested res map, not the top-level response; RspMapHelper wraps
		// it so each field is read by its expected type.
		Map<String, Object> data = (Map<String, Object>) res.get("res");
		FavoriteReturn favoriteReturn = new FavoriteReturn();
		RspMapHelper helper = new RspMapHelper(data);
		favoriteReturn.idtype = helper.getString("idtype");
		favoriteReturn.icon = helper.getString("icon");
		favoriteReturn.description = helper.getString("description");
		favoriteReturn.title = helper.getString("title");
		favoriteReturn.type = helper.getString("type");
		favoriteReturn.url = helper.getString("url");
		favoriteReturn.spaceuid = helper.getInteger("spaceuid");
		favoriteReturn.dateline = helper.getInteger("dateline");
		favoriteReturn.id = helper.getInteger("id");
		favoriteReturn.favid = helper.getInteger("favid");
		favoriteReturn.theid = helper.getInteger("theid");
		// With no result callback the parsed object is dropped.
		if (callback != null) {
			callback.onSuccess(api, requestID, favoriteReturn);
		}

	}
}
