/*
 * Parses the "res" map of a single-comment response through ModelParser and reports the
 * NewsArticleComment to the outer callback, forwarding failures to its onError. The inner callback
 * goes to the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.NewsArticleComment;

import java.util.Map;

class NewsArticleCommentCallback extends BaseApi.ApiCallbackAdapter {

    final APICallback callback;
    final NewsParser parser;

    NewsArticleCommentCallback(NewsParser parser, APICallback callback, APICallback outterCallback) {
        super(callback);
        this.callback = outterCallback;
        this.parser = parser;
    }

    @Override
    public void onResponse(API api, int id, Map<String, Object> res) {
        Object resMap = res.get("res");
        // Only the "res" entry reaches the parser, and a non-map value there throws
        // ClassCastException before the callback runs.
        NewsArticleComment nc = ModelParser.parseNewsArticleComment((Map<String, Object>) resMap);
        if (callback != null) {
            callback.onSuccess(api, id, nc);
        }
    }

    @Override
    public void onFailure(API api, int id, int status, Throwable throwable) {
        if (callback != null) {
            callback.onError(api, id, status, throwable);
        }
    }
}
