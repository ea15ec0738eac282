/*
 * Carries a failure to its callbacks as a Handler.Callback, which ApiRequester.notifyFailure posts
 * for async requests.
 */
package com.mob.bbssdk.impl;

import android.os.Handler;
import android.os.Message;

import com.mob.bbssdk.API;

import java.util.HashSet;

class ErrorCallbackHandler implements Handler.Callback {
	final ApiRequester owner;
	final HashSet callbacks;
	final API api;
	final int apiType;
	final int code;
	final Throwable error;
	
	ErrorCallbackHandler(ApiRequester owner, HashSet callbacks, 
			API api, int apiType, int code, Throwable error) {
		this.owner = owner;
		this.callbacks = callbacks;
		this.api = api;
		this.apiType = apiType;
		this.code = code;
		this.error = error;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		HashSet<Callback> callbacks = (HashSet<Callback>) this.callbacks;
		// Every callback gets the same code and error, and one callback throwing does not stop the
		// rest.
		for (Callback callback : callbacks) {
			try {
				callback.onFailure(api, apiType, code, error);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
	
}
