/*
 * Parses the "res" map of a single-article response through ModelParser and reports the
 * NewsArticle to the outer callback, forwarding failures to its onError. The inner callback goes
 * to the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.NewsArticle;

import java.util.Map;

class NewsArticleCallback extends BaseApi.ApiCallbackAdapter {

    final APICallback callback;
    final NewsParser parser;

    NewsArticleCallback(NewsParser parser, APICallback callback, APICallback outterCallback) {
        super(callback);
        this.callback = outterCallback;
        this.parser = parser;
    }

    @Override
    public void onResponse(API api, int id, Map<String, Object> res) {
        Object resMap = res.get("res");
        // Only the "res" entry is handed to the parser, and a non-map value there throws
        // ClassCastException before the callback runs.
        NewsArticle na = ModelParser.parseNewsArticle((Map<String, Object>) resMap);
        if (callback != null) {
            callback.onSuccess(api, id, na);
        }
    }

    @Override
    public void onFailure(API api, int id, int status, Throwable throwable) {
        if (callback != null) {
            callback.onError(api, id, status, throwable);
        }
    }
}
