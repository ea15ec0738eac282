/*
 * Queries the server for app updates and remote configuration, and activates VIP codes, through
 * one shared OkHttp client in a lazily created singleton. checkUpdate and checkConfig each allow
 * one request per minute unless forced, then call requestUpdateCheck. It sends a GET carrying
 * version, ABI and token and handles the reply asynchronously. On a reply with code 0, the UI
 * thread passes update details to the update manager when updates were requested. When config was
 * requested, it also stores the config, queues a download engine check and saves the engineHook
 * value. activateVip wraps a blocking request in an rx Observable.
 */
package com.selnedor.download;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.utils.DownloadUtils;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.norvetra.download.EncryptHelper;
import com.norvetra.download.engine.DownloadEngine;
import com.dalvolor.utils.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

public class UpdateChecker {

    /**
     * Server base URL, taken from the system property app.server.url when set and otherwise a
     * built-in default; paths are appended directly, so it needs a trailing slash.
     */
    public static final String BASE_URL = System.getProperty("app.server.url", "https://server.example/");

    private OkHttpClient httpClient;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile UpdateChecker instance;
    private rx.Subscription subscription;

    /**
     * Both start at 0, so the first call of each kind is never throttled.
     */
    private long lastCheckTime;
    private long lastConfigCheckTime;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    private UpdateChecker() {
        httpClient = new OkHttpClient.Builder().build();
    }

    public void checkUpdate(Activity activity, boolean checkUpdate, boolean notify) {
        // Throttle: after a check at 10:00:00, a call at 10:00:30 returns early unless checkUpdate
        // is true; the timestamp is set after enqueuing, so a failed request still counts.
        if (System.currentTimeMillis() - lastCheckTime <= 60 * 1000 && !checkUpdate) {
            return;
        }

        // Asks for both update and config; the caller's notify becomes showNoUpdate, which
        // controls the toast shown when there is no new version.
        requestUpdateCheck(activity, true, true, notify);
        lastCheckTime = System.currentTimeMillis();
    }

    public void checkConfig(Activity activity, boolean checkUpdate) {
        if (System.currentTimeMillis() - lastConfigCheckTime <= 60 * 1000 && !checkUpdate) {
            return;
        }
        // Config only: no update prompt, but the config branch runs.
        requestUpdateCheck(activity, false, true, false);
        lastConfigCheckTime = System.currentTimeMillis();
    }

    // 调用更新接口
    private void requestUpdateCheck(Activity activity, boolean checkNew, boolean notify, boolean showNoUpdate) {
        // Fallback sent as vcode if the package lookup fails.
        int versionCode = 100;
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageName = DownloadApplication.getAppInstance().getPackageName();
        // Sample query: vcode=57&pcode=0&update=true&config=true&abi=arm64-v8a&token=<encoded>;
        // this URLEncoder.encode form uses the platform default charset.
        String url = BASE_URL + "flash/checkUpdate?vcode=" + versionCode + "&pcode="
                + PreferenceManager.getInstance().getIntegerValue("pcode", 0) + "&update=" + checkNew + "&config=" + notify + "&abi="
                + EncryptHelper.getAbi() + "&token=" + URLEncoder.encode(DownloadApplication.getInstance().token());
        Request request = new Request.Builder().url(url).header("package", packageName).build();
        // 不在日志中输出 token
        LogUtils.w("checkUpdate->" + request.url().newBuilder().removeAllQueryParameters("token").build().toString());
        // Callbacks arrive on an OkHttp thread, so the UI work below is moved with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.w("checkUpdate-> onFailure: " + Log.getStackTraceString(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unsuccessful replies, and replies whose code is not 0, are dropped without any
                // message to the user.
                if (response.isSuccessful()) {
                    try {
                        String resStr = response.body().string();
                        LogUtils.w("checkUpdate-> onResponse: code=" + response.code() + " body:" + resStr);
                        JSONObject jsonObject = JSON.parseObject(resStr);
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("body");
                            // The body is read and parsed here, off the UI thread, and only the
                            // parsed data is handed over.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (checkNew) {
                                            JSONObject updateData = data.getJSONObject("update");
                                            // No update object means no newer version; the toast
                                            // appears only when showNoUpdate is set.
                                            if (updateData != null) {
                                                boolean force = updateData.getBooleanValue("force");
                                                String abi = EncryptHelper.getAbi();
                                                String downloadUrl = updateData.getString("downloadurl");
                                                String updateInfo = updateData.getString("updateInfo");
                                                String size = updateData.getString("size");
                                                int vcode = updateData.getIntValue("vcode");
                                                // This return also skips the config branch below, so
                                                // without an engine the config is not applied; the
                                                // engine's rootPath is passed to the builder.
                                                if (DownloadEngine.getEngine(activity) == null) {
                                                    return;
                                                }
                                                com.azhon.appupdate.f.a_2 updateManager = com.azhon.appupdate.f.a_2.a(activity);
                                                com.azhon.appupdate.b.a_2 config = new com.azhon.appupdate.b.a_2();
                                                config.e(force);
                                                config.b(false);
                                                config.d(false);
                                                config.f(false);
                                                config.c(false);
                                                // Forwards the user's choice; only 0 is acted on.
                                                config.a((choose) -> handleUpdateAction(downloadUrl, activity, choose));
                                                // File name example: vcode 120 on arm64-v8a gives
                                                // flashdownload-120-arm64-v8a.apk.
                                                updateManager
                                                        .b("flashdownload-" + vcode + "-" + abi + ".apk")
                                                        .a(downloadUrl)
                                                        .b(R.drawable.ic_logo_notification)
                                                        .e(updateInfo)
                                                        .f(size)
                                                        .a(config)
                                                        .a(vcode)
                                                        .c(DownloadEngine.getEngine(activity).rootPath())
                                                        .g(activity.getPackageName() + ".fileprovider")
                                                        .o();
                                            } else if (showNoUpdate) {
                                                Toast.makeText(activity, "暂无新版本", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        if (notify) {
                                            // Config is stored before the engine check is queued,
                                            // so that check and the engineHook read both see the
                                            // new values.
                                            AppConfigManager.getInstance().update(data.getJSONObject("config"));
                                            DownloadEngineUpdater.checkEngineUpdate();
                                            JSONObject value = AppConfigManager.getInstance().getValue("engineHook",
                                                    new JSONObject());
                                            PreferenceManager.getInstance().saveString("engineHook", value.toJSONString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                private static void handleUpdateAction(String downloadUrl, Activity activity,
                                        int choose) {
                                    if (choose == 0) {
                                        // URLs that contain the listed marker or lack an .apk
                                        // ending open in an external viewer instead of the in-app
                                        // download.
                                        if (downloadUrl.contains("lanzou") || !downloadUrl.endsWith(".apk")) {
                                            Toast.makeText(activity, "请前往浏览器下载更新。", Toast.LENGTH_SHORT).show();
                                            Uri uri = Uri.parse(downloadUrl);
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                            return;
                                        }
                                        MyService downloadService = DownloadApplication.getInstance().getMyService();
                                        // Without the service, the choice is dropped silently.
                                        if (downloadService == null) {
                                            return;
                                        }
                                        downloadService.addTask(downloadUrl);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed after every path, including unsuccessful replies and failed parsing.
                response.close();
            }
        });
    }

    private boolean downloadApk(String url, String filePath, String md5) {
        return DownloadUtils.downloadFile(url, filePath);
    }

    private void handleEvent(String event, int code) {
    }

    /**
     * Each subscription makes one blocking request on the subscribing thread, emits the raw body
     * once and completes; an IOException goes to onError instead.
     */
    public Observable<String> activateVip(String code, String uid) {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object subscriber) {
                doRequest((Subscriber<? super String>) subscriber);
            }

            private void doRequest(Subscriber<? super String> subscriber) {
                Request request = new Request.Builder()
                        .url(BASE_URL + "flash/activateVip?code=" + code + "&from=android&uid=" + uid)
                        .build();
                try {
                    String resultStr;
                    Response response = httpClient.newCall(request).execute();
                    resultStr = response.body().string();
                    response.close();
                    subscriber.onNext(resultStr);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
