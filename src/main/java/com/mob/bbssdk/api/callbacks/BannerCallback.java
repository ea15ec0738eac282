/*
 * Turns a banner response into a list of Banner objects and hands it to the outer callback, while
 * failures pass unchanged to that callback's onError. The constructor gives the inner callback to
 * the adapter base and keeps the outer one for delivery.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BannerCallback extends BaseApi.ApiCallbackAdapter {

    final APICallback callback;
    final NewsParser parser;

    BannerCallback(NewsParser parser, APICallback callback, APICallback outterCallback) {
        super(callback);
        this.callback = outterCallback;
        this.parser = parser;
    }

    @Override
    public void onResponse(API api, int id, Map<String, Object> res) {
        // A missing "res" key gives null and takes the empty-list path, but a value that is not a
        // list throws ClassCastException here.
        List<Map<String, Object>> retList = (List<Map<String, Object>>) res.get("res");
        ArrayList<Banner> banners = new ArrayList<Banner>();
        if (retList != null && !retList.isEmpty()) {
            for (Map<String, Object> data :retList) {
                Banner banner = new Banner();
                // Each field is cast straight to String, so a non-string value such as a numeric
                // tid throws ClassCastException.
                banner.picture = (String) data.get("picture");
                banner.title = (String) data.get("title");
                banner.btype = (String) data.get("btype");
                banner.link = (String) data.get("link");
                banner.tid = (String) data.get("tid");
                banner.fid = (String) data.get("fid");
                banner.aid = (String) data.get("aid");
                banners.add(banner);
            }
        }

        // A null or empty "res" still reaches onSuccess with an empty list, never null. Without an
        // outer callback the list is dropped.
        if (callback != null) {
            callback.onSuccess(api, id, banners);
        }
    }

    @Override
    public void onFailure(API api, int id, int status, Throwable throwable) {
        if (callback != null) {
            callback.onError(api, id, status, throwable);
        }
    }
}
