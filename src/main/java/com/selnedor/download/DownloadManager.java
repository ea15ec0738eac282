/*
 * Queues downloads and drives them through an external download engine, which runs them as aria2,
 * torrent or thunder tasks. addDownload registers a model in modelsByUrl and puts it in
 * waitingQueue, which is ordered by the model's time. One background thread takes the earliest
 * model, waits until downloading is allowed on the current network, claims a slot in the bounded
 * downloadQueue and starts an engine task chosen by the url's form. Engine events arriving over
 * RxBus update the model. Completion, failure and cancel remove the model from downloadQueue and
 * modelsByUrl, which frees the slot for the next one, and every status and progress change goes
 * out through one DownloadCallback.
 */
package com.selnedor.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.utils.StringUtils;
import com.norvetra.download.engine.DownloadEngine;
import com.norvetra.download.engine.P2pDownloadEvent;
import com.norvetra.download.engine.TaskInfo;
import com.norvetra.download.engine.TorrentFileInfo;
import com.selnedor.GlobalConfig;
import com.dalvolor.utils.LogUtils;
import com.dalvolor.utils.NetUtils;
import com.xigua.Util.LinuxFileCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import io.objectbox.query.QueryBuilder;

/**
 * Process-wide singleton, reached through getInstance. All of its queues and maps are shared by
 * the worker thread, the event subscriber, the connectivity receiver, the transfer pool and the
 * callers' threads.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * Models that are registered but not started. The comparator puts the oldest time first. The
     * 10 is only an initial capacity; the queue is unbounded. addDownload and the eviction loops
     * change a model's time to move it in this order.
     */
    private PriorityBlockingQueue<DownloadModel> waitingQueue = new PriorityBlockingQueue<>(10, new TimeComparator());

    /**
     * Called without a null check from the worker thread, the event subscriber, the transfer pool
     * and the public methods, so setCallback has to run before the first model is added or the
     * first engine event arrives.
     */
    private DownloadCallback callback;

    /**
     * Written by both the worker thread and the connectivity receiver; volatile so each sees the
     * other's latest write.
     */
    private volatile boolean networkAvailable;

    /**
     * Monitor the worker waits on, with a 5 second timeout, while the network is not allowed; the
     * receiver calls notifyAll on it.
     */
    private final Object networkLock = new Object();

    /**
     * Models that hold an active slot. Its capacity comes from "DownQueueCount" (default 4), so
     * the worker's put blocks once that many are active. A remaining capacity of 0 is also what
     * triggers eviction in addDownload and setIndexSelected.
     */
    private LinkedBlockingQueue<DownloadModel> downloadQueue;

    /**
     * Every model that is waiting, active or being moved after completion, keyed by url. The
     * worker drops a taken model whose url is missing here, and engine events for missing urls are
     * ignored.
     */
    private Map<String, DownloadModel> modelsByUrl = new ConcurrentHashMap<>();

    private ExecutorService threadPool = Executors.newFixedThreadPool(4);
    /**
     * Runs the file moves started by onDownloadComplete, so a slow move never blocks the event
     * thread.
     */
    private ExecutorService cachedPool = Executors.newCachedThreadPool();


    /**
     * Runs only once, from getInstance. In order it resolves the download path, starts the worker
     * thread, subscribes to engine events and registers the connectivity receiver, so the first
     * getInstance call needs GlobalConfig.getContext() to be ready.
     */
    private DownloadManager() {
        PlaybackController.play();
        networkAvailable = false;
        // Read only once, so a later change to this preference does not resize the queue of this
        // instance.
        int size = PreferenceManager.getInstance().getIntegerValue("DownQueueCount", 4);
        downloadQueue = new LinkedBlockingQueue<>(size);

        try {
            String path = PreferenceManager.getInstance().getStringValue("downloadPath", "");
            String sdPath = PreferenceManager.getInstance().getStringValue("sdcard", "");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // An unwritable stored path is cleared, so the default path below applies.
                if (!file.canWrite()) {
                    PreferenceManager.getInstance().saveString("downloadPath", "");
                    path = "";
                }
            }
            // The default folder under external storage is created and saved only when both
            // "downloadPath" and "sdcard" are empty. For example, a stored path that cannot be
            // written plus an empty "sdcard" ends up here. If "sdcard" is set, the stored path is
            // simply left empty.
            if (TextUtils.isEmpty(path) && TextUtils.isEmpty(sdPath)) {
                String defaultPath = Environment.getExternalStorageDirectory().getPath() + "/Download/闪电下载";
                File file = new File(defaultPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                PreferenceManager.getInstance().saveString("downloadPath", file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The single consumer of waitingQueue, and it never exits. Each pass takes the oldest
        // model, waits for an allowed network, skips the model if it is no longer registered,
        // claims a slot, then starts the engine task. Only one model is started at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        LogUtils.w("start to take download model.");
                        // Blocks until a model is waiting. Models with equal times come out in no
                        // fixed order.
                        DownloadModel downloadModel = waitingQueue.take();
                        LogUtils.w("take download:" + downloadModel.getUrl());

                        boolean mobileNetwork = PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig", false);
                        // Wi-Fi is always allowed. Any other connection counts only when
                        // "switchDownloadConfig" is true, because && binds tighter than ||.
                        networkAvailable = NetUtils.isWifi(GlobalConfig.getContext()) || mobileNetwork && NetUtils.isConnected(GlobalConfig.getContext());
                        // Rechecked every 5 seconds even without a notify, so a broadcast lost
                        // between the check and the wait delays the start by at most 5 seconds. An
                        // interrupt is only printed.
                        while (!networkAvailable) {
                            synchronized (networkLock) {
                                try {
                                    networkLock.wait(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mobileNetwork = PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig", false);
                            networkAvailable = NetUtils.isWifi(GlobalConfig.getContext()) || mobileNetwork && NetUtils.isConnected(GlobalConfig.getContext());
                        }

                        LogUtils.w("DownloadManager:take model :" + downloadModel.getUrl());
                        // A model cancelled while it waited is removed from modelsByUrl, so it is
                        // dropped here without any status report and without taking a slot.
                        if (modelsByUrl.containsKey(downloadModel.getUrl())) {
                            // Read by the ten-minute torrent speed check in the event handler.
                            downloadModel.setStartTime(System.currentTimeMillis());
                            LogUtils.w("DownloadManagertake model and put to download queue -->" + downloadModel.getUrl());

                            // Blocks while the active queue is full. The slot is reserved before
                            // the task starts; a refused start gives it back below.
                            downloadQueue.put(downloadModel);
                            LogUtils.w("DownloadManagerput to download queue complete -->" + downloadModel.getUrl());
                            // aria2 tasks skip the querying status. They save into the parent
                            // folder of savePath under fname and use "PanThreadCount" threads
                            // (default 128).
                            if (downloadModel.isAria2()) {
                                LogUtils.w("DownloadManagerstart download by aria2.");
                                File saveFile = new File(downloadModel.getSavePath());
                                int threadCount = PreferenceManager.getInstance().getIntegerValue("PanThreadCount", 128);
                                try {
                                    long taskId = DownloadEngine.getEngine(GlobalConfig.getContext()).addAria2Task(downloadModel.getUrl(), saveFile.getParent(), downloadModel.getFname(), downloadModel.getHeaders(), threadCount);
                                    // A task id of 0 or below means the engine refused the task.
                                    // The failure is reported as -1, the reserved slot is freed
                                    // and the url is unregistered before the next take.
                                    if (taskId <= 0) {
                                        downloadModel.setStatus(DownloadModel.STATUS_FAILED);
                                        callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_FAILED);
                                        downloadQueue.remove(downloadModel);
                                        modelsByUrl.remove(downloadModel.getUrl());
                                        continue;
                                    }

                                    downloadModel.setTaskId(taskId);
                                    downloadModel.setStatus(DownloadModel.STATUS_DOWNLOADING);
                                    callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_DOWNLOADING);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    downloadModel.setStatus(DownloadModel.STATUS_FAILED);
                                    callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_FAILED);
                                    downloadQueue.remove(downloadModel);
                                    modelsByUrl.remove(downloadModel.getUrl());
                                }
                            } else {
                                File saveFile = new File(downloadModel.getSavePath());
                                // The querying status (66) is reported before the engine call, and
                                // the outcome then replaces it with 1 or -1.
                                downloadModel.setStatus(DownloadModel.STATUS_QUERING);
                                callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_QUERING);
                                // A url that begins with "/" is treated as a local torrent file
                                // path; every other url goes to addThunderTask.
                                if (downloadModel.getUrl().startsWith("/")) {
                                    String saveDir = downloadModel.getSavePath();
                                    // For a torrent stored as a folder (isDir 1), savePath is
                                    // itself the target folder. Otherwise savePath names a file
                                    // and its parent folder is used.
                                    if (downloadModel.getIsDir() != 1) {
                                        saveDir = saveFile.getParent();
                                    }
                                    try {
                                        LogUtils.w("torrent download:" + downloadModel.getUrl() + "  " + saveDir);
                                        long taskId = DownloadEngine.getEngine(GlobalConfig.getContext()).addTorrentTask(downloadModel.getUrl(), saveDir, downloadModel.getIndexList());
                                        // A prior of -1 means no preferred file. Any other value
                                        // is passed to the engine as the file index to favour, and
                                        // this runs before the task id is checked.
                                        if (downloadModel.getPrior() != -1) {
                                            DownloadEngine.getEngine(GlobalConfig.getContext()).setBtPriorSubTask(taskId, downloadModel.getPrior());
                                        }

                                        LogUtils.w("DownloadManagerstart download end taskId=" + taskId);
                                        if (taskId <= 0) {
                                            downloadModel.setStatus(DownloadModel.STATUS_FAILED);
                                            callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_FAILED);
                                            downloadQueue.remove(downloadModel);
                                            modelsByUrl.remove(downloadModel.getUrl());
                                            continue;
                                        }

                                        downloadModel.setTaskId(taskId);
                                        downloadModel.setStatus(DownloadModel.STATUS_DOWNLOADING);
                                        callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_DOWNLOADING);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        downloadModel.setStatus(DownloadModel.STATUS_FAILED);
                                        callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_FAILED);
                                        downloadQueue.remove(downloadModel);
                                        modelsByUrl.remove(downloadModel.getUrl());
                                    }
                                } else {
                                    try {
                                        long taskId = DownloadEngine.getEngine(GlobalConfig.getContext()).addThunderTask(downloadModel.getUrl(), saveFile.getParent(), downloadModel.getFname(), downloadModel.getHeaders());
                                        LogUtils.w("DownloadManagerstart download end taskId=" + taskId);
                                        if (taskId <= 0) {
                                            downloadModel.setStatus(DownloadModel.STATUS_FAILED);
                                            callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_FAILED);
                                            downloadQueue.remove(downloadModel);
                                            modelsByUrl.remove(downloadModel.getUrl());
                                            continue;
                                        }

                                        downloadModel.setTaskId(taskId);
                                        downloadModel.setStatus(DownloadModel.STATUS_DOWNLOADING);
                                        callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_DOWNLOADING);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        downloadModel.setStatus(DownloadModel.STATUS_FAILED);
                                        callback.onStatusChanged(downloadModel.getUrl(), DownloadModel.STATUS_FAILED);
                                        downloadQueue.remove(downloadModel);
                                        modelsByUrl.remove(downloadModel.getUrl());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.w("DownloadManagerstart download :thrown exception:" + Log.getStackTraceString(e));
                    }

                }
            }
        }).start();

        // Engine progress events, received on the thread that posts them, update the matching
        // model and settle completion or failure. Events for urls no longer in modelsByUrl are
        // ignored.
        RxBus.getDefault().toObserverable(P2pDownloadEvent.class).onBackpressureBuffer().subscribeOn(rx.schedulers.Schedulers.computation()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onP2pEvent((P2pDownloadEvent) o);
            }

            // Copies size, rate, ranges and health from the event onto the registered model and
            // forwards them. It then applies the torrent speed verdict and settles completion
            // before failure. Both outcomes remove the model and stop the engine task.
            public void onP2pEvent(final P2pDownloadEvent event) {
                String key = event.url;
                DownloadModel downloadModel = modelsByUrl.get(key);
                if (downloadModel != null) {
                    downloadModel.setDownSize(event.downSize);
                    downloadModel.setFileSize(event.fileSize);
                    downloadModel.setRate(event.rate);
                    downloadModel.setRanges(event.ranges);
                    downloadModel.setHealth(event.health);
                    callback.onProgressChanged(downloadModel.getUrl(), "", downloadModel.getFileSize(), downloadModel.getDownSize(), downloadModel.getRate(), downloadModel.getRanges(), downloadModel.getHealth());
                    if (downloadModel.getUrl().startsWith("/")) {
                        // The rate of each event is summed only within the first 600,000 ms after
                        // the start. The total therefore stops growing after that, and each later
                        // event judges the same fixed total.
                        if (System.currentTimeMillis() - downloadModel.getStartTime() < 10 * 60 * 1000) {
                            downloadModel.setTotalDownRate(downloadModel.getTotalDownRate() + event.rate);
                        }
                        // torrent with no measurable speed after ten minutes is treated as failed
                        if (System.currentTimeMillis() - downloadModel.getStartTime() >= 10 * 60 * 1000) {
                            // Integer division, so any total below 10 × 60 × 1024 = 614,400 gives
                            // 0. For example, 500,000 / 10 / 60 / 1024 = 0 marks the task failed,
                            // while 614,400 gives 1 and keeps it. The verdict is written into
                            // event.status so the failure branch below handles it.
                            if (downloadModel.getTotalDownRate() / 10 / 60 / 1024 == 0) {
                                event.status = 3;
                            }
                        }
                    }
                    // Completion requires a known positive size that has been fully downloaded. A
                    // multi-file torrent with a stored sub-task that is hand-paused or failed is
                    // only unregistered, with no status report. Every other finished model goes to
                    // onDownloadComplete. In both cases the engine task is stopped afterwards.
                    if (downloadModel.getFileSize() > 0 && downloadModel.getFileSize() == downloadModel.getDownSize()) {
                        if (downloadModel.getIsDir() != 0 && getSubTaskStatus(downloadModel.getUrl()) != 3) {
                            downloadQueue.remove(downloadModel);
                            modelsByUrl.remove(key);
                        } else {
                            onDownloadComplete(downloadModel);
                        }
                        DownloadEngine.getEngine(GlobalConfig.getContext()).stopTask(downloadModel.getTaskId());
                    } else if (event.status == 3) {
                        callback.onStatusChanged(key, DownloadModel.STATUS_FAILED);
                        downloadQueue.remove(downloadModel);
                        modelsByUrl.remove(key);
                        DownloadEngine.getEngine(GlobalConfig.getContext()).stopTask(downloadModel.getTaskId());
                    }
                }
            }
        });




        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the global context for connectivity broadcasts. It applies the same
            // Wi-Fi or mobile rule as the worker.
            GlobalConfig.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean mobileNetwork = PreferenceManager.getInstance().getBooleanValue("switchDownloadConfig", false);
                    if (NetUtils.isWifi(context) || mobileNetwork && NetUtils.isConnected(context)) {
                        // Setting the flag and then notifying wakes the waiting worker at once
                        // instead of after its 5 second timeout.
                        networkAvailable = true;
                        synchronized (networkLock) {
                            networkLock.notifyAll();
                        }
                    } else {
                        // Only the worker reads this flag, and only before it starts a task, so
                        // losing the network does not stop tasks that are already running.
                        networkAvailable = false;
                    }
                }
            }, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds the instance, which starts the worker, the subscription and the
     * receiver. Later calls return that same instance without locking.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports status 3 when the file is done. If "transferPath" is set, it first reports 4, moves
     * the file on a background thread, and then reports 3 with the new path, or with the old one
     * when the move failed. The model stays in the queues until then.
     */
    private void onDownloadComplete(final DownloadModel downloadModel) {

        final String key = downloadModel.getUrl();

        final String transferPath = PreferenceManager.getInstance().getStringValue("transferPath", "");
        String saveSrc = downloadModel.getSavePath();
        // When the parent folder of savePath contains the engine's folder name for fname, that
        // whole folder is moved. Otherwise only the file is moved.
        if (new File(downloadModel.getSavePath()).getParent().contains(DownloadEngine.getEngine(GlobalConfig.getContext()).getFileDir(downloadModel.getFname()))) {
            saveSrc = new File(downloadModel.getSavePath()).getParent();
        }
        // The prefix removed is the folder above saveSrc, so the moved item keeps its own name.
        // For example, savePath /r/d/a.mp4 with saveSrc /r/d gives transferPath + "/d/a.mp4". With
        // saveSrc equal to savePath /r/a.mp4, it gives transferPath + "/a.mp4".
        final String targetFile = transferPath + downloadModel.getSavePath().replace(new File(saveSrc).getParent(), "");
        // With no transfer folder set, or nothing to move, completion is reported at once and the
        // slot is freed on the calling thread.
        if (TextUtils.isEmpty(transferPath) || saveSrc.equals(targetFile)) {
            callback.onStatusChanged(key, DownloadModel.STATUS_COMPLETE);
            downloadQueue.remove(downloadModel);
            modelsByUrl.remove(key);
        } else {
            callback.onStatusChanged(key, DownloadModel.STATUS_TRANSFERRING);
            LogUtils.w("download complete and start transfer file.", 2);
            final String sourcePath = saveSrc;
            // The slot and the registration are held until the move ends, so a long move keeps one
            // active slot busy. On an IOException the old path is kept. Both paths report the path
            // through onProgressChanged with empty ranges before status 3.
            cachedPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.w("run transfer file.", 2);
                    try {
                        new LinuxFileCommand(Runtime.getRuntime()).moveFile(sourcePath, transferPath);
                        LogUtils.w("transfer file complete.", 2);
                        downloadModel.setSavePath(targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.w("transfer file thrown exception:" + Log.getStackTraceString(e), 2);
                    }
                    callback.onProgressChanged(key, downloadModel.getSavePath(), downloadModel.getFileSize(), downloadModel.getDownSize(), downloadModel.getRate(), "", downloadModel.getHealth());
                    callback.onStatusChanged(key, DownloadModel.STATUS_COMPLETE);
                    downloadQueue.remove(downloadModel);
                    modelsByUrl.remove(key);
                }
            });

        }
    }

    /**
     * Counts both active and waiting models. A model that is still being moved after completion
     * counts as active.
     */
    public boolean hasTasks() {
        return downloadQueue.size() + waitingQueue.size() > 0;
    }

    /**
     * Returns fileName if no file exists at path/fileName and no stored model uses that path.
     * Otherwise it tries "name(1).ext", "name(2).ext" and so on, always built from oldName. A name
     * without a dot gets no extension (e.g. "a" becomes "a(1)").
     */
    private String buildUniqueFileName(String path, String oldName, String fileName, int index) {
        String fullPath = path + "/" + fileName;
        // A name is free only when nothing exists at that path on disk and no stored model has
        // exactly that savePath (case-sensitive). Each failed attempt costs one file check and one
        // store query before it recurses.
        if (!new File(fullPath).exists() && DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .equal(DownloadModel_.savePath, fullPath, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst() == null) {
            return fileName;
        }

        String tempName = "";
        String tempExt = "";
        // The split is at the last dot. For example, "x.tar.gz" becomes "x.tar(1).gz", and a name
        // that starts with a dot, such as ".cfg", becomes "(1).cfg".
        int dotPos = oldName.lastIndexOf(".");
        if (dotPos != -1) {
            tempName = oldName.substring(0, dotPos);
            tempExt = oldName.substring(dotPos);
        } else {
            tempName = oldName;
        }
        String newFileName = tempName + "(" + index + ")" + tempExt;

        // Every clash adds one recursion level, so a name that is taken n times recurses n times
        // before it returns.
        return buildUniqueFileName(path, oldName, newFileName, index + 1);
    }

    /**
     * Orders models by ascending time, so the model with the oldest time leaves waitingQueue
     * first.
     */
    private static class TimeComparator<T extends DownloadModel> implements Comparator<T> {

        public TimeComparator() {
            super();
        }

        @Override
        public int compare(T o1, T o2) {
            return compareTime(o1, o2);
        }

        public int compareTime(T o1, T o2) {
            // The result is negative when o1 has the earlier time, which puts o1 at the head of
            // the queue.
            return (int) (o1.getTime() - o2.getTime());
        }
    }

    /**
     * Returns the model now registered for url. An active model requested with no file indices is
     * returned unchanged. A known model gets its time refreshed and may have its file list
     * replaced. An unknown url gets a new model with a save path, is registered, is reported as
     * waiting (0) and is queued. When cancelOther is set and every slot is busy, one other active
     * model is then pushed back to waiting.
     */
    public DownloadModel addDownload(final String url, String fname, String path, String saveDir, List<Integer> indexList, boolean cancelOther, int prior, HashMap<String, String> headers, final boolean aria2) {
        LogUtils.w("adddownload:" + url + " size:" + downloadQueue.size());
        DownloadModel downloadModel = modelsByUrl.get(url);
        // A waiting model, or any request that names file indices, goes on to the update path even
        // when the model is already known.
        if (downloadModel != null && downloadQueue.contains(downloadModel) && (indexList == null || indexList.isEmpty())) {
            return downloadModel;
        } else {
            if (indexList == null) {
                indexList = new ArrayList<>();
            }
            final long currentTime = System.currentTimeMillis();
            if (downloadModel != null) {
                // A waiting model leaves the ordered queue while its time changes.
                boolean waiting = waitingQueue.remove(downloadModel);
                // Setting the time to now moves the model behind models added earlier. It is
                // removed and put back so the heap sees the new key.
                downloadModel.setTime(currentTime);
                if (waiting) {
                    waitingQueue.put(downloadModel);
                }
                // The list counts as the same when every requested index is already present, and
                // an empty request is always the same. For example, old [1,2,3] with request [2]
                // is unchanged, while request [4] replaces the list with just [4].
                boolean isSame = true;
                List<Integer> oldIndexList = downloadModel.getIndexList();
                for (Integer integer : indexList) {
                    if (oldIndexList == null || !oldIndexList.contains(integer)) {
                        isSame = false;
                        break;
                    }
                }
                if (!isSame) {
                    downloadModel.setIndexList(indexList);
                    // The engine is updated only for an active task. A waiting model starts later
                    // with the new list, because the worker passes getIndexList to addTorrentTask.
                    if (downloadQueue.contains(downloadModel)) {
                        int result = DownloadEngine.getEngine(GlobalConfig.getContext()).updateTorrentTaskIndex(downloadModel.getTaskId(), oldIndexList, indexList);
                        DownloadEngine.getEngine(GlobalConfig.getContext()).setBtPriorSubTask(downloadModel.getTaskId(), prior);
                        System.out.println("update bt task indexs:" + result);
                    }

                }
            } else {
                downloadModel = new DownloadModel();
                downloadModel.setUrl(url);

                downloadModel.setIndexList(indexList);
                downloadModel.setPrior(prior);
                downloadModel.setAria2(aria2);
                downloadModel.setHeaders(headers);

                // Whether the torrent is stored as a folder is asked of the engine only when
                // indices were given; otherwise isDir keeps the model's default.
                if (indexList.size() > 0) {
                    downloadModel.setIsDir(DownloadEngine.getEngine(GlobalConfig.getContext()).torrentIsDir(url) ? 1 : 0);
                }

                // With no explicit path, the save path is built under the engine's root path, and
                // a missing fname falls back to the engine's name for the url and then to a fixed
                // placeholder. A torrent goes to root/fname as a folder, or to root/<engine folder
                // for fname>/fname. Any other url gets a unique name, for example "a(1).mp4" when
                // "a.mp4" is taken, plus the saveDir subfolder for aria2.
                if (TextUtils.isEmpty(path)) {
                    String defaultPath = DownloadEngine.getEngine(GlobalConfig.getContext()).rootPath();
                    if (TextUtils.isEmpty(fname)) {
                        fname = DownloadEngine.getEngine(GlobalConfig.getContext()).getFileName(url);
                    }
                    if (TextUtils.isEmpty(fname)) {
                        fname = "未知文件名";
                    }
                    if (url.startsWith("/")) {
                        downloadModel.setFname(fname);
                        if (downloadModel.getIsDir() == 1) {
                            downloadModel.setSavePath(defaultPath + "/" + fname);
                        } else {
                            downloadModel.setSavePath(defaultPath + "/" + DownloadEngine.getEngine(GlobalConfig.getContext()).getFileDir(fname) + "/" + fname);
                        }
                    } else {
                        String newFile = buildUniqueFileName(defaultPath, fname, fname, 1);
                        downloadModel.setSavePath(defaultPath + "/" + ((aria2 && !TextUtils.isEmpty(saveDir)) ? saveDir + "/" : "") + newFile);
                        downloadModel.setFname(newFile);
                    }
                } else {
                    // An explicit path is used as given. fname is stored as passed, and may be
                    // empty.
                    downloadModel.setSavePath(path);
                    downloadModel.setFname(fname);
                }
                // Registered before it is queued, because the worker drops any taken model whose
                // url is not in modelsByUrl.
                modelsByUrl.put(url, downloadModel);
                downloadModel.setTime(currentTime);
                // Waiting (0) is reported before the worker can take the model, so it never
                // overwrites the worker's 66, 1 or -1.
                downloadModel.setStatus(DownloadModel.STATUS_WAIT);
                callback.onStatusChanged(url, DownloadModel.STATUS_WAIT);
                waitingQueue.put(downloadModel);
                LogUtils.w("add download to queue,queue size=" + waitingQueue.size());
            }


            // Evicts the first active model whose url differs from this one, unless this one is
            // already active. Its time is set to just before now so it is taken again ahead of the
            // new request. Removing the active slot is what lets the blocked worker put the next
            // model.
            if (downloadQueue.remainingCapacity() == 0 && cancelOther && !downloadQueue.contains(downloadModel)) {
                do {
                    // Every polled model is out of the active queue, so an empty queue ends the
                    // search without evicting anything.
                    if (downloadQueue.isEmpty()) {
                        return downloadModel;
                    }
                    DownloadModel old = downloadQueue.poll();
                    if (old != null && !old.getUrl().equals(url)) {
                        old.setTime(currentTime - 1);

                        // A task id of 0 means the engine task was never created, so there is
                        // nothing to stop.
                        if (old.getTaskId() != 0) {
                            DownloadEngine.getEngine(GlobalConfig.getContext()).stopTask(old.getTaskId());
                        }

                        waitingQueue.put(old);
                        old.setStatus(DownloadModel.STATUS_WAIT);
                        callback.onStatusChanged(old.getUrl(), DownloadModel.STATUS_WAIT);

                        break;
                    }
                } while (true);

            }
            return downloadModel;
        }
    }

    /**
     * Delegates to the engine without consulting any model state.
     */
    public String getPlayUrl(String filePath, String taskUrl, int fileIndex) {
        return DownloadEngine.getEngine(GlobalConfig.getContext()).getPlayUrl(filePath, taskUrl, fileIndex);
    }

    /**
     * Returns "[]" for an unregistered url; otherwise the engine's range info for that task and
     * the given id.
     */
    public String getRangeInfo(String url, int id) {
        DownloadModel model = modelsByUrl.get(url);
        String ranges = "[]";
        if (model != null) {
            ranges = DownloadEngine.getEngine(GlobalConfig.getContext()).getDownloadRangeInfo((int) model.getTaskId(), id);
        }
        return ranges;
    }

    /**
     * Stops the engine task, takes the model out of both queues and unregisters the url, which
     * frees a slot for a worker blocked on put. If the worker has already taken a waiting model,
     * its registration check drops it. The status is reported even for an unknown url:
     * STATUS_PAUSE when retry is true, STATUS_HAND_PAUSE when it is false.
     */
    public void cancelDownload(String url, boolean retry) {
        DownloadModel downloadModel = modelsByUrl.get(url);
        if (downloadModel != null) {
            DownloadEngine.getEngine(GlobalConfig.getContext()).stopTask(downloadModel.getTaskId());
            waitingQueue.remove(downloadModel);
            downloadQueue.remove(downloadModel);
        }
        modelsByUrl.remove(url);
        callback.onStatusChanged(url, retry ? DownloadModel.STATUS_PAUSE : DownloadModel.STATUS_HAND_PAUSE);
    }

    public void unselectIndexAndNotify(String url, Integer subIndex) {
        DownloadModel downloadModel = modelsByUrl.get(url);
        if (downloadModel != null) {
            List<Integer> oldIndexList = downloadModel.getIndexList();
            if (oldIndexList != null && oldIndexList.contains(subIndex)) {
                List<Integer> indexList = new ArrayList<>(oldIndexList);
                // subIndex is an Integer, so remove(Object) drops that value and not the element
                // at that position. The list is copied first so the old list can still be passed
                // to the engine.
                indexList.remove(subIndex);
                downloadModel.setIndexList(indexList);
                if (downloadModel.getTaskId() != 0) {
                    DownloadEngine.getEngine(GlobalConfig.getContext()).updateTorrentTaskIndex(downloadModel.getTaskId(), oldIndexList, indexList);
                }
            }
            // The current status is reported whenever the model exists, even when the index was
            // not in the list.
            callback.onStatusChanged(url, downloadModel.getStatus());
        }
    }

    /**
     * Applies the same index removal as unselectIndexAndNotify but reports nothing to the
     * callback.
     */
    public void unselectIndex(String url, Integer subIndex) {
        DownloadModel downloadModel = modelsByUrl.get(url);
        if (downloadModel != null) {
            List<Integer> oldIndexList = downloadModel.getIndexList();
            if (oldIndexList != null && oldIndexList.contains(subIndex)) {
                List<Integer> indexList = new ArrayList<>(oldIndexList);
                indexList.remove(subIndex);
                downloadModel.setIndexList(indexList);
                if (downloadModel.getTaskId() != 0) {
                    DownloadEngine.getEngine(GlobalConfig.getContext()).updateTorrentTaskIndex(downloadModel.getTaskId(), oldIndexList, indexList);
                }
            }
        }
    }

    /**
     * Selecting makes subIndex the preferred file, and deselecting sets the preference to -1. In
     * both cases subIndex is added to the file list if missing. A started task (id above 0) gets
     * the new list and preference at once. A task not yet started picks them up when the worker
     * starts it. A null list changes only the preference.
     */
    public void setIndexSelected(String url, Integer subIndex, boolean selected) {
        DownloadModel downloadModel = modelsByUrl.get(url);
        if (downloadModel != null) {
            if (selected) {
                downloadModel.setPrior(subIndex);
            } else {
                downloadModel.setPrior(-1);
            }
            List<Integer> oldIndexList = downloadModel.getIndexList();
            if (oldIndexList != null) {
                List<Integer> indexList = new ArrayList<>(oldIndexList);
                if (!indexList.contains(subIndex)) {
                    indexList.add(subIndex);
                }
                downloadModel.setIndexList(indexList);
                if (downloadModel.getTaskId() > 0) {
                    DownloadEngine.getEngine(GlobalConfig.getContext()).updateTorrentTaskIndex(downloadModel.getTaskId(), oldIndexList, indexList);
                    if (selected) {
                        DownloadEngine.getEngine(GlobalConfig.getContext()).setBtPriorSubTask(downloadModel.getTaskId(), subIndex);
                    }
                } else {
                    //之前的任务还未启动
                    final long currentTime = System.currentTimeMillis();
                    // Only a selection with every slot busy evicts, and it evicts the first active
                    // model with another url, as in addDownload. This model itself stays where it
                    // is; it only moves up the waiting order.
                    if (downloadQueue.remainingCapacity() == 0 && selected) {
                        do {
                            if (downloadQueue.isEmpty()) {
                                break;
                            }
                            DownloadModel old = downloadQueue.poll();
                            if (old != null && !old.getUrl().equals(url)) {
                                old.setTime(currentTime - 1);
                                if (old.getTaskId() != 0) {
                                    DownloadEngine.getEngine(GlobalConfig.getContext()).stopTask(old.getTaskId());
                                }
                                waitingQueue.put(old);
                                old.setStatus(DownloadModel.STATUS_WAIT);
                                callback.onStatusChanged(old.getUrl(), DownloadModel.STATUS_WAIT);
                                break;
                            }
                        } while (true);
                    }
                }
            }
            callback.onStatusChanged(url, downloadModel.getStatus());
        }
    }

    /**
     * A registered url is cancelled as a hand pause first, which stops its task and frees its
     * slot. The engine then deletes savePath whether or not the url was registered.
     */
    public void deleteDownload(String url, String savePath) {
        DownloadModel downloadModel = modelsByUrl.get(url);
        if (downloadModel != null) {
            cancelDownload(downloadModel.getUrl(), false);
        }

        DownloadEngine.getEngine(GlobalConfig.getContext()).delete(savePath);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the stored copy of the model by exact url from the object store, not from modelsByUrl.
     * It returns the first sub-task, in list order, that is hand-paused or failed. In every other
     * case, including no stored model or no sub-tasks, it returns STATUS_COMPLETE.
     */
    private int getSubTaskStatus(String url) {
        DownloadModel downloadModel = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
        if (downloadModel != null) {
            List<DownloadModel> subTasks = downloadModel.getSubBtTasks();
            if (subTasks != null) {
                for (DownloadModel subTask : subTasks) {
                    if (subTask.getStatus() == DownloadModel.STATUS_SUB_HAND_PAUSE || subTask.getStatus() == DownloadModel.STATUS_FAILED) {
                        return subTask.getStatus();
                    }
                }
            }
        }
        return DownloadModel.STATUS_COMPLETE;
    }

    //返回子任务列表
    public List<DownloadModel> getSubTasks(DownloadModel downloadModel) {
        if (downloadModel.getIsDir() == 0) {
            return null;
        }

        List<Integer> allIndexList = downloadModel.getIndexList();
        List<DownloadModel> downloadModels = new ArrayList<>();
        List<TorrentFileInfo> list = DownloadEngine.getEngine(GlobalConfig.getContext()).parseTorrentInfoAndGetVideoFile(downloadModel.getUrl());
        for (TorrentFileInfo mInfo : list) {
            // A null selection list skips every file, so the result is an empty list, not null.
            if (allIndexList == null || !allIndexList.contains(mInfo.mFileIndex)) {
                continue;
            }
            String btUrl = downloadModel.getUrl() + "#@" + mInfo.mFileIndex;
            try {
                DownloadModel subModel = downloadModel.getBTSubTask(btUrl);
                DownloadModel model = new DownloadModel();
                model.setUrl(btUrl);
                model.setFname(mInfo.mFileName);
                model.setSubTask(true);
                model.setSubIndex(mInfo.mFileIndex);
                model.setSavePath(downloadModel.getSavePath() + "/" + (TextUtils.isEmpty(mInfo.mSubPath) ? "" : (mInfo.mSubPath + "/")) + mInfo.mFileName);
                model.setFileSize(mInfo.mFileSize);
                if (subModel != null) {
                    model.setDownSize(subModel.getDownSize());
                    model.setRanges(subModel.getRanges());
                }

                // A stored sub-task that is complete or hand-paused keeps that status over
                // anything else.
                if (subModel != null && subModel.getStatus() == DownloadModel.STATUS_COMPLETE) {
                    model.setStatus(DownloadModel.STATUS_COMPLETE);
                } else if (subModel != null && subModel.getStatus() == DownloadModel.STATUS_SUB_HAND_PAUSE) {
                    model.setStatus(DownloadModel.STATUS_SUB_HAND_PAUSE);
                } else {
                    // Live engine data is used only when the parent is downloading and is
                    // registered with a nonzero task id. Otherwise the file model keeps its
                    // default status. A file whose engine lookup throws is left out of the result.
                    if (downloadModel.getStatus() == DownloadModel.STATUS_DOWNLOADING) {
                        DownloadModel tempModel = modelsByUrl.get(downloadModel.getUrl());
                        long taskId = tempModel != null ? tempModel.getTaskId() : 0;
                        if (taskId != 0 && downloadModel.getStatus() == DownloadModel.STATUS_DOWNLOADING) {
                            TaskInfo taskInfo = DownloadEngine.getEngine(GlobalConfig.getContext()).getBtSubTaskInfo(taskId, mInfo.mFileIndex).mTaskInfo;
                            model.setDownSize(taskInfo.mDownloadSize);
                            model.setRate(taskInfo.mDownloadSpeed);
                            model.setHealth(taskInfo.health);
                            if (taskInfo.mTaskStatus == 1) {
                                model.setStatus(DownloadModel.STATUS_DOWNLOADING);
                                model.setTaskId(taskId);
                                if (model.getRate() > 0) {
                                    // The remaining bytes times 1000, divided by the rate. For
                                    // example, (10,000,000 − 4,000,000) × 1000 / 500,000 = 12,000
                                    // is passed to getTimeDes. This is only done when the rate is
                                    // positive.
                                    model.setRemainingTime(StringUtils.getTimeDes((model.getFileSize() - model.getDownSize()) * 1000 / model.getRate()));
                                }
                                if (!TextUtils.isEmpty(taskInfo.ranges)) {
                                    model.setRanges(taskInfo.ranges);
                                }
                            } else if (taskInfo.mTaskStatus == 3) {
                                model.setStatus(DownloadModel.STATUS_FAILED);
                            } else if ((taskInfo.mDownloadSize > 0 && taskInfo.mDownloadSize == taskInfo.mFileSize) || taskInfo.mTaskStatus == 2) {
                                model.setStatus(DownloadModel.STATUS_COMPLETE);
                            }
                        }
                    } else {
                        if (subModel != null && subModel.getStatus() == DownloadModel.STATUS_COMPLETE) {
                            model.setStatus(DownloadModel.STATUS_COMPLETE);
                        } else {
                            model.setStatus(downloadModel.getStatus());
                        }
                    }

                }
                downloadModels.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return downloadModels;
    }

    /**
     * Returns null once the url has completed, failed or been cancelled, since those paths
     * unregister it.
     */
    public DownloadModel getModel(String url) {
        return modelsByUrl.get(url);
    }

    /**
     * Its methods are called from the worker thread, the RxBus subscriber, the transfer pool and
     * the callers' threads, so an implementation receives calls on several threads.
     */
    public interface DownloadCallback {
        void onStatusChanged(String url, int status);

        void onProgressChanged(String url, String savePath, long totalSize, long downloadSize, long rate, String ranges, int health);

        void onIndexesChanged(String key, List<Integer> indexList);
    }
}
