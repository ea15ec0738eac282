/*
 * Builds the settings screen, where each control reads its saved value when the screen is set up
 * and writes changes back through PreferenceManager, the download engine or the application
 * singletons. initView wires every view once. onResume re-reads the battery-optimization,
 * CPU-wakeup and close-ad states, because the user may change them in system screens and come
 * back. Some changes apply at once: tracker list, notification flag, close-ad and CPU wakeup.
 * Thread count, queue size and engine type are only saved and need a restart. Storage folder
 * selection is gated on Android 11+ by all-files access. Network diagnosis runs on a worker thread
 * and reports back on the UI thread.
 */
package com.example.dwd.myapplication.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codekidlabs.storagechooser.Content;
import com.codekidlabs.storagechooser.StorageChooser;
import com.dianping.movieheaven.overlay.OverlayPermissionHelper;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.app.MyApplication;
import com.example.dwd.myapplication.utils.CleanupUtils;
import com.norvetra.download.engine.DownloadEngine;
import com.selnedor.download.AppConfigManager;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadConfigChangeEvent;
import com.selnedor.download.UpdateChecker;
import com.dalvolor.base.BaseActivity;
import com.dalvolor.utils.LogUtils;
import com.mob.bbssdk.gui.GUIManager;
import com.mob.bbssdk.gui.utils.ToastUtils;
import com.mob.bbssdk.gui.views.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Label that shows GUIManager's cache-size text. It is rewritten by refreshCacheSize at setup
     * and after each cache clear.
     */
    private TextView cacheSizeText;
    private ViewGroup clearCacheLayout;

    /**
     * Switches backed by preference keys. Their initial checked state is set before the shared
     * listener is attached, so loading values does not write them straight back.
     */
    private Switch downloadConfigSwitch;
    private Switch hardDecodeSwitch;
    private Switch littleWindowSwitch;
    private Switch notifySwitch;
    private Switch backgroundSwitch;
    private Switch cpuWakeupSwitch;
    private Switch hidePrograssBarSwitch;
    private Switch changeEngineSwitch;
    private Switch closeAdSwitch;

    private LinearLayout checkUpdateLayout;

    /**
     * Rows that open the folder chooser, one for the main download root and one for the transfer
     * folder used with an external SD card.
     */
    private LinearLayout strongeSelectLayout;
    private LinearLayout transferStrongeSelectLayout;
    private LinearLayout shareLogLayout;
    private LinearLayout networkDiagnosisLayout;
    private LinearLayout changeEngineLayout;
    private TextView pathText;
    private TextView transferPathText;
    private TextView engineTypeText;

    /**
     * Field holding the BT tracker announce list exactly as the download engine returns it. It is
     * written back only through updateAnnounceButton.
     */
    private EditText trackerInput;
    private Button updateAnnounceButton;
    private EditText panThreadCountInput;
    private Button setThreadCountButton;

    private EditText downCountInput;
    private Button setDownCountButton;

    /**
     * Runs once per screen and does all the view lookup and listener wiring. Any switch whose
     * listener writes a preference must get its setChecked call before setOnCheckedChangeListener,
     * or the load itself would fire a save.
     */
    @Override
    public void initView() {
        super.initView();
        setTitle("设置");
        TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
        tb.setTitle("设置");
        tb.setLeftImageResource(R.drawable.bbs_ic_back_white);
        tb.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        tb.setTitleColor(0xffffffff);
        tb.getLeftImageView().setOnClickListener(this::closeActivity);

        cacheSizeText = (TextView) findViewById(R.id.textViewCacheSize);
        clearCacheLayout = (ViewGroup) findViewById(R.id.layoutClearCache);
        downloadConfigSwitch = (Switch) findViewById(R.id.switchDownloadConfig);
        hardDecodeSwitch = (Switch) findViewById(R.id.switchHardDecode);
        littleWindowSwitch = (Switch) findViewById(R.id.switchLittleWindow);
        hidePrograssBarSwitch = (Switch) findViewById(R.id.switchHidePrograssBar);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.layoutCheckUpdate);
        shareLogLayout = (LinearLayout) findViewById(R.id.layoutShareLog);
        strongeSelectLayout = (LinearLayout) findViewById(R.id.layoutStrongeSelect);
        transferStrongeSelectLayout = (LinearLayout) findViewById(R.id.layoutTransferStrongeSelect);
        networkDiagnosisLayout = (LinearLayout) findViewById(R.id.layoutNetworkDiagnosis);
        notifySwitch = (Switch) findViewById(R.id.switchNotify);
        backgroundSwitch = (Switch) findViewById(R.id.switchBackground);
        cpuWakeupSwitch = (Switch) findViewById(R.id.switchCpuWakeup);
        closeAdSwitch = (Switch) findViewById(R.id.switchCloseAd);
        changeEngineLayout = (LinearLayout) findViewById(R.id.layoutChangeEngine);
        changeEngineSwitch = (Switch) findViewById(R.id.switchChangeEngine);
        engineTypeText = (TextView) findViewById(R.id.tv_engine_type);
        pathText = (TextView) findViewById(R.id.tv_path);
        transferPathText = (TextView) findViewById(R.id.tv_transfer_path);
        updateAnnounceButton = (Button) findViewById(R.id.btn_update_announce);
        trackerInput = (EditText)findViewById(R.id.inputBtTracker);
        // Prefills the tracker box with the engine's current announce list, so the user edits the
        // live value rather than starting from empty.
        trackerInput.setText(DownloadEngine.getEngine(getApplicationContext()).getAnnounceList());

        // Opens an external tracker list in whatever app handles ACTION_VIEW for a web URL.
        // Nothing is read back automatically, so the user must paste trackers by hand.
        findViewById(R.id.tv_get_tracker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://github.com/ngosang/trackerslist/blob/master/trackers_best.txt");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        updateAnnounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = trackerInput.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces counts as empty. In that
                // case the engine is left untouched and a toast warns that downloads may fail.
                if(TextUtils.isEmpty(inputString)){
                    showToast("您没有设置bttracker，会导致下载失败哦~");
                    return;
                }

                DownloadEngine.getEngine(getApplicationContext()).updateAnnounceList(inputString);
                // Re-reads the list from the engine after updating it, so the field shows what the
                // engine actually stored rather than the raw input.
                trackerInput.setText(DownloadEngine.getEngine(getApplicationContext()).getAnnounceList());

                // Running tasks are not restarted here, and the toast tells the user to pause and
                // resume them for the new trackers to apply.
                showToast("设置成功，需暂停重新开始任务才可生效~");
            }
        });

        // Notifications default to on when the "openNotify" key has never been saved. Each toggle
        // is written immediately.
        boolean opennotify = PreferenceManager.getInstance().getBooleanValue("openNotify", true);
        notifySwitch.setChecked(opennotify);
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceManager.getInstance().saveBoolean("openNotify", isChecked);
            }
        });

        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateChecker.getInstance().checkUpdate(SettingActivity.this,true,true);
            }
        });

        // The download root label is filled only when the engine instance is non-null. Otherwise
        // it keeps its layout text.
        if(DownloadEngine.getEngine(this)!=null){
            pathText.setText(DownloadEngine.getEngine(this).rootPath());
        }
        strongeSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Android 11 (R) and later, the chooser is not opened until the app holds
                // all-files access. Without it the permission dialog is shown and the click ends
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean isHave = Environment.isExternalStorageManager();
                    if (!isHave) {
                        showStoragePermissionDialog(SettingActivity.this);
                        return;
                    }
                }

                Content content = new Content();
                content.e("选择存储文件夹");
                content.a("选择");
                content.d("取消");
                content.f("内部存储卡");
                content.g("剩余 %s");

                // The chooser opens at the engine's current rootPath(). The select listener is
                // attached after the chooser is created and shown.
                StorageChooser.Builder builder = new StorageChooser.Builder()
                        .withActivity(SettingActivity.this)
                        .withFragmentManager(getFragmentManager())
                        .a(true)
                        .d("dir")
                        .e(true)
                        .i(true)
                        .withContent(content)
                        .j(false)
                        .a(DownloadEngine.getEngine(SettingActivity.this).rootPath());
                final StorageChooser chooser = builder.c();
                chooser.b();
                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        try {
                            // Choosing the folder that is already the root does nothing: no save
                            // and no toast.
                            if(DownloadEngine.getEngine(SettingActivity.this).rootPath().equals(path)){
                                return;
                            }

                            if(!TextUtils.isEmpty(path)){
                                File file = new File(path);
                                // Only a writable folder is saved under "downloadPath". The label
                                // is then refreshed from the engine's rootPath() rather than from
                                // the chosen path.
                                if(file.canWrite()){
                                    PreferenceManager.getInstance().saveString("downloadPath",path);
                                    pathText.setText(DownloadEngine.getEngine(SettingActivity.this).rootPath());
                                    Toast.makeText(SettingActivity.this, "下载存储路径选择成功", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(SettingActivity.this, "文件路径：" + path + "不可写，请重新选择。" + "若您是选择外置存储卡，请选择" + "./Android/data/com.norvetra.download/目录.", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                // A null or empty path gets the same not-writable message as a
                                // read-only folder. That message suggests the app's own folder on
                                // an external card.
                                Toast.makeText(SettingActivity.this, "文件路径：" + path + "不可写，请重新选择。" + "若您是选择外置存储卡，请选择" + "./Android/data/com.norvetra.download/目录.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SettingActivity.this, "文件不可写，请重新选择。" , Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // An empty saved "transferPath" means no transfer folder is set. In that case the label
        // keeps its layout text.
        String transferPath = PreferenceManager.getInstance().getStringValue("transferPath","");
        if(!TextUtils.isEmpty(transferPath)){
            transferPathText.setText(transferPath);
        }

        transferStrongeSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same all-files access gate on Android 11+ as for the download root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean isHave = Environment.isExternalStorageManager();
                    if (!isHave) {
                        showStoragePermissionDialog(SettingActivity.this);
                        return;
                    }
                }
                Content content = new Content();
                content.e("选择转存文件夹");
                content.a("选择");
                content.d("取消");
                content.f("内部存储卡");
                content.g("剩余 %s");

                // Differs from the download-root chooser in one boolean builder flag and the
                // dialog title. The select handler below applies quite different checks.
                StorageChooser.Builder builder = new StorageChooser.Builder()
                        .withActivity(SettingActivity.this)
                        .withFragmentManager(getFragmentManager())
                        .a(true)
                        .d("dir")
                        .e(false)
                        .i(true)
                        .withContent(content)
                        .j(false)
                        .a(DownloadEngine.getEngine(SettingActivity.this).rootPath());
                final StorageChooser chooser = builder.c();
                chooser.b();
                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        try {
                            if(!TextUtils.isEmpty(path)){
                                // Map the app's external files dir from the internal storage root onto the chosen root
                                String newpath = DownloadApplication.getAppInstance().getExternalFilesDir(null).getAbsolutePath()
                                            .replace(Environment.getExternalStorageDirectory().getPath(), path);

                                // Example: if the external files dir is
                                // "/storage/emulated/0/Android/data/app/files" and the user picks
                                // "/storage/emulated/0", the path stays under the internal root.
                                // The setting is then cleared, and the label shows the hint text
                                // again.
                                if(newpath.startsWith(Environment.getExternalStorageDirectory().getPath())){
                                    showToast("您选择的转存目录是内置SD卡，不需要转存。");
                                    PreferenceManager.getInstance().saveString("transferPath","");
                                    transferPathText.setText("解决不能直接下载到外置sd卡问题【可能不稳定】");
                                }else {
                                    // A transfer folder is accepted only while the main download
                                    // root is on internal storage. If the root already lives
                                    // elsewhere, the user is told to switch it back first.
                                    if(!DownloadEngine.getEngine(SettingActivity.this).rootPath().startsWith(Environment.getExternalStorageDirectory().getPath())){
                                        showToast("您当前下载路径为外置SD卡，请先选择内置SD卡再选择转存路径。");
                                    }else {
                                        File file = new File(newpath);
                                        if(file.canWrite()){
                                            // Picking "/storage/ABCD" yields
                                            // "/storage/ABCD/Android/data/app/files" plus a "闪电下载"
                                            // subfolder. That subfolder's absolute path is what
                                            // gets saved and shown.
                                            File flashFile = new File(newpath+"/闪电下载");
                                            if(!flashFile.exists()){
                                                flashFile.mkdirs();
                                            }
                                            PreferenceManager.getInstance().saveString("transferPath",flashFile.getAbsolutePath());
                                            transferPathText.setText(flashFile.getAbsolutePath());
                                            Toast.makeText(SettingActivity.this, "下载存储路径选择成功", Toast.LENGTH_SHORT).show();
                                        }else {
                                            // Shown when the mapped app folder on the chosen card
                                            // cannot be written. Nothing is saved in that case.
                                            Toast.makeText(SettingActivity.this, "文件不可写，请重新选择。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }else {
                                Toast.makeText(SettingActivity.this, "文件不可写，请重新选择。", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SettingActivity.this, "文件不可写，请重新选择。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // All four preference switches default to off when their keys are absent.
        hidePrograssBarSwitch.setChecked(PreferenceManager.getInstance().getBooleanValue("switchHidePrograssBar",false));
        downloadConfigSwitch.setChecked(PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig",false));
        hardDecodeSwitch.setChecked(PreferenceManager.getInstance().getBooleanValue("switchVideoHardDecode",false));
        littleWindowSwitch.setChecked(PreferenceManager.getInstance().getBooleanValue("switchLittleWindow",false));
        // One listener serves four switches and tells them apart by identity against the fields. A
        // new switch must be both added here and registered below.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView == littleWindowSwitch){
                    if(buttonView.isChecked()){
                        // Turning the small-window switch on saves the flag only when the overlay
                        // permission is already held. Otherwise the permission request is started
                        // and nothing is stored. Turning it off always saves.
                        if(OverlayPermissionHelper.getInstance().hasOverlayPermission(SettingActivity.this)){
                            PreferenceManager.getInstance().saveBoolean("switchLittleWindow",buttonView.isChecked());
                        }else {
                            OverlayPermissionHelper.getInstance().requestOverlayPermission(SettingActivity.this);
                        }
                    }else {
                        PreferenceManager.getInstance().saveBoolean("switchLittleWindow",buttonView.isChecked());
                    }
                }else if(buttonView == downloadConfigSwitch){
                    PreferenceManager.getInstance().saveBoolean("switchDownloadConfig",buttonView.isChecked());
                    // Besides saving the flag, this posts a DownloadConfigChangeEvent on the RxBus so
                    // subscribers learn the download-config switch changed.
                    RxBus.getDefault().post(new DownloadConfigChangeEvent());
                }else if(buttonView == hardDecodeSwitch){
                    PreferenceManager.getInstance().saveBoolean("switchVideoHardDecode",buttonView.isChecked());
                }else if(buttonView == hidePrograssBarSwitch){
                    PreferenceManager.getInstance().saveBoolean("switchHidePrograssBar",buttonView.isChecked());
                }
            }
        };

        downloadConfigSwitch.setOnCheckedChangeListener(checkedListener);
        hardDecodeSwitch.setOnCheckedChangeListener(checkedListener);
        littleWindowSwitch.setOnCheckedChangeListener(checkedListener);
        hidePrograssBarSwitch.setOnCheckedChangeListener(checkedListener);

        // Fills the cache size label before the clear button can be used.
        refreshCacheSize();
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is made unclickable right after clearCache is started. The callback
                // makes it clickable again and refreshes the size only while the screen is not
                // finishing.
                ToastUtils.showToast(SettingActivity.this, "清理中...");
                GUIManager.clearCache(new GUIManager.ClearCacheListener() {
                    @Override
                    public void CacheCleared() {
                        if (SettingActivity.this != null && !SettingActivity.this.isFinishing()) {
                            clearCacheLayout.setClickable(true);
                            refreshCacheSize();
                        }
                        ToastUtils.showToast(SettingActivity.this, "清理完成");
                    }
                });
                clearCacheLayout.setClickable(false);
            }
        });

        shareLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity("superdownload://feedback");
            }
        });

        networkDiagnosisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog blocks the screen while the checks run on a plain background
                // thread. The result comes back through runOnUiThread.
                final ProgressDialog dialog = ProgressDialog.show(SettingActivity.this,null,"正在诊断网络，请稍后...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccess = false;
                        try{
                            // Five endpoints are probed in sequence with one OkHttpClient, and a
                            // failure does not stop the loop. Each result, body or stack trace, is
                            // written to the log that the feedback screen can share.
                            List<String> list = new ArrayList<>();
                            list.add("http://bbs.app-service.example/test.txt");
                            list.add("http://app.app-service.example/baidupcs/session");
                            list.add("http://bt.app-service.example/test.txt");
                            list.add("http://torrent.app-service.example/test.txt");
                            list.add("http://203.0.113.10/test.txt");
                            OkHttpClient client = new OkHttpClient();
                            // A set app.server.url (the server stand-in) takes each host's place.
                            String base = System.getProperty("app.server.url");
                            boolean allOk = true;
                            for(String url : list){
                                try{
                                    Request request = new Request.Builder().url(base == null ? url : url.replaceFirst("^http://[^/]+/", base)).build();
                                    Response response = client.newCall(request).execute();
                                    String body = response.body().string();
                                    // Integer division keeps only the status class. 204 / 100 = 2
                                    // passes, while 301 or 404 give 3 or 4 and mark the run as
                                    // failed.
                                    if(response.code()/100!=2){
                                        allOk = false;
                                    }
                                    LogUtils.w("connect "+url+" body:"+body, 1);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    allOk = false;
                                    LogUtils.w("connect "+url+" exception:"+Log.getStackTraceString(e), 1);
                                }
                            }
                            isSuccess = allOk;
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtils.w("NetworkDiagnosis->"+ Log.getStackTraceString(e), 1);
                        }

                        final boolean finalSuccess = isSuccess;
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast and dismiss are skipped if the user has left the
                                // screen, since the dialog's window may already be gone.
                                if(SettingActivity.this.isFinishing() || SettingActivity.this.isDestroyed() ){
                                    return;
                                }
                                dialog.dismiss();
                                Toast.makeText(SettingActivity.this, "网络诊断完成,"+(finalSuccess==true?"一切正常。":"诊断异常,请使用带日志反馈将诊断结果告诉我们。")+" ",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).start();

            }
        });

        // Also called from onResume, and each call replaces the switch listener. Setup and resume
        // therefore share one code path.
        refreshBackgroundSwitch();
        refreshCpuWakeupSwitch();

        panThreadCountInput = (EditText) findViewById(R.id.input_pan_thread_count);
        // Stored thread count defaults to 128, which is the upper limit of the accepted range.
        int count = PreferenceManager.getInstance().getIntegerValue("PanThreadCount",128);
        panThreadCountInput.setText(String.valueOf(count));
        setThreadCountButton = (Button) findViewById(R.id.btn_set_thread_count);
        setThreadCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countInput = panThreadCountInput.getText().toString();
                try{
                    // Empty text, letters or values beyond int range throw NumberFormatException
                    // and land in the catch. The same 1–128 hint is shown. Example: "0" or "129"
                    // fail the range check, and "64" is saved.
                    int lastCount = Integer.parseInt(countInput);
                    if(lastCount>=1 && lastCount<=128){
                        PreferenceManager.getInstance().saveInteger("PanThreadCount",lastCount);
                        showToast("设置成功，需重启应用生效。");
                    }else {
                        showToast("线程数为1-128");
                    }
                }catch (Exception e){
                    showToast("线程数为1-128");
                }
            }
        });

        downCountInput = (EditText) findViewById(R.id.input_down_count);
        setDownCountButton = (Button) findViewById(R.id.btn_set_down_count);
        int downCount = PreferenceManager.getInstance().getIntegerValue("DownQueueCount",4);
        downCountInput.setText(String.valueOf(downCount));
        setDownCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The VIP check runs before parsing, so non-VIP users get the VIP message whatever
                // they typed.
                if(!MyApplication.getInstance().isVip()){
                    showToast("只允许VIP用户设置同时下载任务数哦。");
                    return;
                }

                String countInput = downCountInput.getText().toString();
                try{
                    int lastCount = Integer.parseInt(countInput);
                    // Accepts 1 to 15 concurrent tasks, default 4. Out-of-range and unparsable
                    // input share one message and leave the stored value unchanged.
                    if(lastCount>=1 && lastCount<=15){
                        PreferenceManager.getInstance().saveInteger("DownQueueCount",lastCount);
                        showToast("设置成功，需重启应用生效。");
                    }else {
                        showToast("同时下载任务数为1-15");
                    }
                }catch (Exception e){
                    showToast("同时下载任务数为1-15");
                }
            }
        });

        int currentEngineType = DownloadApplication.getInstance().getDownloadEngineType();
        // Shows the engine type the application reports now, next to the value recommended by
        // remote config under "engineType", which defaults to 1.
        engineTypeText.setText("切换下载引擎  当前:" + currentEngineType+"    推荐:"+String.valueOf(AppConfigManager.getInstance().getValue("engineType", 1)));
        // Any change of the switch's checked state opens the confirmation. The switch position
        // itself is never read or saved, and pressing cancel leaves it where the user moved it.
        changeEngineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new AlertDialog.Builder(SettingActivity.this).setTitle(null).setMessage("是否切换下载引擎？")
                        .setPositiveButton("切换", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // Toggles between engine types 1 and 2, based on the type saved
                                // so far. The choice is saved under "sp_engine_type" and takes
                                // effect only after a restart.
                                int newEngineType = (DownloadApplication.getInstance().getDownloadEngineType() == 1) ? 2 : 1;
                                PreferenceManager.getInstance().saveInteger("sp_engine_type", newEngineType);

                                // The label now shows the newly saved type, while the running
                                // engine keeps the old one until the app restarts.
                                engineTypeText.setText("切换下载引擎  当前:" + newEngineType +"    推荐:"+String.valueOf(AppConfigManager.getInstance().getValue
                                        ("engineType", 1)));
                                // Runs the restart prompt as a later message on the main looper
                                // instead of inside the dialog button callback.
                                new Handler(Looper.getMainLooper()).post(() -> promptRestart());
                            }

                            private void promptRestart() {
                                DownloadApplication.getInstance().setNeedReStart(true,"切换引擎需要重启APP，是否重启生效？");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        // Uses a click listener rather than a checked-change listener, so the setChecked call in
        // onResume and the revert below do not re-enter this code.
        closeAdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(closeAdSwitch.isChecked()){
                    int score = DownloadApplication.getInstance().score();
                    // Closing ads needs a score of at least 30. With 29 the switch is turned back
                    // off and closeAd(false) is sent. With 30 or more closeAd(true) is applied.
                    if(score < 30){
                        showToast("您的积分不足30。");

                        closeAdSwitch.setChecked(false);
                        DownloadApplication.getInstance().closeAd(false);
                    }else {
                        DownloadApplication.getInstance().closeAd(true);
                    }
                }else {
                    DownloadApplication.getInstance().closeAd(false);
                }

            }
        });
    }

    /**
     * Used as a method reference for the title bar's back icon. It simply finishes the screen.
     */
    private void closeActivity(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * On Android 6 (M) and later the switch shows the real exemption state. Any toggle goes to
     * requestBatteryWhitelist, which decides what to do. Below M the whole "layoutBackground" row
     * is hidden, since there is no battery optimization to exempt from.
     */
    private void refreshBackgroundSwitch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoring = isIgnoringBatteryOptimization();
            // The listener from the previous call is removed first, so showing the real state on
            // resume does not re-enter requestBatteryWhitelist.
            backgroundSwitch.setOnCheckedChangeListener(null);
            backgroundSwitch.setChecked(isIgnoring);
            backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestBatteryWhitelist(SettingActivity.this);
                }
            });
        } else {
            // Below M, backgroundSwitch never gets a listener, and its row is not visible.
            findViewById(R.id.layoutBackground).setVisibility(View.GONE);
        }
    }

    private void refreshCpuWakeupSwitch() {
        // State comes from CleanupUtils, and each toggle both stores the flag and applies it right
        // away with the application context.
        cpuWakeupSwitch.setChecked(CleanupUtils.isCpuWakeupEnabled());
        cpuWakeupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CleanupUtils.setCpuWakeupEnabled(isChecked);
                CleanupUtils.applyCpuWakeup(getApplicationContext());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshBackgroundSwitch();
        refreshCpuWakeupSwitch();

        // Ad state may have changed elsewhere, so it is re-read on every resume. The close-ad
        // listener reacts only to clicks, so this setChecked does not call closeAd.
        closeAdSwitch.setChecked(DownloadApplication.getInstance().isCloseAd());
    }

    /**
     * Called from the background switch listener on Android 6 and later. If the app is not yet
     * exempt, it opens the system request for this package. When the user returns, onResume
     * re-reads the real state.
     */
    public void requestBatteryWhitelist(Activity activity) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
            if (!isIgnoring) {
                try {
                    Intent intent = new Intent(Settings
                            .ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                    showToast("打开电池白名单页面失败，请手动前往电池优化页面。");

                    backgroundSwitch.setChecked(isIgnoring);
                }
            } else {
                // The toast appears only when the user tried to switch off.
                if(!backgroundSwitch.isChecked()) {
                    showToast("请去系统电池管理页面关闭。");
                }

                // The exemption cannot be withdrawn from inside the app, so the switch is forced
                // back on to match the system state.
                backgroundSwitch.setChecked(true);
            }
        }
    }

    /**
     * Static so other screens can reuse it. One dialog callback opens the system's all-files
     * access settings through the activity passed in, and the other just dismisses the dialog.
     */
    public static void showStoragePermissionDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .b("闪电下载需要获取全局文件访问权限，是否现在去授权(不授权可能会导致下载失败)？")
                .c("去授权").e("取消")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                        activity.startActivity(intent);
                    }
                })
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .i();
    }

    /**
     * Before Android 6 the method reports the app as already exempt, because those releases have
     * no such optimization.
     */
    private boolean isIgnoringBatteryOptimization() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return true;
    }

    /**
     * Reads the display text straight from GUIManager, so the label matches whatever cache that
     * manager tracks and clears.
     */
    protected void refreshCacheSize() {
        cacheSizeText.setText(GUIManager.getCacheSizeText());
    }
}
