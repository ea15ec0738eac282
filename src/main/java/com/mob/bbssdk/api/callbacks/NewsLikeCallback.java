/*
 * Reads five click counts from the "res" map of a like response into a NewsLikeReturn and delivers
 * it to the outer callback. Failures are forwarded to its onError, and the inner callback is given
 * to the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.NewsLikeReturn;
import com.mob.tools.utils.ResHelper;

import java.util.Map;

class NewsLikeCallback extends BaseApi.ApiCallbackAdapter {

    final APICallback callback;
    final NewsParser parser;

    NewsLikeCallback(NewsParser parser, APICallback callback, APICallback outterCallback) {
        super(callback);
        this.callback = outterCallback;
        this.parser = parser;
    }

    @Override
    public void onResponse(API api, int id, Map<String, Object> res) {
        // A value under "res" that is not a map throws ClassCastException here instead of reaching
        // the callback.
        Map<String, Object> resMap = (Map<String, Object>) res.get("res");
        NewsLikeReturn nlr = new NewsLikeReturn();
        // A missing "res" map still yields onSuccess, with the counts left as NewsLikeReturn sets
        // them.
        if (resMap != null) {
            // Each count goes through ResHelper.forceCast with 0 as its default value.
            nlr.click1 = ResHelper.forceCast(resMap.get("click1"), 0);
            nlr.click2 = ResHelper.forceCast(resMap.get("click2"), 0);
            nlr.click3 = ResHelper.forceCast(resMap.get("click3"), 0);
            nlr.click4 = ResHelper.forceCast(resMap.get("click4"), 0);
            nlr.click5 = ResHelper.forceCast(resMap.get("click5"), 0);
        }

        if (callback != null) {
            callback.onSuccess(api, id, nlr);
        }
    }

    @Override
    public void onFailure(API api, int id, int status, Throwable throwable) {
        if (callback != null) {
            callback.onError(api, id, status, throwable);
        }
    }
}
