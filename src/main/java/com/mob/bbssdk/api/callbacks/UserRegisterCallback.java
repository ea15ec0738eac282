/*
 * Builds a User from a registration response, choosing by status code what to fill: a question
 * list, user info only, nothing, or the full user with its access token saved. The status is
 * stored as user.errorCode and the User goes to onSuccess in each branch, so callers check
 * errorCode.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserQuestion;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserRegisterCallback extends BaseApi.ApiCallbackAdapter {
	final BaseUserAPI owner;
	final APICallback callback;

	UserRegisterCallback(BaseUserAPI owner, APICallback sdkCallback, APICallback callback) {
		super(sdkCallback);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(API api, int requestID, Map<String, Object> res) {
		User user = new User();
		// A missing status counts as 200 and takes the final branch.
		int status = ResHelper.forceCast(res.get("status"), 200);
		user.errorCode = status;
		// Status 605: entries whose questionId is absent fall back to -1 and are skipped; if res
		// is absent or empty, questionList stays unset.
		if (status == 605) {//返回提问列表
			List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ResHelper.forceCast(res.get("res"));
			if (list != null && list.size() > 0) {
				user.questionList = new ArrayList<UserQuestion>();
				for (HashMap<String, Object> data : list) {
					int questionId = ResHelper.forceCast(data.get("questionId"), -1);
					if (questionId == -1) {
						continue;
					}
					String question = (String) ResHelper.forceCast(data.get("question"));
					UserQuestion userQuestion = new UserQuestion();
					userQuestion.questionId = questionId;
					userQuestion.question = question;
					user.questionList.add(userQuestion);
				}
			}

		} else if (status == 606) {
			// Status 606 fills user info through ResponseParser and saves no token.
			Map<String, Object> resMap = (Map<String, Object>) res.get("res");
			ResponseParser.fillUserInfo(user, resMap);
		} else if (status == 613) {
		} else {
			// Status 613 hits the empty branch just above, so it neither fills the user nor saves
			// a token; every other status lands here and stores the token from res through
			// saveAccessToken.
			Map<String, Object> resMap = (Map<String, Object>) res.get("res");
			owner.fillUser(user, resMap);
			String accessToken = (String) ResHelper.forceCast(resMap.get("token"));
			//保存 token
			owner.saveAccessToken(accessToken);
		}

		if (callback != null) {
			callback.onSuccess(api, requestID, user);
		}

	}

	/**
	 * Errors go to the result callback rather than the adapter's wrapped callback, so the caller
	 * of this request sees the failure directly.
	 */
	@Override
	public void onFailure(API api, int requestID, int errorCode, Throwable t) {
		if (callback != null) {
			callback.onError(api, requestID, errorCode, t);
		}
	}

}
