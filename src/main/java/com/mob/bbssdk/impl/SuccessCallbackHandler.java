/*
 * Delivers a parsed result to its callbacks as a Handler.Callback, which
 * ApiRequester.notifySuccess posts for async requests.
 */
package com.mob.bbssdk.impl;

import android.os.Handler;
import android.os.Message;

import com.mob.bbssdk.API;

import java.util.HashSet;

class SuccessCallbackHandler implements Handler.Callback {
	final ApiRequester owner;
	final HashSet callbacks;
	final API api;
	final int apiType;
	final Object response;
	
	SuccessCallbackHandler(ApiRequester owner, HashSet callbacks, 
			API api, int apiType, Object response) {
		this.owner = owner;
		this.callbacks = callbacks;
		this.api = api;
		this.apiType = apiType;
		this.response = response;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		HashSet<Callback> callbacks = (HashSet<Callback>) this.callbacks;
		for (Callback callback : callbacks) {
			try {
				callback.onSuccess(api, apiType, response);
			} catch (Exception e) {
				// An exception from onSuccess becomes onFailure with code 0, with the exception
				// wrapped as the cause.
				Throwable t = new Throwable("parsing the response coming from server fail!", e);
				callback.onFailure(api, apiType, 0, t);
				e.printStackTrace();
			}
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
	
}
