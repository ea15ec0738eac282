/*
 * Fetches a newer native download engine library when remote configuration offers one for the
 * device ABI. checkEngineUpdate queues the check on a single-thread executor. The check compares
 * the configured engineVersion with the version stored for the ABI and, if the configured one is
 * newer, hands its URL to Aria2DownloadEngine for download into a per-version directory. A
 * progress callback logs progress and unregisters itself on error. On completion it also saves the
 * new version and library path in preferences and posts a restart prompt to the main thread.
 */
package com.selnedor.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.norvetra.download.EncryptHelper;
import com.selnedor.downengine.Aria2DownloadEngine;
import com.selnedor.utils.Log;
import com.dalvolor.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadEngineUpdater {

    private static final String TAG = "DownloadEngineUpdateHel";

    /**
     * One worker thread, so overlapping checks run one after another, never in parallel.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void checkEngineUpdate() {
        executor.execute(() -> checkAndDownloadEngine());
    }

    /**
     * 根据云控配置检查是否有新版下载引擎，有则下载
     */
    private static void checkAndDownloadEngine() {
        try {
            String abi = EncryptHelper.getAbi();
            // If this is null, the next line throws and the outer catch ends the check without any
            // download.
            JSONObject cloudControlConfig = AppConfigManager.getInstance().getValue("newDownloadEngineConfig", null);
            int engineVersion = cloudControlConfig.getIntValue("engineVersion");
            PreferenceManager instance = PreferenceManager.getInstance();

            // When nothing is stored for this ABI, the baseline is the app version code times 10,
            // e.g. 57 gives 570, so the config must name 571 or higher to trigger a fetch.
            if (engineVersion <= instance.getIntegerValue("newCurrentEngineVersion_" + abi,
                    DownloadApplication.getInstance().verisonCode() * 10)) {
                return;
            }
            String url = cloudControlConfig.getString("engineUrl_" + abi);

            try {
                // One directory per version and ABI, e.g. files/.flash_newengine/571_arm64-v8a.
                String path = DownloadApplication.getAppInstance().getFilesDir()
                        + "/.flash_newengine/" + engineVersion + "_" + abi;
                File newEngineDir = new File(path);
                if (!newEngineDir.exists()) {
                    newEngineDir.mkdirs();
                }
                Context context = DownloadApplication.getAppInstance();
                Aria2DownloadEngine.ProgressCallback callback = new Aria2DownloadEngine.ProgressCallback() {

                    private void promptRestart() {
                        DownloadApplication.getInstance().setNeedReStart(true, "已加载最新下载引擎，是否立马重启生效?");
                    }

                    @Override
                    public void onProgress(String downUrl, long progress, long max, int speed) {
                        // Percent is guarded against max 0, e.g. 512 of 2048 logs 25.
                        Log.e("downurl:" + downUrl + " progress:" + (max != 0 ? (progress * 100 / max) : 0L) + " speed:"
                                + speed);

                    }

                    @Override
                    public void onError(String downUrl, String error) {
                        Aria2DownloadEngine.getInstance(context).stop(downUrl);
                        Aria2DownloadEngine.getInstance(context).removeCallback(downUrl);
                        Log.e("downurl:" + downUrl + " onError");
                        LogUtils.w("download engine write file failed.", 2);
                    }

                    @Override
                    public void onComplete(String downUrl) {
                        Aria2DownloadEngine.getInstance(context).stop(downUrl);
                        Aria2DownloadEngine.getInstance(context).removeCallback(downUrl);
                        Log.e("downurl:" + downUrl + " onFinish");
                        android.util.Log.d(TAG, "download engine success .version=" + engineVersion);
                        LogUtils.w("download engine success .version= " + engineVersion, 2);
                        // The version is recorded only here, so a failed fetch leaves the old
                        // baseline and a later check tries again.
                        instance.saveInteger("newCurrentEngineVersion_" + abi, engineVersion);
                        String targetFile = path + "/" + "libdownengine.so";
                        instance.saveString("newCurrentEnginePath_" + EncryptHelper.getAbi(), targetFile);
                        // The restart prompt is posted to the main thread instead of running on
                        // the callback's thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            promptRestart();
                        });

                    }
                };
                // The callback is registered before the task starts and dropped again if adding
                // the task throws, so no callback stays bound to a URL that never downloads.
                Aria2DownloadEngine.getInstance(context).addCallback(url, callback);
                try {
                    Aria2DownloadEngine.getInstance(context).addThunderTask(url, path, "libdownengine.so", new HashMap<>());
                } catch (Exception e) {
                    e.printStackTrace();
                    Aria2DownloadEngine.getInstance(context).removeCallback(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.w("download engine failed." + android.util.Log.getStackTraceString(e), 2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
