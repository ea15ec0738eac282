/*
 * Abstract application base. In onCreate it publishes itself as the static instance, builds the
 * ObjectBox store and registers an activity tracker that keeps a weak reference to the latest
 * created activity, with this class added as its switch monitor. The download service is bound
 * only in the main process after initDownlodEngine, and getMyService returns null until the
 * binding connects. A restart requested through setNeedReStart kills the process at the next
 * switch to background, and a dialog may offer to restart at once. The class also supplies the
 * channel and version code that AppConfigManager matches against.
 */
package com.selnedor.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

import io.objectbox.BoxStore;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class DownloadApplication extends MultiDexApplication implements ApplicationSwitchMonitor {

    private static DownloadApplication instance;
    private BoxStore boxStore;
    private ForegroundTracker activityLifecycleCallbacksWrapper;
    MyService myService;
    private boolean needReStart = false;
    /**
     * Weak so a destroyed activity can still be collected. It starts empty, so getCurrAct returns
     * null before any activity is created.
     */
    private WeakReference<Activity> currActRef = new WeakReference<>(null);
    private boolean isBackground = false;
    boolean uploadInitDownloadEngine = false;
    String processName = null;
    /**
     * Stops restart dialogs from stacking. It is set once a dialog is built and cleared by its
     * handlers.
     */
    boolean dialogIsShowing = false;

    public abstract String token();

    public abstract String tokenWithInfo();

    public abstract String getPeerid();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getAppInstance below and later static callers read it. Before onCreate,
        // getInstance returns null.
        instance = this;
        boxStore = ObjectBoxModel.createStore().androidContext(getApplication()).build();
        activityLifecycleCallbacksWrapper = new ForegroundTracker() {
            @Override
            public void onActivityCreated(Activity paramActivity, Bundle paramBundle) {
                super.onActivityCreated(paramActivity, paramBundle);
                currActRef = new WeakReference<>(paramActivity);
            }

            @Override
            public void onActivityDestroyed(Activity paramActivity) {
                super.onActivityDestroyed(paramActivity);
                // Clears the reference only when the destroyed activity is the one held, so
                // destroying an older activity keeps the newer one.
                if (currActRef.get() == paramActivity) {
                    currActRef = new WeakReference<>(null);
                }
            }
        };
        getAppInstance().registerActivityLifecycleCallbacks(activityLifecycleCallbacksWrapper);
        activityLifecycleCallbacksWrapper.addApplicationSwitchMonitor(this);
    }

    public static DownloadApplication getInstance() {
        return instance;
    }

    public static Application getAppInstance() {
        return instance.getApplication();
    }

    private void bindService() {
        MyService.startMyService(getApplication());
        Intent intent = new Intent(getApplication(), MyService.class);
        // The service reference arrives asynchronously in onServiceConnected, so myService stays
        // null until then.
        getApplication().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MyService.LocalBinder binder = (MyService.LocalBinder) service;
                myService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // On disconnect it starts and binds again with a new connection. myService keeps
                // its old value until the new one connects.
                bindService();
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void initDownlodEngine() {
        if (isMainProcess()) {
            // Only the main process binds, and the bind is posted 200 ms later on the main looper
            // instead of running inside the caller.
            new Handler(Looper.getMainLooper()).postDelayed(() -> bindService(),200);
        }
    }


    public BoxStore getBoxStore() {
        return boxStore;
    }


    public MyService getMyService() {
        if (myService == null) {
            // The analytics event is sent once per process, but the toast shows on every call that
            // finds no service, and null is still returned.
            if (!uploadInitDownloadEngine) {
                uploadInitDownloadEngine = true;
                MobclickAgent.onEvent(getAppInstance(), "init_download_engine_failed");//上报。
            }
            Toast.makeText(getAppInstance(), "下载引擎初始化正在初始化。", Toast.LENGTH_SHORT).show();
        }
        return myService;
    }


    public boolean isMainProcess() {
        // The name is cached after the first successful lookup. A null lookup is retried on the
        // next call and counts as not main.
        if (processName == null) {
            processName = _getProcessName();
        }
        return getApplication().getPackageName().equals(processName);
    }
    /**
     * Matches this process id against the running app processes. It returns null when the list is
     * null or has no match.
     */
    private String _getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess.pid == pid) {
                    return runningAppProcess.processName;
                }
            }
        }
        return null;
    }

    public String channel() {
        String versionName = verisonName();
        // A version name containing "google", such as "2.1.0-google", forces the "google" channel.
        // Otherwise the channel read by WalleChannelReader is used, with "download" when it is
        // empty.
        if (versionName != null && versionName.contains("google")) {
            return "google";
        }
        String channel = WalleChannelReader.getChannel(getApplication());
        return TextUtils.isEmpty(channel) ? "download" : channel;
    }

    public int verisonCode() {
        PackageManager pm = getAppInstance().getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(getAppInstance().getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public String verisonName() {
        PackageManager pm = getAppInstance().getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(getAppInstance().getPackageName(), 0);
            // An empty version name and a failed lookup both yield "1.0.0".
            return TextUtils.isEmpty(pInfo.versionName) ? "1.0.0" : pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }


    @Override
    public void applicationEnterForeground() {
        isBackground = false;
    }

    @Override
    public void applicationEnterBackground() {
        // A pending restart is cleared and the process killed here, while no activity is visible.
        // In that case isBackground is never set.
        if (needReStart) {
            needReStart = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        isBackground = true;
    }

    public void setNeedReStart(boolean needReStart, String text) {
        this.needReStart = needReStart;
        // Shows the dialog only in foreground, with a live tracked activity and no dialog already
        // showing. Otherwise only the flag is set, and the restart waits for the next background
        // switch.
        if (!isBackground && this.activityLifecycleCallbacksWrapper.currentActivity != null &&
                this.activityLifecycleCallbacksWrapper.currentActivity.get() != null && !dialogIsShowing) {
            new MaterialDialog.Builder(this.activityLifecycleCallbacksWrapper.currentActivity.get())
                    .b(text)
                    .c("重启")
                    .e("取消")
                    .b((dialog, which) -> {
                        // Clearing the flag lets a later setNeedReStart call show a new dialog.
                        dialogIsShowing = false;
                    })
                    .a((dialog, which) -> {
                        // dialogIsShowing is reset also when back or an outside tap closes the
                        // dialog; after a restart the process is gone anyway.
                        reStartApp(getApplication());
                    }).a(dialog -> dialogIsShowing = false).i();
            dialogIsShowing = true;
        }
    }

    public void setNeedReStart(boolean needReStart) {
        this.setNeedReStart(needReStart, "已加载新补丁,是否重新启动生效？");
    }

    public static void reStartApp(Context context) {
        try {
            // If the splash activity class can't be loaded, Class.forName throws, the exception is
            // printed and the process is not killed.
            PendingIntent intent = PendingIntent.getActivity(context, 123456, new Intent(context, Class.forName("com.example.dwd.myapplication.activity.SplashActivity")), Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The splash launch is scheduled 20 ms from now. The kill below ends the current
            // process, so that launch comes up in a new one.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20, intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Activity getCurrAct() {
        return currActRef.get();
    }


    public int getDownloadEngineType() {
        // Defaults to 1 when no engine type was saved.
        return PreferenceManager.getInstance().getIntegerValue("sp_engine_type", 1);
    }

    protected DownloadApplication getApplication() {
        return this;
    }

    /**
     * Held only in memory, so the scores and invite code go back to these values on every process
     * start until set again.
     */
    private int score = 0;
    private int yunScore = 0;
    private String inviteCode = "";

    public int score() {
        return score;
    }

    public int yunScore() {
        return yunScore;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setYunScore(int yunScore) {
        this.yunScore = yunScore;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * 是否关闭广告。
     */
    public void closeAd(boolean bol) {
        PreferenceManager.getInstance().saveBoolean("close_ad", bol);
    }

    /**
     * 需同时满足：已设置关闭广告，且积分不少于30。
     */
    public boolean isCloseAd() {
        return PreferenceManager.getInstance().getBooleanValue("close_ad", false) && score >= 30;
    }

    public boolean isBackground() {
        return isBackground;
    }
}
