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
		// Here "res" is itself the list, not a map that wraps one.
		List<Map<String, Object>> resMap = (List<Map<String, Object>>) res.get("res");
		List<Map<String, Object>> banners;
		banners = resMap;

		ArrayList<Banner> noficationList = new ArrayList<Banner>();
		// No banners gives an empty list; every field, ids included, is kept as a String.
		if (banners != null && !banners.isEmpty()) {//解析结果
			for (Map<String, Object> banner : banners) {
				Banner no = new Banner();
				no.picture = (String) banner.get("picture");
				no.title = (String) banner.get("title");
				no.btype = (String) banner.get("btype");
				no.link = (String) banner.get("link");
				no.tid = (String) banner.get("tid");
				no.fid = (String) banner.get("fid");
				no.aid = (String) banner.get("aid");
				noficationList.add(no);
			}
		}
		if (callback != null) {
			callback.onSuccess(api, requestID, noficationList);
		}
	}
}
