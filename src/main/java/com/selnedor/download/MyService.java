/*
 * Keeps stored download rows in an ObjectBox store in step with DownloadManager and its engine,
 * running as an Android service. Add, resume, pause, delete and play requests read and write the
 * stored DownloadModel row for a url, then call the manager, and the manager's callbacks write
 * status, progress and chosen file indexes back. A url that starts with "/" and contains "#@"
 * names one file inside a torrent task as path plus file index, and most methods split it and work
 * on the parent row. A connectivity receiver and a config event pause or resume tasks by the
 * Wi-Fi-only setting. Callbacks and deletions share one lock, callbacks are ignored until
 * initService has run, and changes post a TaskChangeEvent so lists can refresh.
 */
package com.selnedor.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.utils.StringUtils;
import com.norvetra.download.engine.DownloadEngine;
import com.selnedor.GlobalConfig;
import com.selnedor.utils.Daemon;
import com.dalvolor.utils.FileUtils;
import com.dalvolor.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;
import rx.functions.Action1;
import io.objectbox.query.QueryBuilder;

//下载管理服务
public class MyService extends Service implements DownloadManager.DownloadCallback {
    private static final String TAG = "MyService";
    /**
     * Handed out by onBind; a caller in the same process casts it to LocalBinder and calls
     * getService to reach this instance directly.
     */
    private Binder binder = new LocalBinder();
    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }
    /**
     * Held around each read-modify-write of a stored row in the engine callbacks and in
     * deleteTask, so a progress update and a delete of the same url cannot interleave. Java locks
     * are reentrant, so deleteTask can call removeSubTask, which calls deleteTask again, while
     * already holding it.
     */
    private final Object lock = new Object();
    private SoundPool soundPool;
    /**
     * Handle returned by soundPool.load in initService; onStatusChanged plays it when a task
     * completes.
     */
    private int soundId;
    /**
     * Starts at 1 and is incremented before each use, so the foreground notification takes 2 and
     * each completion notification takes the next number, keeping a completion notice from
     * replacing the ongoing one or an earlier notice.
     */
    private AtomicInteger notificationIdCounter = new AtomicInteger(1);
    /**
     * Set on the main thread once initService returns; until then onStatusChanged,
     * onProgressChanged and onIndexesChanged return at once, so no callback writes rows before the
     * migration in initService has run.
     */
    boolean serviceReady=false;
    /**
     * Posted work runs on the looper from Daemon.looper(), one runnable at a time in posting
     * order; the bulk pause, stop and resume passes and index changes go through it.
     */
    private Handler workHandler = new Handler(Daemon.looper());
    /**
     * Brings toasts and delete callbacks back to the main thread from the executor.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so queued deletions run one after another in the order they were
     * submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Kept so onDestroy can unregister the receiver and end the subscription.
     */
    private BroadcastReceiver networkReceiver;
    private Subscription configChangeSubscription;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("downloadService-> onCreate");
        // The callback is registered at once, but the three callbacks ignore events until
        // serviceReady is set below.
        DownloadManager.getInstance().setCallback(this);

        // initService is deferred by 300 ms on the main looper, and serviceReady flips only after
        // it returns, so it stays false if initService throws.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initService();
                serviceReady=true;
            }
        },300);
    }

    /**
     * Answers from the manager's own task list, not from the stored rows.
     */
    public boolean isEngineRunning(){
        return DownloadManager.getInstance().hasTasks();
    }

    /**
     * Runs once from the delayed runnable in onCreate: migrates stored rows, starts listening for
     * network and setting changes, goes foreground, loads the completion sound, and last resumes
     * unfinished tasks.
     */
    private void initService() {
        //处理下新旧版本兼容问题
        List<DownloadModel> list = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query().build().find();
        // Rows whose list fields are empty but whose JSON string fields are filled get the lists
        // rebuilt from the strings, and sub-tasks parsed this way are flagged as sub-tasks. Every
        // row is written back, changed or not.
        for (DownloadModel model : list) {
            if (model.getIndexList().isEmpty() && !TextUtils.isEmpty(model.getIndexs())) {
                model.getIndexList().addAll(JSON.parseArray(model.getIndexs(), Integer.class));
            }
            if (model.getSubBtTasks().isEmpty() && !TextUtils.isEmpty(model.getSubTaskInfo())) {
                model.getSubBtTasks().addAll(JSON.parseArray(model.getSubTaskInfo(), DownloadModel.class));
                for (DownloadModel downloadModel : model.getSubBtTasks()) {
                    downloadModel.setSubTask(true);
                }
            }
            DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
        }

        //监听网络
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the global context rather than the service, and onDestroy unregisters
            // it from that same context.
            GlobalConfig.getContext().registerReceiver(networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With the setting off only Wi-Fi counts, so moving to mobile data pauses
                    // everything; with it on, any connection resumes and losing it pauses. Both
                    // paths use the automatic pause, so a later resume picks the tasks up again.
                    if (!PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig", false)) {
                        //仅Wi-Fi下载
                        if (NetUtils.isWifi(context)) {
                            resumeAllTasks();
                        } else {
                            pauseAllTasks();
                        }
                    } else {
                        if (NetUtils.isConnected(context)) {
                            resumeAllTasks();
                        } else {
                            pauseAllTasks();
                        }
                    }
                }
            }, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A DownloadConfigChangeEvent re-applies the network rule without waiting for a connectivity
        // change. The error action is empty, so any failure in this chain is swallowed.
        configChangeSubscription = RxBus.getDefault().toObserverable(DownloadConfigChangeEvent.class).onBackpressureBuffer().subscribe(new Action1<DownloadConfigChangeEvent>() {
            @Override
            public void call(DownloadConfigChangeEvent data) {
                if (!PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig", false)) {
                    //仅Wi-Fi下载
                    if (NetUtils.isWifi(getApplicationContext())) {
                        resumeAllTasks();
                    } else {
                        pauseAllTasks();
                    }
                } else {
                    if (NetUtils.isConnected(getApplicationContext())) {
                        resumeAllTasks();
                    } else {
                        pauseAllTasks();
                    }
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {

            }
        });
        try {
            //notification初始化
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The ongoing notification uses its own channel, created on Android O and later, apart
            // from the channel used for completion notices.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_service_channel1");
            notificationBuilder.setSmallIcon(R.drawable.ic_logo_notification);
            notificationBuilder.setContentTitle("闪电下载引擎正在运行");
            notificationBuilder.setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("my_service_channel1", "闪电下载", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse("superdownload://main?tab=downlist"));
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
            // Needed because startMyService uses startForegroundService on newer versions; a
            // failure anywhere in this block is only printed and initService carries on.
            startForeground(notificationIdCounter.incrementAndGet(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //下载完成时的提示音
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.ding, 1);

        // This first resume runs whatever the current network is; the receiver applies the Wi-Fi
        // rule each time it fires.
        resumeAllTasks();
    }

    /**
     * On Android O and later the start must go through startForegroundService, which obliges the
     * service to call startForeground soon after; initService does so about 300 ms after onCreate.
     */
    public static void startMyService(Context context) {
        System.out.println("downloadService-> startMyService : "+context.getClass().getName());
        Intent service = new Intent(context, MyService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    //暂停所有下载中的任务
    private void pauseAllTasks() {
        // Pauses with onPause true, so each task ends as STATUS_PAUSE, a state resumeAllTasks
        // picks up again when the network allows.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                //所有下载中的任务暂停
                List<DownloadModel> list = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query().notEqual(DownloadModel_.status, DownloadModel.STATUS_COMPLETE)
                        .build().find();
                // The query only drops completed rows; this check narrows it to waiting,
                // downloading and already paused ones, so manually paused or failed rows are left
                // alone.
                for (DownloadModel model : list) {
                    if (model.getStatus() == DownloadModel.STATUS_WAIT
                            || model.getStatus() == DownloadModel.STATUS_DOWNLOADING
                            || model.getStatus() == DownloadModel.STATUS_PAUSE) {
                        pauseTask(model.getUrl(), true);
                    }
                }
            }
        });
    }

    //停止所有下载中的任务
    public void stopAllTasks() {
        // Same pass as pauseAllTasks but with onPause false, so tasks end as STATUS_HAND_PAUSE,
        // which resumeAllTasks does not restart.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                //所有下载中的任务暂停
                List<DownloadModel> list = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query().notEqual(DownloadModel_.status, DownloadModel.STATUS_COMPLETE)
                        .build().find();
                for (DownloadModel model : list) {
                    if (model.getStatus() == DownloadModel.STATUS_WAIT
                            || model.getStatus() == DownloadModel.STATUS_DOWNLOADING
                            || model.getStatus() == DownloadModel.STATUS_PAUSE) {
                        pauseTask(model.getUrl(), false);
                    }
                }
            }
        });
    }

    //从暂停状态继续下载
    private void resumeAllTasks() {
        // Restarts each unfinished row that is waiting, downloading, paused or querying; manually
        // paused rows stay as they are.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadModel> list = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query().notEqual(DownloadModel_.status, DownloadModel.STATUS_COMPLETE)
                        .build().find();
                //DB中已添加的任务继续下载
                for (DownloadModel model : list) {
                    if (model.getStatus() == DownloadModel.STATUS_WAIT
                            || model.getStatus() == DownloadModel.STATUS_DOWNLOADING
                            || model.getStatus() == DownloadModel.STATUS_PAUSE
                            || model.getStatus() == DownloadModel.STATUS_QUERING) {
                        // The row is set to STATUS_WAIT and stored before addDownload, so it shows
                        // as queued before the engine reports anything.
                        model.setStatus(DownloadModel.STATUS_WAIT);
                        model.setSavePath(model.getSavePath());
                        DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
                        // For a torrent with chosen files, indexes whose sub-file is complete or
                        // manually paused are dropped, with sub-files looked up as url + "#@" +
                        // index. Example: [0, 1, 2] with 0 complete and 2 hand-paused gives [1];
                        // if every index drops out, an empty list rather than null reaches
                        // addDownload.
                        List<Integer> indexes = model.getIndexList();
                        List<Integer> selectedIndexes = null;
                        if (indexes != null && indexes.size() > 0) {
                            selectedIndexes = new ArrayList<>(indexes);
                            List<Integer> completedIndex = new ArrayList<>();
                            for (int index : selectedIndexes) {
                                DownloadModel subTask = model.getBTSubTask(model.getUrl() + "#@" + index);
                                if (subTask != null) {
                                    if (subTask.getStatus() == DownloadModel.STATUS_COMPLETE
                                            || subTask.getStatus() == DownloadModel.STATUS_SUB_HAND_PAUSE) {
                                        completedIndex.add(index);
                                    }
                                }
                            }
                            selectedIndexes.removeAll(completedIndex);
                        }
                        // Resumes with no group, isPlay false and prior -1, but keeps the stored
                        // name, path, headers and aria2 flag.
                        DownloadManager.getInstance().addDownload(model.getUrl(), model.getFname(), model.getSavePath(), null,
                                selectedIndexes, false, -1, model.getHeaders(), model.isAria2());
                    }
                }
            }
        });
    }

    /**
     * A "#@" url gives the torrent path in playUrl and the file index in index; a plain url keeps
     * index -1. Returns null only when the add at the end returns no row.
     */
    public DownloadInfo getPlayInfo(String url, HashMap<String, String> headers) {
        //如果下载完成直接返回file路径，否则返回本地服务代理地址
        String playUrl = url;
        int index = -1;
        // For "/x/a.torrent#@3" playUrl becomes "/x/a.torrent" and index 3; any further "#@" parts
        // are ignored.
        if (url.startsWith("/") && url.contains("#@")) {
            String[] urls = url.split("#@");
            playUrl = urls[0];
            index = Integer.parseInt(urls[1]);
        }
        DownloadModel model = DownloadApplication.getInstance().getBoxStore()
                .boxFor(DownloadModel.class)
                .query()
                .equal(DownloadModel_.url, playUrl, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findFirst();
        if (model != null) {//普通文件/种子文件的子文件
            // A finished single-file task is served from its file; a finished directory task falls
            // through to the sub-file check.
            if (model.getStatus() == DownloadModel.STATUS_COMPLETE && model.getIsDir() == 0) {
                return new DownloadInfo("file://" + FileUtils.encodeFilePath(model.getSavePath()), playUrl, model.getFname());
            }
            if (model.getIsDir() == 1) {
                // The sub-file is looked up by the full url including "#@"; one not yet complete
                // is added with isPlay true and its index as prior, and the proxy url for that
                // index is returned.
                DownloadModel subTask = model.getBTSubTask(url);
                if (subTask != null) {
                    if (subTask.getStatus() == DownloadModel.STATUS_COMPLETE) {
                        return new DownloadInfo("file://" + FileUtils.encodeFilePath(subTask.getSavePath()), playUrl, subTask.getFname());
                    } else {
                        //磁力未下载完整,下载未下载子文件，优先播放
                        addTaskWithIndexes(url, null, null, true, index, headers);
                        return new DownloadInfo(DownloadManager.getInstance().getPlayUrl(subTask.getSavePath(), url, index), playUrl, subTask.getFname());
                    }
                }
            }
        }
        // When no finished file is found, the url is added or resumed, and a proxy url with index
        // -1 is returned. A sub file whose parent task is gone gives null.
        model = addTaskWithIndexes(url, null, null, true, index, headers);
        if (model == null) {
            return null;
        }
        //本地服务代理地址
        return new DownloadInfo(DownloadManager.getInstance().getPlayUrl(model.getSavePath(), url, -1), playUrl, model.getFname());
    }

    /**
     * Same as stopDownloadTask, a manual pause.
     */
    public void stopTask2(String url){
        stopDownloadTask(url);
    }

    /**
     * These add methods all funnel into addOrResumeTask and differ only in the defaults they pass:
     * no indexes, isPlay false, prior -1, aria2 false and no group unless stated.
     */
    public DownloadModel addTask(String url) {
        return addTaskWithName(url, null, null);
    }

    public DownloadModel addTaskWithHeaders(String url, HashMap<String, String> headers) {
        return addTaskWithName(url, null, headers);
    }

    public DownloadModel addTaskWithName(String url, String saveName, HashMap<String, String> headers) {
        return addTaskWithIndexList(url, saveName, null, headers);
    }

    /**
     * Adds a url or resumes its stored row, returning the row the manager produced, or the stored
     * row when nothing needs downloading. The mobile-data toast only warns; the add still goes
     * ahead.
     */
    public DownloadModel addOrResumeTask(String url, String saveName, List<Integer> selectedIndexes,
                                         boolean isPlay, int prior, HashMap<String, String> headers,
                                         boolean aria2, String group) {
        if (NetUtils.isMobile(this)) {
            if (!PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig", false)) {
                Toast.makeText(MyService.this, "您未开启允许使用流量下载，如需使用流量下载，请前往设置页面打开。", Toast.LENGTH_LONG).show();
            }
        }
        String playUrl = url;
        // A "#@" url resumes one sub-file: it is set to STATUS_WAIT, the parent row is stored, the
        // parent is re-added and the manager is told to select the index. The parent row is
        // returned, or null with nothing added when no parent is stored.
        if (url.startsWith("/") && url.contains("#@")) {
            String[] urls = url.split("#@");
            playUrl = urls[0];
            int index = Integer.parseInt(urls[1]);
            DownloadModel model = DownloadApplication.getInstance().getBoxStore()
                    .boxFor(DownloadModel.class)
                    .query()
                    .equal(DownloadModel_.url, playUrl, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (model != null) {
                //磁力种子下载中
                DownloadModel subModel = model.getBTSubTask(index);
                if (subModel != null) {
                    subModel.setStatus(DownloadModel.STATUS_WAIT);
                }
                DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
                //恢复父任务并选中该子文件
                addTask(playUrl);
                DownloadManager.getInstance().setIndexSelected(playUrl, index, isPlay);
            }
            return model;
        }
        DownloadModel model = DownloadApplication.getInstance().getBoxStore()
                .boxFor(DownloadModel.class)
                .query()
                .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findFirst();

        // Passed indexes win, otherwise the stored list is used. If any wanted index is not
        // already in the stored list, the row goes back to STATUS_WAIT; the list is then saved and
        // the sub-task list rebuilt from the manager.
        if (model != null) {
            List<Integer> indexes = selectedIndexes;
            //取旧的
            if (selectedIndexes == null) {
                indexes = model.getIndexList();
            }
            if (indexes == null && model.getIndexList() != null) {
                indexes = model.getIndexList();
            }
            selectedIndexes = indexes;
            if (indexes != null && indexes.size() > 0) {
                for (int index : indexes) {
                    if (model.getIndexList() == null || !model.getIndexList().contains(index)) {
                        model.setStatus(DownloadModel.STATUS_WAIT);
                        break;
                    }
                }
                model.setIndexList(indexes);
                model.setSubBtTasks(DownloadManager.getInstance().getSubTasks(model));
                DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
            }
            // Missing headers fall back to the stored ones; the addDownload call below uses the
            // stored headers anyway whenever a row exists.
            if (headers == null) {
                headers = model.getHeaders();
            }
        } else {
            // The analytics event is counted only for urls with no stored row.
            MobclickAgent.onEvent(this, "event_add_download");
        }
        if (model != null) {
            // A row that is still complete here is returned as is, so re-adding a finished url
            // does not restart it.
            if (model.getStatus() == DownloadModel.STATUS_COMPLETE) {
                return model;
            }
        }

        // For a stored row, sub-files that are complete or manually paused are dropped from a
        // copy, while the stored list keeps every index; allCompleted holds only if all are
        // complete, noMoreSelected if none still needs downloading. Example: [0, 1] with 0
        // complete and 1 hand-paused gives STATUS_HAND_PAUSE and a toast; adding a downloading 2
        // sends [2] to addDownload. For a new url the copy goes on unfiltered.
        List<Integer> tmpSelectedIndexes = null;
        if (selectedIndexes != null && selectedIndexes.size() > 0) {
            tmpSelectedIndexes = new ArrayList<>(selectedIndexes);
            if (model != null) {
                List<Integer> completed = new ArrayList<>();
                boolean noMoreSelected = true;
                boolean allCompleted = true;
                for (int index : tmpSelectedIndexes) {
                    DownloadModel subTask = model.getBTSubTask(model.getUrl() + "#@" + index);
                    if (subTask != null) {
                        if (subTask.getStatus() == DownloadModel.STATUS_COMPLETE) {
                            completed.add(index);
                        } else if (subTask.getStatus() == DownloadModel.STATUS_SUB_HAND_PAUSE) {
                            completed.add(index);
                            allCompleted = false;
                        } else {
                            noMoreSelected = false;
                            allCompleted = false;
                        }
                    } else {
                        noMoreSelected = false;
                        allCompleted = false;
                    }
                }
                tmpSelectedIndexes.removeAll(completed);
                //文件都下载完成了
                if (allCompleted) {
                    model.setStatus(DownloadModel.STATUS_COMPLETE);
                    DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
                    RxBus.getDefault().post(new TaskChangeEvent());
                    return model;
                }
                //若不存在未下载文件，则状态需要改为已暂停
                if (noMoreSelected || tmpSelectedIndexes.isEmpty()) {
                    model.setStatus(DownloadModel.STATUS_HAND_PAUSE);
                    DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
                    Toast.makeText(MyService.this, "种子子任务都暂停了，请前往文件夹内开始任务。", Toast.LENGTH_SHORT).show();
                    RxBus.getDefault().post(new TaskChangeEvent());
                    return model;
                }
            }
        }
        if (model != null) {
            model.setSavePath(model.getSavePath());
            DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
        }

        //对未下载的文件加入任务
        DownloadModel task = DownloadManager.getInstance().addDownload(url, model != null ? model.getFname() : saveName, model != null ? model.getSavePath() : null, group,
                tmpSelectedIndexes, isPlay, prior, model != null ? model.getHeaders() : headers, model != null ? model.isAria2() : aria2);
        // For a stored row the manager got the stored name, path, headers and aria2 flag, the
        // given ones serving only new urls; this lookup decides whether the returned task must
        // still be stored as a new row.
        DownloadModel storedTask = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class)
                .query()
                .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findFirst();
        //新任务写入数据库
        if (storedTask == null) {
            // A new row takes the update time, the manager's sub-task list and this call's prior,
            // aria2 flag, headers and group.
            task.setUpdateTime(System.currentTimeMillis());
            task.setSubBtTasks(DownloadManager.getInstance().getSubTasks(task));
            task.setPrior(prior);
            task.setAria2(aria2);
            task.setFname(task.getFname());
            task.setHeaders(headers);
            task.setGroup(group);
            DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(task);
            // The engine's first callbacks may have come before the row existed: the list refreshes now.
            RxBus.getDefault().post(new TaskChangeEvent());
        }
        return task;
    }

    public DownloadModel addTaskWithIndexes(String url, String saveName, List<Integer> selectedIndexes,
                                            boolean isPlay, int prior, HashMap<String, String> headers) {
        return addOrResumeTask(url, saveName, selectedIndexes, isPlay, prior, headers, false, null);
    }

    /**
     * aria2 true, no group and no indexes.
     */
    public DownloadModel addAria2Task(String url, String saveName, HashMap<String, String> headers) {
        return addOrResumeTask(url, saveName, null, false, -1, headers, true, null);
    }

    public DownloadModel addTaskToGroup(String url, String saveName, HashMap<String, String> headers, String group) {
        // Unlike addAria2Task, this also passes aria2 as true, and it attaches the group.
        return addOrResumeTask(url, saveName, null, false, -1, headers, true, group);
    }


    public DownloadModel addTaskWithIndexList(String url, String saveName, List<Integer> indexList, HashMap<String, String> headers) {
        return addTaskWithIndexes(url, saveName, indexList, false, -1, headers);
    }

    /**
     * Splits a "#@" url as getPlayInfo does and asks the manager for range information for the
     * torrent path and index, or index -1 for a plain url.
     */
    public String getStreamUrl(String url) {
        String playUrl = url;
        int index = -1;
        if (url.startsWith("/") && url.contains("#@")) {
            String[] urls = url.split("#@");
            playUrl = urls[0];
            index = Integer.parseInt(urls[1]);
        }
        return DownloadManager.getInstance().getRangeInfo(playUrl, index);
    }

    /**
     * A manual pause: the row ends as STATUS_HAND_PAUSE, which resumeAllTasks leaves alone.
     */
    public void stopDownloadTask(String url) {
        pauseTask(url, false);
    }

    /**
     * onPause true records an automatic pause, STATUS_PAUSE, and false a manual one,
     * STATUS_HAND_PAUSE; for a plain url the manager cancels first and the stored row is then
     * updated if it exists.
     */
    public void pauseTask(String url, boolean onPause) {
        // A sub-file is paused by marking it STATUS_SUB_HAND_PAUSE and unselecting its index in
        // the manager. A copy of the index list is then checked, and if no index is left that is
        // neither complete nor hand-paused, the whole parent is paused manually. Example: [0, 1]
        // with 0 complete; pausing 1 leaves none, so stopDownloadTask runs on the torrent path.
        if (url.startsWith("/") && url.contains("#@")) {
            //磁力文件暂停
            String[] urls = url.split("#@");
            String playUrl = urls[0];
            Integer index = Integer.parseInt(urls[1]);
            DownloadModel model = DownloadApplication.getInstance().getBoxStore()
                    .boxFor(DownloadModel.class)
                    .query()
                    .equal(DownloadModel_.url, playUrl, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (model != null) {
                DownloadModel subTask = model.getBTSubTask(index);
                if (subTask != null) {
                    subTask.setStatus(DownloadModel.STATUS_SUB_HAND_PAUSE);
                }
                DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
                DownloadManager.getInstance().unselectIndexAndNotify(urls[0], index);
                List<Integer> indexList = new ArrayList<>(model.getIndexList());
                List<Integer> completedIndex = new ArrayList<>();
                for (int i : indexList) {//排除已经完成和全部暂停的任务
                    DownloadModel subModel = model.getBTSubTask(i);
                    if (subModel != null) {
                        if (subModel.getStatus() == DownloadModel.STATUS_COMPLETE
                                || subModel.getStatus() == DownloadModel.STATUS_SUB_HAND_PAUSE) {
                            completedIndex.add(i);
                            continue;
                        }
                    }
                }
                indexList.removeAll(completedIndex);
                //没有待下载的子文件时暂停整个任务
                if (indexList.isEmpty()) {
                    stopDownloadTask(playUrl);
                }
            }
        } else {
            DownloadManager.getInstance().cancelDownload(url, onPause);
            //修改文件状态
            DownloadModel model = DownloadApplication.getInstance().getBoxStore()
                    .boxFor(DownloadModel.class)
                    .query()
                    .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (model != null) {
                model.setStatus(onPause ? DownloadModel.STATUS_PAUSE : DownloadModel.STATUS_HAND_PAUSE);
                DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
            }
        }
    }

    /**
     * Runs deleteTask on the executor and then posts callback to the main thread, so it runs after
     * the row is gone or the delete was refused.
     */
    public void deleteTaskAsync(final String url, final Runnable callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteTask(url);
                mainHandler.post(callback);
            }
        });
    }

    /**
     * Deletes the urls one by one on the same thread and posts callback once, after the last.
     */
    public void deleteTasksAsync(final List<String> urls, final Runnable callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    deleteTask(url);
                }
                mainHandler.post(callback);
            }
        });
    }

    /**
     * Removes one sub-file from a stored torrent row: its entry and index leave the lists, the row
     * is stored and the file on disk is deleted. When no sub-tasks remain the whole task is
     * deleted. Any exception is printed and swallowed.
     */
    private void removeSubTask(String url, Integer fileIndex) {
        try {
            DownloadModel task = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                    .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (task != null) {
                List<DownloadModel> list = task.getSubBtTasks();
                DownloadModel deletedSubTask = task.getBTSubTask(fileIndex);
                if (deletedSubTask != null) {
                    list.remove(deletedSubTask);
                    // fileIndex is an Integer, so remove(Object) takes out that value, not the
                    // element at that position: removing 5 from [3, 5] leaves [3].
                    task.getIndexList().remove(fileIndex);
                    DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(task);
                    File subFile = new File(deletedSubTask.getSavePath());
                    if (subFile.exists()) {
                        subFile.delete();
                    }
                    if (list.isEmpty()) {
                        // Reached while deleteTask holds lock; this works because the lock is
                        // reentrant.
                        deleteTask(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除任务或种子子文件
    private void deleteTask(String deletedUrl) {
        // A "#@" url removes one sub-file and never the parent row directly; when the split does
        // not give exactly two parts it returns with no change and no event.
        synchronized (lock) {
            String url = deletedUrl;
            if (deletedUrl.startsWith("/") && deletedUrl.contains("#@")) {
                String[] urls = deletedUrl.split("#@");
                url = urls[0];
                if (urls.length == 2) {
                    Integer fileIndex = Integer.parseInt(urls[1]);
                    DownloadManager.getInstance().unselectIndex(urls[0], fileIndex);
                    removeSubTask(url, fileIndex);
                    RxBus.getDefault().post(new TaskChangeEvent());
                }
                return;
            }
            DownloadModel task = DownloadApplication.getInstance().getBoxStore()
                    .boxFor(DownloadModel.class)
                    .query()
                    .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (task != null) {
                String savePath = task.getSavePath();
                // A task saved as a ".torrent" file is kept while another row whose url is that
                // path is unfinished; a toast naming that row is posted to the main thread and
                // nothing is deleted.
                if (savePath.toLowerCase().endsWith(".torrent")) {
                    DownloadModel torrentTask = DownloadApplication.getInstance().getBoxStore()
                            .boxFor(DownloadModel.class)
                            .query()
                            .equal(DownloadModel_.url, savePath, QueryBuilder.StringOrder.CASE_SENSITIVE)
                            .build()
                            .findFirst();
                    if (torrentTask != null && torrentTask.getStatus() != DownloadModel.STATUS_COMPLETE) {
                        //磁力还在下载,不可删除
                        String taskName = torrentTask.getFname();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyService.this, "该种子正在下载中，需先删除:" + taskName, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }
                MobclickAgent.onEvent(this, "event_download_delete");
                // The manager deletes the download first; a failure to remove the row afterwards
                // is printed and the event is still posted.
                DownloadManager.getInstance().deleteDownload(url, task.getSavePath());
                try {
                    DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).remove(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted even when no row matched the url.
            RxBus.getDefault().post(new TaskChangeEvent());
        }
    }

    /**
     * Stores the engine's new status for the row and refreshes its sub-task list from the manager;
     * the TaskChangeEvent at the end is posted even when no row exists.
     */
    @Override
    public void onStatusChanged(String url, int statusCode) {
        if(!serviceReady) return;
        synchronized (lock) {
            DownloadModel task = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                    .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (task != null) {
                System.out.println("set status:" + statusCode + "" + " url:" + url);
                task.setStatus(statusCode);
                task.setSubBtTasks(DownloadManager.getInstance().getSubTasks(task));
                // A completed magnet also posts a TaskChangeEvent with number 1 and the save path
                // as text, apart from the plain event posted at the end.
                if (statusCode == DownloadModel.STATUS_COMPLETE) {
                    if (DownloadEngine.getEngine(this).isMagnet(url)) {
                        TaskChangeEvent changeEvent = new TaskChangeEvent();
                        changeEvent.number = 1;
                        changeEvent.text = task.getSavePath();
                        RxBus.getDefault().post(changeEvent);
                    }
                }
                // The ding plays unless "openNotify" was turned off, and it defaults to on; the
                // notification is built with no sound and, on Android O and later, a channel with
                // sound, lights and vibration turned off.
                if (statusCode == DownloadModel.STATUS_COMPLETE) {
                    //播放通知音
                    if (PreferenceManager.getInstance().getBooleanValue("openNotify", true)) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                    }
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_service_channel");
                    notificationBuilder.setSmallIcon(R.drawable.ic_logo_notification);
                    notificationBuilder.setContentTitle(task.getFname() + "下载完成");
                    notificationBuilder.setSound(null);
                    Intent intent = new Intent();
                    // Magnet completions open the saved path through a deep link with the path
                    // URL-encoded; other tasks open the finished tab of the download list.
                    if (DownloadEngine.getEngine(this).isMagnet(url)) {
                        intent.setData(Uri.parse("superdownload://open_bt?path=" + URLEncoder.encode(task.getSavePath())));
                    } else {
                        intent.setData(Uri.parse("superdownload://main?tab=downlist&secTag=finish"));
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                    notificationBuilder.setAutoCancel(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel("my_service_channel", "闪电下载", NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableLights(false);
                        mChannel.enableVibration(false);
                        mChannel.setVibrationPattern(new long[]{0});
                        mChannel.setSound(null, null);
                        notificationManager.createNotificationChannel(mChannel);
                        notificationBuilder.setChannelId("my_service_channel");
                    }
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationManager.notify(notificationIdCounter.incrementAndGet(), notificationBuilder.build());
                    MobclickAgent.onEvent(this, "event_download_complete");
                } else if (statusCode == DownloadModel.STATUS_FAILED) {
                    //资源失效
                    MobclickAgent.onEvent(this, "event_download_failed");
                } else if (statusCode == DownloadModel.STATUS_DOWNLOADING) {
                    //开始,开始时间和已下载时间重置
                    task.setTotalDownRate(0);
                    task.setRate(0);
                    task.setStartTime(System.currentTimeMillis());
                    // If the manager holds a model for the url, the next progress callback
                    // overwrites this start time and task id with the manager's values.
                    task.setTaskId(0);
                }
                DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(task);
            }
            RxBus.getDefault().post(new TaskChangeEvent());
        }
    }

    /**
     * Copies one progress report into the stored row and marks it STATUS_DOWNLOADING, whatever
     * status it had before.
     */
    @Override
    public void onProgressChanged(String url, String savePath, long totalSize, long currentSize, long rate, String ranges, int peers) {
        if(!serviceReady) return;
        synchronized (lock) {
            DownloadModel task = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                    .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                    .findFirst();
            if (task != null) {
                task.setRate(rate);
                task.setHealth(peers);
                // A report of 0 bytes keeps the last stored size, and the file size is only raised
                // here, so a smaller total from a later report is ignored.
                if (currentSize > 0) {
                    task.setDownSize(currentSize);
                }
                if (totalSize > task.getFileSize()) {
                    task.setFileSize(totalSize);
                }
                task.setSubBtTasks(DownloadManager.getInstance().getSubTasks(task));
                task.setStatus(DownloadModel.STATUS_DOWNLOADING);
                // Remaining time is (totalSize − currentSize) × 1000 / rate passed to getTimeDes:
                // 6,000,000 left at a rate of 2,000,000 gives 3000. With rate 0 the old text stays
                // and no division happens.
                if (rate > 0) {
                    task.setRemainingTime(StringUtils.getTimeDes((totalSize - currentSize) * 1000 / rate));
                }
                DownloadModel stateTask = DownloadManager.getInstance().getModel(url);
                if (stateTask != null) {
                    task.setStartTime(stateTask.getStartTime());
                    task.setTaskId(stateTask.getTaskId());
                }
                // Each report adds its rate to the running sum, which onStatusChanged resets to 0
                // when a download starts.
                task.setTotalDownRate(task.getTotalDownRate() + rate);//累加下载速率
                task.setRanges(ranges);
                // An empty save path from the engine leaves the stored one in place.
                if (!TextUtils.isEmpty(savePath)) {
                    task.setSavePath(savePath);
                }
                DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(task);
            }
            RxBus.getDefault().post(new TaskChangeEvent());
        }
    }

    /**
     * Handled on workHandler under lock. A non-empty list replaces the stored indexes and rebuilds
     * the sub-tasks; a null or empty list deletes the whole task through the executor.
     */
    @Override
    public void onIndexesChanged(final String url, final List<Integer> indexes) {
        if (!serviceReady) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadModel task = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                            .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                            .build()
                            .findFirst();
                    if (task != null) {
                        if (indexes != null && indexes.size() > 0) {
                            task.setIndexList(indexes);
                            task.setSubBtTasks(DownloadManager.getInstance().getSubTasks(task));
                            DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(task);
                        } else {
                            deleteTaskAsync(url, null);
                        }
                    }
                    RxBus.getDefault().post(new TaskChangeEvent());
                }
            }
        });
    }

    /**
     * Releases the sound pool, unregisters the receiver from the global context and ends the
     * config subscription; each is checked for null because initService may not have run before
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
        if (networkReceiver != null) {
            GlobalConfig.getContext().unregisterReceiver(networkReceiver);
        }
        if (configChangeSubscription != null) {
            configChangeSubscription.unsubscribe();
        }
    }

    /**
     * Exact, case-sensitive lookup of the stored row for a url, or null when there is none.
     */
    public DownloadModel findTask(String url) {
        return DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findFirst();
    }
}
