/*
 * Request handler that parses response bodies into JSON maps and turns their "status" field into
 * success or failure callbacks. onStart blocks its caller until a SettingsLoaderThread has fetched
 * the forum settings. The worker field is shared with that thread, which clears it on failure so
 * the next onStart starts a fresh load. onConfigChanged(true) switches the wait off. The default
 * transport is HttpNetworkClient and the default codec is AesDataCodec.
 */
package com.mob.bbssdk.impl.support;

import com.mob.bbssdk.API;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.impl.ApiCallback;
import com.mob.bbssdk.impl.ApiRequester;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.impl.Codec;
import com.mob.bbssdk.impl.Transport;
import com.mob.bbssdk.utils.UnicodeUtils;
import com.mob.tools.utils.Hashon;

import java.util.HashSet;
import java.util.Map;

public class JsonRequestHandler extends ApiRequester {
	private Object lock = new Object();
	private Hashon json = new Hashon();
	private boolean waitDisabled;
	volatile Thread worker;
	
	public JsonRequestHandler() {
		this(new HttpNetworkClient());
	}
	
	public JsonRequestHandler(Transport transport) {
		this(transport, new AesDataCodec());
	}
	
	public JsonRequestHandler(Transport transport, Codec codec) {
		super(transport, codec);
	}
	
	@Override
	protected Object parseResponse(API api, int method, String response) {
		return parseJson(api, method, response);
	}

	@Override
	protected boolean handleResponse(API api, int method, boolean sync, Object response, HashSet callbacks) throws Throwable {
		// Unchecked cast: the parsed response is taken to be the Map that parseJson produced.
		return handleResponse(api, method, sync, (Map<String, Object>) response, callbacks);
	}

	protected Map<String, Object> parseJson(API api, int method, String response) {
		return json.fromJson(response);
	}
	
	protected boolean handleResponse(API api, int method, boolean sync,
			Map<String, Object> res, HashSet<ApiCallback<Map<String, Object>>> callbacks) throws Throwable {
		// Stays -1 when status is missing or is neither a String nor an Integer, which leads into
		// the failure branch. A non-numeric status string makes Integer.valueOf throw
		// NumberFormatException out of this method.
		int status = -1;
		if (null == res || res.size() == 0) {
			// A null or empty map is reported as a failure with code 900 and the message "no
			// data".
			notifyFailure(api, method, sync, 900, new Throwable("no data"), callbacks);
		} else {
			Object oStatus = res.get("status");
			if (null != oStatus) {
				if (oStatus instanceof String) {
					status = Integer.valueOf((String) oStatus);
				} else if (oStatus instanceof Integer) {
					status = ((Integer) oStatus).intValue();
				}
			}
			if (status == 200) {
				notifySuccess(api, method, sync, res, callbacks);
			} else {
				// The parsed int is written back so callbacks see a numeric status; for example,
				// the string "404" becomes 404.
				res.put("status",status);
				if (api instanceof UserAPI && (method == UserAPI.ACTION_LOGIN
						|| method == UserAPI.ACTION_SEND_AUTH_EMAIL
						|| method == UserAPI.ACTION_SOCIAL_AUTH_LOGIN)) {
					// For the login, auth-email and social-login actions, statuses 605, 606 and
					// 613 are delivered as success with their code kept. The one exception is
					// auth-email with 606, which is rewritten to 200.
					if (status == 605 || status == 606 || status == 613) {
						if (method == UserAPI.ACTION_SEND_AUTH_EMAIL && status == 606) {
							res.put("status",200);
						}
						notifySuccess(api, method, sync, res, callbacks);
						return true;
					}
				}else if (status == 111) {
					BBSSDKCache.getCacheInstance().setBufferedUser(null);
				}

				Object message = res.get("message");
				Object error = res.get("res");
				// The error text comes from "message" if present, otherwise from "res", after
				// decoding Unicode escapes. If neither is present, it falls back to "Nothing
				// got!".
				String errorText = message != null ? UnicodeUtils.decodeUnicode(String.valueOf(message)) :
						error != null?UnicodeUtils.decodeUnicode(String.valueOf(error)):"Nothing got!";
				notifyFailure(api, method, sync, status, new Throwable(errorText), callbacks);
			}
		}
		// Every path returns true, whatever the outcome.
		return true;
	}

	protected void startSettingsThread() {
		worker = new SettingsLoaderThread(this);
		worker.start();
	}

	@Override
	public void onConfigChanged(boolean forceDestroy) {
		waitDisabled = forceDestroy;
	}

	@Override
	public void onStart() {
		if (waitDisabled) {
			return;
		}
		// 等待调度从而确保setting可被拉取到
		Thread current = worker;
		if (current == null) {
			// The check is repeated under the lock so that concurrent callers start only one
			// loader thread and all wait on the same one.
			synchronized (lock) {
				if (worker == null) {
					startSettingsThread();
				}
				current = worker;
			}
		}
		// join returns at once on a thread that has already finished, so once the settings are
		// loaded, later onStart calls do not block.
		try {
			// 同步等待从而确保setting可被拉取到
			current.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The worker is dropped on interruption so that a later onStart starts a new load.
			worker = null;
		}
	}
}
