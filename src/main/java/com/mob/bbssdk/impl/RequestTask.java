/*
 * Runs one async ApiRequester request on the BackgroundTask pool. doInBackground executes and
 * parses the request, then collects every callback waiting on the same key and delivers through
 * handleResponse or notifySuccess. The failure hooks report 90000 for timeouts and 90001
 * otherwise. They also take the waiting callbacks, which frees the key for later requests.
 */
package com.mob.bbssdk.impl;

import com.mob.bbssdk.API;

import java.util.HashMap;
import java.util.HashSet;

class RequestTask extends BackgroundTask {
	final ApiRequester requester;
	final API api;
	final int apiType;
	/**
	 * 1 is GET and 2 is POST, as passed by dispatchRequest.
	 */
	final int mode;
	final String url;
	final HashMap params;
	/**
	 * Holds the request header map from dispatchRequest.
	 */
	final HashMap extraParams;
	final boolean sync;
	final int[] zoomWidths;
	/**
	 * The privateKey that groups callbacks; dispatchRequest passes the same value as the tag.
	 */
	final String key;
	final Callback callback;
	final boolean zoom;
	
	RequestTask(ApiRequester requester, String tag, API api, int apiType, int mode, String url, 
	        HashMap params, HashMap extraParams, boolean zoom, int[] zoomWidths, String key, 
	        Callback callback, boolean sync) {
	    super(tag);
	    this.requester = requester;
        this.api = api;
        this.apiType = apiType;
        this.mode = mode;
        this.url = url;
        this.params = params;
        this.extraParams = extraParams;
        this.zoom = zoom;
        this.zoomWidths = zoomWidths;
        this.key = key;
        this.callback = callback;
        this.sync = sync;
	}
	
	@Override
	public void doInBackground() throws Throwable {
        ResponseData responseData = requester.execute(api, apiType, mode, url, 
                params, extraParams, zoom, zoomWidths);
        Object response = requester.parseResponse(api, apiType, responseData.body);
        // 取出所有等待同一任务的回调
        HashSet callbacks = requester.takeCallbacks(key, callback);
        if (!requester.handleResponse(api, apiType, sync, response, callbacks)) {
            requester.notifySuccess(api, apiType, sync, response, callbacks);
        }
	}
	
	@Override
	protected void onTimeout(Throwable t) {
		requester.notifyFailure(api, apiType, sync, 90000, t,
		        requester.takeCallbacks(key, callback));
	}
	
	@Override
	public void onFailure(Throwable t) {
	    requester.notifyFailure(api, apiType, sync, 90001, t,
                requester.takeCallbacks(key, callback));
	}

}
