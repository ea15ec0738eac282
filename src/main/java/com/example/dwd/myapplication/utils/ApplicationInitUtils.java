/*
 * Runs the app's one-time start-up. It launches a background thread that readies the ijkplayer
 * native libraries, then, on the calling thread, gives the aria2 engine a token provider, chooses
 * an engine path from saved preferences and initializes the download engines in a fixed order. The
 * ijkplayer thread may still be running when init returns. isInit is set only at the end, and it
 * is what makes later calls return at once.
 */
package com.example.dwd.myapplication.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.app.MyApplication;
import com.norvetra.download.EncryptHelper;
import com.norvetra.download.engine.DownloadEngine;
import com.selnedor.download.DownloadApplication;
import com.selnedor.downengine.Aria2DownloadEngine;
import com.hzy.lib7z.Z7Extractor;
import com.dalvolor.utils.LogUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ApplicationInitUtils {
    private static final String TAG = "ApplicationInitUtils";
    /**
     * volatile makes a write from one thread visible to the others; it is set only after the whole
     * of init has finished.
     */
    static volatile boolean isInit = false;
    /**
     * The whole body runs on a new thread, and init does not wait for it. Every failure is caught
     * and logged, never thrown to the caller.
     */
    private static void initIjkPlayer() {
        new Thread(() -> {
            try {
                LogUtils.w("ApplicationInitUtils initIjkPlayer start init.", 1);
                boolean needInitSo = false;
                String abi = EncryptHelper.getAbi();
                String fileName7z = "ijkplayer.7z";
                String fileName = abi + "/" + fileName7z;
                // For example, abi "arm64-v8a" gives the directory
                // files/.ijkplayer/arm64-v8a_40000_1, and a sibling with any other name is cleared
                // below.
                String soFilePath = DownloadApplication.getAppInstance().getFilesDir() + "/.ijkplayer/" + abi + "_40000_1";
                File file = new File(soFilePath);
                if(!file.exists()){
                    file.mkdirs();
                }
                //删除老旧版本--清理前期环境
                File dir = file.getParentFile();
                // Every sibling under .ijkplayer apart from the current directory is emptied and
                // removed; only files one level deep are deleted, and a plain file is just removed.
                File[] fileList = dir.listFiles();
                for(File f:fileList){
                    if(!f.getAbsolutePath().equals(file.getAbsolutePath())){
                        // Children are deleted first because File.delete removes a directory only
                        // when it is empty.
                        File[] children = f.isDirectory() ? f.listFiles() : new File[0];
                        for(File child: children){
                            child.delete();
                        }
                        f.delete();
                    }
                }
                // 检查已解压的 so 文件是否完整
                try {
                    // The three libraries are checked in order. The first one missing or
                    // zero-length sets needInitSo, and the remaining checks are skipped.
                    File checkFile = new File(soFilePath + "/libijkffmpeg.so");
                    if(!checkFile.exists() || checkFile.length() == 0){
                        needInitSo = true;
                    }
                    if(!needInitSo){
                        checkFile = new File(soFilePath + "/libijksdl.so");
                        if(!checkFile.exists() || checkFile.length() == 0){
                            needInitSo = true;
                        }
                    }
                    if(!needInitSo){
                        checkFile = new File(soFilePath + "/libijkplayer.so");
                        if(!checkFile.exists() || checkFile.length() == 0){
                            needInitSo = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.w("ApplicationInitUtils initIjkPlayer load so failed." + Log.getStackTraceString(e), 1);
                    needInitSo = true;
                }

                // Fast path: the libraries look complete, so the directory goes to
                // NativeLibInstaller with the app class loader and is loaded. Any Throwable,
                // including link errors, sets needInitSo so that the libraries are extracted
                // again.
                if(!needInitSo){
                    try {
                        NativeLibInstaller.install(MyApplication.getAppInstance().getBaseContext().getClassLoader(), new File(soFilePath));
                        IjkMediaPlayer.loadLibrariesOnce(null);
                        LogUtils.w("ApplicationInitUtils initIjkPlayer init complete.", 1);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogUtils.w("ApplicationInitUtils  IjkMediaPlayer.loadLibrariesOnce." + Log.getStackTraceString(e), 1);
                        needInitSo = true;
                    }
                }

                if(needInitSo){
                    int code = 0;
                    // Extracts the archive for this abi from assets, for example
                    // "arm64-v8a/ijkplayer.7z", into soFilePath; 0 means success. A failure here
                    // or in the load that follows is only logged, and there is no further retry.
                    if((code = Z7Extractor.extractAsset(DownloadApplication.getAppInstance().getAssets(), fileName, soFilePath, null)) == 0){
                        try {
                            NativeLibInstaller.install(MyApplication.getAppInstance().getBaseContext().getClassLoader(), new File(soFilePath));
                            IjkMediaPlayer.loadLibrariesOnce(null);
                            LogUtils.w("ApplicationInitUtils initIjkPlayer 2 init complete.", 1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            LogUtils.w("ApplicationInitUtils  IjkMediaPlayer.loadLibrariesOnce." + Log.getStackTraceString(e), 1);
                        }
                    }else{
                        LogUtils.w("ApplicationInitUtils  Z7Extractor.extractAsset ijkplayer.7z thrown exception. code=" + code, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.w("ApplicationInitUtils  initIjkPlayer thrown exception." + Log.getStackTraceString(e), 1);
            }
        }).start();

    }

        public static void init() {
        // Only a call made after a complete init returns here.
        if(isInit) return;
        initIjkPlayer();
        Aria2DownloadEngine aria2DownloadEngine = Aria2DownloadEngine.getInstance(DownloadApplication.getAppInstance());
        // Each method reads MyApplication when the engine calls it, so the engine gets the current
        // token rather than one captured during init.
        aria2DownloadEngine.setTokenProvider(new Aria2DownloadEngine.TokenProvider() {
            @Override
            public String token() {
                return MyApplication.getInstance().token();
            }

            @Override
            public String token2() {
                return MyApplication.getInstance().tokenWithInfo();
            }

            @Override
            public String guid() {
                return MyApplication.getInstance().getPeerid();
            }
        });

        // 若已保存的引擎版本比内置版本新，则使用保存的引擎路径
        String newestEnginePath = "";

        // The default is verisonCode * 10, and the saved path is used only when it is non-empty
        // and its version is strictly greater. With verisonCode 25, a saved 251 and "/x" picks
        // "/x"; a saved 250, or nothing saved, leaves the path empty.
        int currentEngineVersion = PreferenceManager.getInstance().getIntegerValue("newCurrentEngineVersion_" + EncryptHelper.getAbi(), DownloadApplication.getInstance().verisonCode() * 10);
        String currentEnginePath = PreferenceManager.getInstance().getStringValue("newCurrentEnginePath_" + EncryptHelper.getAbi(), "");
        if(!TextUtils.isEmpty(currentEnginePath) && currentEngineVersion > DownloadApplication.getInstance().verisonCode() * 10){
            newestEnginePath = currentEnginePath;
        }



        LogUtils.w("init engine so path: " + newestEnginePath, 2);

        // These three engine calls run in this order on the caller's thread, after the aria2
        // engine has received its token provider.
        DownloadEngine.instance(MyApplication.getAppInstance()).init(aria2DownloadEngine);

        // Receives an empty path when the saved engine is not newer, together with the saved or
        // default version.
        DownloadEngine.getEngine(DownloadApplication.getAppInstance()).init(DownloadApplication.getAppInstance(), newestEnginePath, currentEngineVersion);

        DownloadApplication.getInstance().initDownlodEngine();
        isInit  = true;



    }
}
