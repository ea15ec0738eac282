/*
 * Turns a banner-list response into Banner objects and hands the list to the caller's callback;
 * failures reach the wrapped callback through the adapter base class.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BannerListCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;


	BannerListCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		// The banners are read from the top-level res entry; a missing or empty entry yields an
		// empty list rather than null.
		List<Map<String, Object>> banners = (List<Map<String, Object>>) res.get("res");

		ArrayList<Banner> bannerList = new ArrayList<Banner>();
		if (banners != null && !banners.isEmpty()) {//解析结果
			for (Map<String, Object> banner : banners) {
				Banner item = new Banner();
				item.picture = (String) banner.get("picture");
				item.title = (String) banner.get("title");
				item.btype = (String) banner.get("btype");
				item.link = (String) banner.get("link");
				item.tid = (String) banner.get("tid");
				item.fid = (String) banner.get("fid");
				item.aid = (String) banner.get("aid");
				bannerList.add(item);
			}
		}
		// With no result callback the parsed list is dropped.
		if (callback != null) {
			callback.onSuccess(api, requestID, bannerList);
		}
	}
}
