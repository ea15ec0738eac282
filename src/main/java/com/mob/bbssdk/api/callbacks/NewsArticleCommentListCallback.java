/*
 * Builds a list of NewsArticleComment from a response with ModelParser and passes it to the outer
 * callback's onSuccess. Failures go to its onError unchanged, and the inner callback is given to
 * the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.NewsArticleComment;

import java.util.ArrayList;
import java.util.Map;

class NewsArticleCommentListCallback extends BaseApi.ApiCallbackAdapter {

    final APICallback callback;
    final NewsParser parser;

    NewsArticleCommentListCallback(NewsParser parser, APICallback callback, APICallback outterCallback) {
        super(callback);
        this.callback = outterCallback;
        this.parser = parser;
    }

    @Override
    public void onResponse(API api, int id, Map<String, Object> res) {
        // Unlike the single-comment callback, the whole response map is passed, so any unwrapping
        // of the list is left to ModelParser.
        ArrayList<NewsArticleComment> list = ModelParser.parseNewsArticleComments(res);
        // With no outer callback, the parsed list is discarded.
        if (callback != null) {
            callback.onSuccess(api, id, list);
        }
    }

    @Override
    public void onFailure(API api, int id, int status, Throwable throwable) {
        if (callback != null) {
            callback.onError(api, id, status, throwable);
        }
    }
}
