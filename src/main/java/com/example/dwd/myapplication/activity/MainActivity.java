/*
 * Hosts the main screen: initView places a MainFragment in the container, and both the launch
 * intent and later intents are handed to it. onCreate keeps the screen on and wraps the
 * uncaught-exception handler with logging. On API 23+ it asks for phone-state and storage
 * permissions before ApplicationInitUtils.init runs; it also subscribes to EmptyController events
 * on RxBus and may show a login tip to users who are neither VIP nor logged in. Each onResume
 * checks for updates, then either offers all-files access on API 30+ or, 300 ms later, offers to
 * download a link found on the clipboard. Back must be pressed twice within 2 seconds to leave,
 * with an extra choice when the download engine is running.
 */
package com.example.dwd.myapplication.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dianping.logan.Logan;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.app.MyApplication;
import com.example.dwd.myapplication.fragment.MainFragment;
import com.example.dwd.myapplication.utils.ApplicationInitUtils;
import com.example.dwd.myapplication.utils.CleanupUtils;
import com.selnedor.GlobalConfig;
import com.selnedor.downengine.Aria2DownloadEngine;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.MyService;
import com.selnedor.download.UpdateChecker;
import com.selnedor.videoview.EmptyController;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.gui.GUIManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscription;

public class MainActivity extends BaseActivity {

    /**
     * Set true in onResume and false in onPause; being static, it holds the value from the most
     * recent MainActivity instance to resume or pause.
     */
    public static boolean foreground = false;
    /** The handler from before any MainActivity, so a recreated activity wraps it again, not its own wrapper. */
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Bound to the main looper, so the posted intent handling and the delayed clipboard checks run
     * on the UI thread after the current lifecycle callback returns.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from when the login tip is built in onCreate until its dismiss listener runs; onResume
     * reads it so the all-files dialog is not shown while the tip is up.
     */
    boolean loginTipShowing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dowload_center;
    }

    /**
     * Created in onCreate and released in onDestroy, which expects onCreate to have set it.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        APIPlugin.setEnablePluginMode(true);

        GlobalConfig.channel = 40000;
        {
            System.out.println("patchVersion:" + 40000);
            // The default handler is shared by every thread in the process, so this wrapper
            // catches crashes from any thread, not just this activity's.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Log before delegating, the default handler may end the process
                    Logan.w(Log.getStackTraceString(e), 2);

                    // Null when no default handler existed before this class loaded; the exception
                    // is then only logged.
                    if (systemHandler != null) {
                        systemHandler.uncaughtException(t, e);
                    }
                }
            });

            try {
                // Writes a private static field of APIPlugin by reflection; set(null, ...) works
                // only because the field is static. If the field is missing or inaccessible, the
                // exception is printed and startup continues with the SDK's own value.
                Field field = APIPlugin.class.getDeclaredField("strPluginServerUrl");
                field.setAccessible(true);
                field.set(null, "http://bbs.forum.example/plugin.php");
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("channel->" + MyApplication.getInstance().channel());
            Logan.w("guid-->" + MyApplication.getInstance().getPeerid(), 1);
            // Below API 23, permissions are granted at install time, so init runs at once; above
            // it, init waits for the runtime permission result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStartupPermissions();
            } else {
                initApplication();
            }
        }


        // Events are buffered under backpressure and delivered on the main thread. Both handlers
        // have empty bodies, so events and errors are dropped; giving an error handler keeps
        // RxJava from throwing OnErrorNotImplementedException.
        subscription = RxBus.getDefault().toObserverable(EmptyController.class)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivity::onEvent, MainActivity::onRxError); // 异常处理


        //未vip显示登录提示
        if (!MyApplication.getInstance().isVip()) {
            // Defaults to true and is set false by onLoginTipAction, so the tip stops appearing
            // once that action has run.
            boolean show_login_tips = PreferenceManager.getInstance().getBooleanValue("show_login_tips3", true);
            boolean isLogin = MyApplication.getInstance().isLogin();
            if (show_login_tips && !isLogin) {
                loginTipShowing = true;
                new MaterialDialog.Builder(this)
                        .a("闪电下载提示")
                        .b("1.为了防止引擎盗用，本软件需登录后才能使用，未登录用户无法进行加速下载\n" +
                                "2.本软件无广告，非会员用户每天可免费高速下载5次 \n" +
                                "3.本软件会员采用一次性付费制(不同平台需要分开付费)，一次购买终生享用。")
                        .c(MyApplication.getInstance().isLogin() ? "我知道了" : "去登陆")
                        .e("取消")
                        .f(false)
                        .b(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).a((dialog, which) -> onLoginTipAction(dialog, which))
                        .a(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the flag lets the next onResume show the all-files
                                // dialog.
                                loginTipShowing = false;
                            }
                        })
                        .g(false).i();
            }
        }

        // Posted: the fragment's pages exist only once its view is built.
        handler.post(() -> mainFragment.handleIntent(getIntent()));
    }

    /**
     * The preference is cleared first, so the tip stays off even if login is then cancelled. Login
     * is opened only for a user who is not logged in, and a successful login reports the user id
     * to analytics. The dialog is dismissed in every case.
     */
    private void onLoginTipAction(MaterialDialog dialog, DialogAction which) {
        PreferenceManager.getInstance().saveBoolean("show_login_tips3", false);
        if (!MyApplication.getInstance().isLogin()) {
            GUIManager.showLogin(MainActivity.this, new GUIManager.LoginListener() {
                @Override
                public void OnLoggedIn() {
                    MobclickAgent.onProfileSignIn(String.valueOf(MyApplication.getInstance().userId()));
                }

                @Override
                public void OnCancel() {

                }
            });
        }
        dialog.dismiss();
    }

    private static void onEvent(EmptyController videoEvent) {
    }

    private static void onRxError(Throwable throwable) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bus subscription made in onCreate.
        subscription.unsubscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CleanupUtils.cleanup(getApplicationContext());
        foreground = false;

    }

    /**
     * Any failure while reading the clip, such as no clip or an item without text, leaves copyStr
     * null and the method returns.
     */
    private void checkClipboardLink() {
        ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String copyStr = null;
        try {
            copyStr = cb.getPrimaryClip().getItemAt(0).getText().toString().trim();
        } catch (Exception e) {
        }

        if (null == copyStr)
            return;
        // A bare 40-character info hash is turned into a magnet link
        Pattern pattern = Pattern.compile("\\w{40}");
        Matcher matcher = pattern.matcher(copyStr);
        if (matcher.find() && copyStr.equals(matcher.group())) {
            copyStr = "magnet:?xt=urn:btih:" + copyStr;
        }
        // Only text starting with one of these four prefixes leads to the prompt; everything else
        // returns quietly.
        if (!copyStr.startsWith("ftp://")
                && !copyStr.startsWith("thunder://")
                && !copyStr.startsWith("ed2k://")
                && !copyStr.startsWith("magnet"))
            return;

        final String curStr = copyStr;
        new AlertDialog.Builder(this).setTitle("检测到粘贴板中有下载链接，是否下载？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyService myService = DownloadApplication.getInstance().getMyService();
                        // With no service available the click does nothing, and the link is not
                        // kept, because the clipboard was already cleared.
                        if (myService == null)
                            return;
                        myService.addTask(curStr);
                    }
                }).setNegativeButton("取消", null).show();
        try {
            // The clipboard is cleared right after the dialog is shown, before any choice is made,
            // so the same link is not offered again on the next resume.
            cb.setPrimaryClip(ClipData.newPlainText("", ""));
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty engine root path counts as not writable; otherwise the result is
     * File.canWrite on that path.
     */
    private static boolean canWriteRootPath(Context context) {
        String rootPath = Aria2DownloadEngine.getInstance(context).rootPath();
        if (TextUtils.isEmpty(rootPath))
            return false;
        return new File(rootPath).canWrite();
    }

    /**
     * The extra option is added only when the download root is already writable. It sets
     * not_show_all_file_write, which makes onResume stop offering this dialog and run the
     * clipboard check instead.
     */
    public static void showAllFilesAccessDialog(final Activity activity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .b("闪电下载需要获取全局文件访问权限，是否现在去授权(不授权可能会导致下载失败)？")
                .c("去授权")
                .e("取消")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                        Intent intent = new Intent();
                        // This settings action exists from API 30; the call from onResume is
                        // guarded by that level.
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        activity.startActivity(intent);
                    }
                })
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        if (canWriteRootPath(activity.getApplicationContext())) {
            builder.d("下载正常，不再提醒").c(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    PreferenceManager.getInstance().saveBoolean("not_show_all_file_write", true);
                }
            });
        }
        builder.i();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateChecker.getInstance().checkUpdate(this, false, false);
        foreground = true;

        //Android 11 支持外部写入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {

            if (!PreferenceManager.getInstance().getBooleanValue("not_show_all_file_write", false)) {

                if (!loginTipShowing) {
                    //显示提醒授权窗口
                    showAllFilesAccessDialog(this);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkClipboardLink();
                    }
                }, 300);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkClipboardLink();
                }
            }, 300);
        }


    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStartupPermissions() {
        // Only permissions not yet granted are requested; when none are missing, init runs at
        // once. Code 1024 is the one onRequestPermissionsResult matches.
        List<String> list = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (list.size() == 0) {
            initApplication();
        } else {
            String permissions[] = new String[list.size()];
            list.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    private void initApplication() {
        ApplicationInitUtils.init();
    }


    /**
     * An empty results array passes, since no entry in it is PERMISSION_DENIED.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial the app details settings open and the activity finishes, so init does not run
        // in this instance. Results with other codes go to each non-null fragment in the support
        // fragment manager.
        if (requestCode == 1024) {
            if (allPermissionsGranted(grantResults)) {
                initApplication();
            } else {
                Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getFragments().size(); i++) {
                Fragment fragment = fm.getFragments().get(i);
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 after an exit attempt.
     */
    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t=10000 shows the toast and records 10000. A press at 11500
            // (1500 ms later, not above 2000) takes the exit path and resets the time to 0. A
            // press at 12500 would instead count as a new first press.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                lastBackPressTime = 0;
                MyService myService = DownloadApplication.getInstance().getMyService();
                // Returning true keeps the activity open while the dialog is up, so it closes only
                // through one of the dialog's two actions.
                if (myService != null && myService.isEngineRunning()) {
                    new MaterialDialog.Builder(this)
                            .b("您还有下载任务未完成，是否切到后台下载？")
                            .c("后台下载")
                            .e("暂停并退出")
                            .a((dialog, which) -> onExitAction(dialog, which))
                            .b((dialog, which) -> onStopDownloadsAndExitAction(myService, dialog, which))
                            .i();
                    return true;
                }
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onExitAction(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    /**
     * myService is the instance read when back was pressed; every task is stopped before the
     * activity finishes.
     */
    private void onStopDownloadsAndExitAction(MyService myService, MaterialDialog dialog, DialogAction which) {
        myService.stopAllTasks();
        finish();
    }

    @Override
    public void initView() {
        super.initView();
        // mainFragment is assigned here; onNewIntent and the posted handleIntent call in onCreate
        // both dereference it. commitAllowingStateLoss commits even after the state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFragment = new MainFragment()).commitAllowingStateLoss();
    }

    MainFragment mainFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mainFragment.handleIntent(intent);
    }

}
