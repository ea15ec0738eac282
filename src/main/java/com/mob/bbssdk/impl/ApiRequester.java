/*
 * Sends SDK API requests and delivers typed results to callbacks. Every request method funnels
 * into dispatchRequest. For sync calls it runs execute and parseResponse on the calling thread.
 * For async calls it starts a RequestTask on a background pool. execute either uploads a file, or
 * encodes the parameters through the Codec, sends them through the Transport and decodes the reply
 * into a JSON body. Async requests that share a non-empty privateKey share one task:
 * callbacksByKey gathers their callbacks, and takeCallbacks hands them all to notifySuccess or
 * notifyFailure when the task ends.
 */
package com.mob.bbssdk.impl;

import android.os.Looper;
import android.text.TextUtils;

import com.mob.bbssdk.API;
import com.mob.bbssdk.RequestParams;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.impl.support.AesDataCodec;
import com.mob.bbssdk.impl.support.HttpNetworkClient;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.bbssdk.utils.UnicodeUtils;
import com.mob.commons.BBSSDK;
import com.mob.commons.filesys.FileUploader;
import com.mob.tools.utils.UIHandler;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequester<R> {
	private Codec codec;
	private Transport transport;
	
	/**
	 * Callbacks waiting on the single in-flight async request for each privateKey; a key stays
	 * here from when its task starts until takeCallbacks removes it.
	 */
	private final ConcurrentHashMap<String, HashSet<Callback<R>>> callbacksByKey 
			= new ConcurrentHashMap<String, HashSet<Callback<R>>>();

	/**
	 * A null transport or codec falls back to the HTTP client and the AES codec. The upload server
	 * is a static FileUploader setting, so every new instance sets it again for all.
	 */
	public ApiRequester(Transport transport, Codec codec) {
		if (transport == null) {
			transport = new HttpNetworkClient();
		}
		if (codec == null) {
			codec = new AesDataCodec();
		}
		
		this.codec = codec;
		this.transport = transport;
		FileUploader.setUploadServer("https://upload.forum-service.example");
	}

	/**
	 * Turns the decoded JSON body into R; on the sync path an exception here is reported as
	 * failure code 90001.
	 */
	protected abstract R parseResponse(API api, int apiType, String res);

	/**
	 * Only RequestTask calls this, so only async requests reach it; returning false makes the task
	 * deliver through notifySuccess, while true leaves delivery to the subclass.
	 */
	protected abstract boolean handleResponse(API api, int apiType, boolean sync, R res, HashSet<Callback<R>> callbacks) throws Throwable ;

	public void onStart() {}
	
	public void onConfigChanged(boolean mainSvrChanged) {}

	public void requestGet(API api, int apiType, boolean sync, String privateKey, String url,
			HashMap<String, Object> header, HashMap<String, Object> params, Callback<R> callback) {
		dispatchRequest(api, apiType, 1, sync, privateKey, false, null, url, params, header, callback);
	}

	public void requestPost(API api, int apiType, boolean sync, String privateKey, String url,
			HashMap<String, Object> header, HashMap<String, Object> params, Callback<R> callback) {
		dispatchRequest(api, apiType, 2, sync, privateKey, false, null, url, params, header, callback);
	}

	/**
	 * The file path travels in the url argument with zoom set, so execute uploads instead of
	 * calling the transport; a null or empty zoomWidth goes through uploadFile rather than
	 * uploadImages.
	 */
	public void requestImages(API api, int apiType, boolean sync, String privateKey, String filePath, 
			int[] zoomWidth, Callback<R> callback) {
		dispatchRequest(api, apiType, 2, sync, privateKey, true, zoomWidth, filePath, null, null, callback);
	}

	// method: 1 = GET, 2 = POST
	private void dispatchRequest(API api, int apiType, int method, final boolean sync, String privateKey, boolean zoom,
			int[] zoomWidth, String url, HashMap<String, Object> params, HashMap<String, Object> header,
			Callback<R> callback) {
		// A sync request blocks its caller, so it is refused on the main looper's thread before
		// any work starts.
		if (sync && Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
			throw new IllegalStateException("Can't use main thread to do sync net request!");
		}
		// 如果是同步请求就不需要进行队列管理了
		if (sync) {
			try {
				ResponseData responseData = execute(api, apiType, method, url, params, header, zoom, zoomWidth);
				R response = parseResponse(api, apiType, responseData.body);
				// The notify methods take a set; a null callback gives a null set, which they
				// treat as nothing to notify.
				HashSet<Callback<R>> callbacks = callback != null ? new HashSet<Callback<R>>() : null;
				if (callback != null) {
					callbacks.add(callback);
				}
				notifySuccess(api, apiType, sync, response, callbacks);
			} catch (Throwable t) {
				HashSet<Callback<R>> callbacks = callback != null ? new HashSet<Callback<R>>() : null;
				if (callback != null) {
					callbacks.add(callback);
				}
				if (t instanceof SocketTimeoutException) { // 网络访问超时
					notifyFailure(api, apiType, sync, 90000, t, callbacks);
				} else {
					// Every other failure, including codec, parse and upload errors, is reported
					// as 90001.
					notifyFailure(api, apiType, sync, 90001, t, callbacks);
				}
			}
			
			return;
		}

		// 请求并发控制
		if (!StringUtils.isEmpty(privateKey) && callback != null) {
			// The get-then-put and the HashSet inside the map are guarded by callbacksByKey, as in
			// takeCallbacks, so only one task starts per key.
			synchronized (callbacksByKey) {
				HashSet<Callback<R>> callbacks = callbacksByKey.get(privateKey);
				if (callbacks == null) {
					callbacks = new HashSet<Callback<R>>();
				} else if (callbacks.size() > 0) {// 如果该key存在，说明已经有相同的任务在执行
					callbacks.add(callback);// 直接添加回调，等待任务执行结束
					return;
				}
				// 如果该key不存在，并且没有回调，需要添加本次的回调
				callbacks.add(callback);
				// Example: three async calls with key k arrive before the first finishes. The
				// first stores {cb1} and starts a task, the next two only join the set, and all
				// three are notified once the task takes the set.
				callbacksByKey.put(privateKey, callbacks);
			}
		}

		// 在线程池中执行该task
		new RequestTask(this, privateKey, api, apiType, method, url, params, header, zoom, 
				zoomWidth, privateKey, callback, sync).execute();
	}

	/**
	 * Removes and returns every callback waiting on the key, which frees the key so the next
	 * request starts a fresh task. With an empty key, or a key already taken, it returns a set
	 * holding just the given callback; a null callback yields null, so nothing is notified.
	 */
	final HashSet<Callback<R>> takeCallbacks(String privateKey, Callback<R> callback) {
		if (callback == null) {
			return null;
		}
		HashSet<Callback<R>> callbacks;
		synchronized (callbacksByKey) {
			callbacks = StringUtils.isEmpty(privateKey) ? null : callbacksByKey.remove(privateKey);
		}
		if (callbacks == null) {
			callbacks = new HashSet<Callback<R>>();
			callbacks.add(callback);
		}
		return callbacks;
	}

	public ResponseData execute(API api, int apiType, int method, String url, HashMap<String, Object> params,
			HashMap<String, Object> header, boolean zoom, int[] zoomWidth) throws Throwable {
		if (zoom) {
			if (zoomWidth == null || zoomWidth.length == 0) {
				return uploadFile(api, apiType, url);
			} else {
				return uploadImages(api, apiType, url, zoomWidth);
			}
		}

		// Common parameters and signing headers are added first, so they pass through the codec
		// along with the caller's values.
		params = RequestParams.addCommonParams(params);
		header = RequestParams.addSignParams(header);
		LoggerHolder.getLogger().debug("--->>> request " + (method == 1 ? "GET" : "POST") + " : " + url);
		// 以上为请求明文
		// 以下为编码后的内容
		RequestData request = new RequestData();
		// The same map goes to every codec call below, in this order, so anything encodeRequest
		// stores in it is available when headers are prepared and when the response is read.
		HashMap<String, Object> encryptedParams = new HashMap<String, Object>();
		// 对http请求的内容进行编码
		request.body = codec.encodeRequest(api, apiType, params, encryptedParams);
		LoggerHolder.getLogger().debug("--->>> request body after encode: " + request.body);
		request.headers = codec.prepareParams(api, apiType, header, encryptedParams);
		LoggerHolder.getLogger().debug("--->>> request header : " + request.headers);
		ResponseData response = transport.request(method, url, request);
		response.headers = codec.getResponseHeaders(api, apiType, response, encryptedParams);
		LoggerHolder.getLogger().debug("<<<--- response header : " + response.headers);

		// 对response的body进行解码
		LoggerHolder.getLogger().debug("<<<--- response before decoding: " + response.body);
		// A body that already parses as a JSON object or array skips the codec and only has its
		// unicode escapes decoded. Any other body is treated as encoded and run through
		// decodeResponse, and its errors propagate to the caller.
		if (!isValidJson(response.body)) {
			try {
				// 对http返回内容进行解码
				response.body = codec.decodeResponse(api, apiType, response, encryptedParams);
			} catch (Throwable t) {
				LoggerHolder.getLogger().debug("<<<--- response decoding error!!!");
				t.printStackTrace();
				throw t;
			}
		} else {
			try {
				response.body = UnicodeUtils.decodeUnicode(response.body);
			} catch (Throwable e) {
				LoggerHolder.getLogger().debug("<<<--- response decoding unicode in json error!!!");
				e.printStackTrace();
				throw e;
			}
		}

		// 以下为真正提供给json解析的数据,也为将要返回给调用者展示的数据
		if (APIPlugin.isEnablePluginMode()) {
			try {
				String readableResString = UnicodeUtils.decodeUnicode(response.body);
				LoggerHolder.getLogger().debug("<<<--- response : " + readableResString);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			LoggerHolder.getLogger().debug("<<<--- response : " + response.body);
		}

		return response;
	}

	/**
	 * Tries a JSON object first and then a JSON array; returns true if either parse succeeds.
	 */
	public boolean isValidJson(String body) {
		try {
			new JSONObject(body);
		} catch (JSONException e1) {
			try {
				new JSONArray(body);
			} catch (JSONException e2) {
				return false;
			}
		}
		return true;
	}

	private ResponseData uploadFile(API api, int apiType, String filePath) throws Throwable {
		LoggerHolder.getLogger().debug("--->>> upload filePath : " + filePath);

		FileUploader.UploadedImage image = null;
		// Updating user info uploads an avatar; every other call uploads a plain image.
		if (api instanceof UserAPI && apiType == UserAPI.ACTION_UPDATE_USER_INFO) {
			image = FileUploader.uploadAvatar(new BBSSDK(), filePath, true);
		} else {
			image = FileUploader.uploadImage(new BBSSDK(), filePath, true);
		}

		String readableResString = image != null ? image.url : null;

		// The body imitates a server reply: a URL u gives {"status": 200, "res": "u"}, and no URL
		// gives an empty res string, with status still 200.
		ResponseData response = new ResponseData();
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"status\": ");
		builder.append("200, ");
		builder.append("\"res\": ");
		if (StringUtils.isEmpty(readableResString)) {
			builder.append("\"\"");
		} else {
			builder.append("\"").append(readableResString).append("\"");
		}
		builder.append("}");
		response.body = builder.toString();
		LoggerHolder.getLogger().debug("<<<--- upload response : " + response.body);

		return response;
	}

	private ResponseData uploadImages(API api, int apiType, String filePath, int[] zoomWidth) throws Throwable {
		LoggerHolder.getLogger().debug("--->>> upload filePath : " + filePath + ", zoomWidth = " + zoomWidth);
		FileUploader.UploadedImage image = null;
		if (api instanceof UserAPI && apiType == UserAPI.ACTION_UPDATE_USER_INFO) {
			image = FileUploader.uploadAvatar(new BBSSDK(), filePath, true, zoomWidth);
		} else {
			image = FileUploader.uploadImage(new BBSSDK(), filePath, true, zoomWidth);
		}

		HashMap<String, String> zoomList = image != null ? image.zoomList : null;

		ResponseData response = new ResponseData();
		StringBuilder builder = new StringBuilder();
		builder.append("[");

		// URLs follow zoomWidth order and appear only when zoomList has one entry per width.
		// Widths {100, 200} mapped to a and b give ["a","b"], a size mismatch gives [], and empty
		// URLs are skipped.
		if (zoomList != null && zoomList.size() == zoomWidth.length) {
			for (int width : zoomWidth) {
				String url = zoomList.get(String.valueOf(width));

				if (!TextUtils.isEmpty(url)) {
					builder.append('\"');
					builder.append(url);
					builder.append('\"');
					builder.append(',');
				}
			}

			// The trailing comma is dropped only once a URL has been appended, since the lone [
			// has length 1.
			if (builder.length() > 1) {
				builder.deleteCharAt(builder.length() - 1);
			}
		}

		builder.append("]");
		StringBuilder builder2 = new StringBuilder();
		builder2.append("{");
		builder2.append("\"status\": ");
		builder2.append("200, ");
		builder2.append("\"res\": ");
		builder2.append(builder.toString());
		builder2.append("}");
		response.body = builder2.toString();
		LoggerHolder.getLogger().debug("<<<--- upload response : " + response.body);

		return response;
	}

	/**
	 * With no callbacks nothing happens. Sync delivery runs on the caller's thread and turns an
	 * exception from onSuccess into onFailure with code 0; async delivery is posted through
	 * UIHandler inside a SuccessCallbackHandler.
	 */
	protected void notifySuccess(API api, int apiType, boolean sync, R response, HashSet<Callback<R>> callbacks) throws Throwable {
		if (callbacks == null || callbacks.size() < 1) {
			return;
		}

		if (sync) {
			// 同步请求
			for (Callback<R> callback : callbacks) {
				try {
					callback.onSuccess(api, apiType, response);
				} catch (Exception e) {
					Throwable t = new Throwable("parsing the response coming from server fail!", e);
					callback.onFailure(api, apiType, 0, t);
					e.printStackTrace();
				}
			}
		} else {
			// 异步请求的回调处理
			UIHandler.sendEmptyMessage(0, new SuccessCallbackHandler(this, callbacks, api, apiType, response));
		}
	}

	/**
	 * The error is logged even when there is no callback; on the sync path, exceptions thrown by
	 * onFailure are printed and swallowed.
	 */
	protected void notifyFailure(API api, int apiType, boolean sync, int errCode, Throwable t,
			HashSet<Callback<R>> callbacks) {
		LoggerHolder.getLogger().debug(t);
		if (callbacks == null || callbacks.size() < 1) {
			return;
		}

		if (sync) {
			for (Callback<R> callback : callbacks) {
				try {
					callback.onFailure(api, apiType, errCode, t);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			UIHandler.sendEmptyMessage(0, new ErrorCallbackHandler(this, callbacks, api, apiType, errCode, t));
		}
	}

}
