/*
 * Converts the notifications array inside a response's res object into Notification items and
 * delivers the list to the caller's callback; failures reach the wrapped callback through the
 * adapter base class.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.Notification;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NotificationListCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;


	NotificationListCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");
		List<Map<String, Object>> notifications;
		// Expects res to be a map; a missing or empty notifications entry gives an empty list, not
		// null.
		notifications = (List<Map<String, Object>>) resMap.get("notifications");

		ArrayList<Notification> noficationList = new ArrayList<Notification>();
		if (notifications != null && !notifications.isEmpty()) {//解析结果
			for (Map<String, Object> notification : notifications) {
				Notification no = new Notification();
				// fid, authorid, tid and isnew use forceCast with int 0 as fallback, and dateline
				// uses the long fallback 0L.
				no.fid = ResHelper.forceCast(notification.get("fid"), 0);
				// title, noid, type, avatar, author and note are plain String casts and stay null
				// when absent.
				no.title = (String) notification.get("title");
				no.noid = (String) notification.get("noid");
				no.authorid = ResHelper.forceCast(notification.get("authorid"), 0);
				no.dateline = ResHelper.forceCast(notification.get("dateline"), 0L);
				no.tid = ResHelper.forceCast(notification.get("tid"), 0);
				no.isnew = ResHelper.forceCast(notification.get("isnew"), 0);
				no.type = (String) notification.get("type");
				no.avatar = (String) notification.get("avatar");
				no.author = (String) notification.get("author");
				no.note = (String) notification.get("note");
				noficationList.add(no);

			}
		}
		if (callback != null) {
			callback.onSuccess(api, requestID, noficationList);
		}
	}
}
