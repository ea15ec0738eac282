/*
 * Builds a list of NewsCategory from a response with ModelParser and passes it to the outer
 * callback's onSuccess. Failures go to its onError unchanged, and the inner callback is given to
 * the adapter base.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.NewsCategory;

import java.util.ArrayList;
import java.util.Map;

class NewsCategoryCallback extends BaseApi.ApiCallbackAdapter {

    final APICallback callback;
    final NewsParser parser;

    NewsCategoryCallback(NewsParser parser, APICallback callback, APICallback outterCallback) {
        super(callback);
        this.callback = outterCallback;
        this.parser = parser;
    }

    @Override
    public void onResponse(API api, int id, Map<String, Object> res) {
        // The whole response map is passed rather than its "res" entry, so any unwrapping is left
        // to ModelParser.
        ArrayList<NewsCategory> cats = ModelParser.parseNewsCategories(res);
        // With no outer callback, the parsed categories are discarded.
        if (callback != null) {
            callback.onSuccess(api, id, cats);
        }
    }

    @Override
    public void onFailure(API api, int id, int status, Throwable throwable) {
        if (callback != null) {
            callback.onError(api, id, status, throwable);
        }
    }
}
