/*
 * Background thread that fetches forum settings and passes them to ForumKeySecretManager. It first
 * requests the base URL's /v2/settings with the app key header. In plugin mode it then also
 * requests the plugin server's setting URL. onLoaded runs only after every request has succeeded.
 * Any failure loads the settings from cache instead and clears the owner's worker, so
 * JsonRequestHandler.onStart can start another attempt.
 */
package com.mob.bbssdk.impl.support;

import com.mob.MobSDK;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.callbacks.BaseApi;
import com.mob.bbssdk.impl.ForumKeySecretManager;
import com.mob.bbssdk.impl.ResponseData;

import java.util.HashMap;
import java.util.Map;

class SettingsLoaderThread extends Thread {
	final JsonRequestHandler owner;

	SettingsLoaderThread(JsonRequestHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("appkey", MobSDK.getAppkey());
			String settingUrl = BaseApi.getBaseUrl() + "/v2/settings";
			ResponseData res = owner.execute(null, 0, 2,
					settingUrl, headers, null, false, null);
			Map<String, Object> result = owner.parseJson(null, 0, res.body);
			ForumKeySecretManager.parseFromNet(result);
			if (APIPlugin.isEnablePluginMode()) {
				String tmplSetUrl = "?id=bbssdk:api&mod=menu&action=setting";
				settingUrl = APIPlugin.getPluginServerUrl() + tmplSetUrl;
				res = owner.execute(null, 0, 2,
						settingUrl, null, null, false, null);
				result = owner.parseJson(null, 0, res.body);
				ForumKeySecretManager.parsePluginFromNet(result);
			}
			ForumKeySecretManager.onLoaded();
		} catch (Throwable t) {
			ForumKeySecretManager.loadFromCache();
			owner.worker = null;  // 调度失败清空引用，让调度可再次进行
		}
	}
}
