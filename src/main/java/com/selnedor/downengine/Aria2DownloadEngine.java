/*
 * Wraps a native download library behind IDownloadEngine, turning thunder, ed2k, ftp/http(s),
 * magnet and torrent inputs into native integer task IDs. Each task the add methods register has
 * its ID put in taskIds and a URL string in taskUrls. A polling thread started by the constructor
 * reads every registered task about once a second, passes its state to a ProgressCallback kept
 * under the same URL and posts a P2pDownloadEvent on RxBus. stop, stopTask and stopAll remove
 * entries from both collections, which ends polling for those tasks. setTokenProvider must be
 * called before init and before adding tasks, since those calls read tokens from the provider.
 */
package com.selnedor.downengine;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.norvetra.download.engine.BtSubTaskDetail;
import com.norvetra.download.engine.IDownloadEngine;
import com.norvetra.download.engine.P2pDownloadEvent;
import com.norvetra.download.engine.TaskInfo;
import com.norvetra.download.engine.TorrentFileInfo;
import com.norvetra.download.engine.TorrentInfo;
import com.norvetra.download.engine.XLTaskInfo;
import com.selnedor.GlobalConfig;
import com.selnedor.flashdownloadengine.DownloadEngine;
import com.selnedor.utils.Log;
import com.selnedor.utils.SafeDecodeUrl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Aria2DownloadEngine implements IDownloadEngine {

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed engine.
     */
    private static volatile Aria2DownloadEngine instance;

    /**
     * Creates the single engine lazily with the application context, so it keeps no reference to
     * an activity; after the first call the context argument is ignored.
     */
    public static Aria2DownloadEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (Aria2DownloadEngine.class) {
                if (instance == null) {
                    instance = new Aria2DownloadEngine(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    static {
        // Loaded when the class is initialised; if either library is missing, class loading fails
        // with UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("aria2");
        System.loadLibrary("c++_shared");
    }

    private Context context;
    /**
     * External storage path captured at construction; rootPath swaps this prefix for the "sdcard"
     * preference.
     */
    private String storageRoot;
    /**
     * Stored by init and returned unchanged by currentDownloadEngine.
     */
    private int engineType;
    /**
     * Becomes true only after the native library loads and DownloadEngine.init returns without
     * throwing.
     */
    private boolean initOk = false;

    // 任务ID -> URL 映射
    private final List<Integer> taskIds = new CopyOnWriteArrayList<>();
    /**
     * Both collections are concurrent because the polling thread iterates them while callers add
     * and remove tasks; CopyOnWriteArrayList iteration works on a snapshot.
     */
    private final Map<Integer, String> taskUrls = new ConcurrentHashMap<>();

    // 回调接口
    private Map<String, ProgressCallback> callbacks = new ConcurrentHashMap<>();

    private Aria2DownloadEngine(Context context) {
        this.context = context;
        this.storageRoot = Environment.getExternalStorageDirectory().getPath();

        // 启动进度轮询线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit, so polling lasts as long as the process and wakes every
                // second even when no task is registered.
                while (true) {
                    // Iterates a snapshot of taskIds, so tasks added or stopped during a pass are
                    // seen on the next pass.
                    for (int taskId : taskIds) {
                        try {
                            // Any exception while reading or parsing one task is caught below, so
                            // one failing task does not stop the others from being reported.
                            XLTaskInfo task = getTaskInfo(taskId);
                            Log.d("thunder taskInfo->" + task.toString());
                            // Status 0 produces neither a callback nor an event.
                            if (task.mTaskStatus == 0) {
                                continue;
                            }
                            // The URL can be null when stopTask removed the mapping after this
                            // pass's snapshot was taken; nothing is reported then.
                            String url = taskUrls.get(taskId);
                            if (url != null) {
                                // 通知回调
                                ProgressCallback callback = callbacks.get(url);
                                if (callback != null) {
                                    // Status 2 maps to onComplete, 3 to onError and 1 to
                                    // onProgress; any other nonzero status gets no callback but
                                    // still gets an event below.
                                    if (task.mTaskStatus == 2) {
                                        callback.onComplete(url);
                                    } else if (task.mTaskStatus == 3) {
                                        callback.onError(url, "error");
                                    } else if (task.mTaskStatus == 1) {
                                        callback.onProgress(url, task.mDownloadSize, task.mFileSize, (int) task.mDownloadSpeed);
                                    }
                                }

                                // 发送事件
                                P2pDownloadEvent event = new P2pDownloadEvent();
                                event.url = url;
                                event.status = task.mTaskStatus;
                                event.downSize = task.mDownloadSize;
                                event.fileSize = task.mFileSize;
                                event.rate = task.mDownloadSpeed;
                                event.ranges = task.mRanges;
                                event.health=task.health;
                                // On completion the downloaded size is forced to the file size, so
                                // a task reporting 990 of 1000 bytes is posted as 1000 of 1000.
                                if (task.mTaskStatus == 2) {
                                    event.downSize = event.fileSize;
                                }
                                RxBus.getDefault().post(event);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // An interrupt is only logged; the loop keeps running.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Stays null until setTokenProvider is called; init and the add, score and rwsc methods
     * dereference it.
     */
    private TokenProvider tokenProvider;

    /**
     * guid() is passed to DownloadEngine.init, token() to task creation, queryScore and
     * bindInviteCode, and token2() only to rwsc.
     */
    public interface TokenProvider {
        String token();

        String token2();

        String guid();
    }

    @Override
    public boolean isIsInitOk() {
        return initOk;
    }

    @Override
    public void init(Context context, String soPath, int engineType) {
        try {
            // An empty soPath loads the library by name from the app's native library directory;
            // otherwise soPath must be an absolute file path.
            if (TextUtils.isEmpty(soPath)) {
                System.loadLibrary("downengine");
            } else {
                System.load(soPath);
            }
            // Falls back to an empty string if the files directory lookup throws, or if the
            // directory cannot be created or is not a directory.
            String filesDirPath = "";
            try {
                filesDirPath = GlobalConfig.getContext().getFilesDir().getAbsolutePath();
                File file = new File(filesDirPath);

                if (!file.exists()) {
                    file.mkdirs();
                }

                if (!file.exists() || !file.isDirectory()) {
                    filesDirPath = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            DownloadEngine.init(tokenProvider.guid(), "", "", filesDirPath);
            this.engineType = engineType;
            initOk = true;
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String rootPath() {
        // A user-chosen download path is used only if it already exists as a directory.
        String dir = PreferenceManager.getInstance().getStringValue("downloadPath", "");
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (file.exists() && file.isDirectory()) {
                File file2 = new File(dir);
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                return dir;
            }
        }

        // Otherwise the path is built under the app's external files directory with the
        // storage-root prefix replaced. For example, with storageRoot "/storage/emulated/0",
        // sdcard "/storage/X" and files dir "/storage/emulated/0/Android/data/p/files", the result
        // is "/storage/X/Android/data/p/files/super_download". The default preference value equals
        // storageRoot, which leaves the path unchanged.
        String specifiedRoot = PreferenceManager.getInstance().getStringValue("sdcard", storageRoot);
        String defaultPath = GlobalConfig.getContext().getExternalFilesDir(null).getAbsolutePath();
        String appRoot = defaultPath.replace(storageRoot, specifiedRoot);
        dir = appRoot + "/super_download";

        File file = new File(dir);
        // The mkdirs result is not checked, so the returned path may not exist.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void delete(String path) {
        File sub = new File(path);
        // A directory is passed on as is; a file also has its ".cfg" and ".aria2" companion paths
        // passed for deletion.
        if (sub.isDirectory()) {
            DownloadEngine.deleteUrl(path);
        } else {
            DownloadEngine.deleteUrl(path);
            DownloadEngine.deleteUrl(path + ".cfg");
            DownloadEngine.deleteUrl(path + ".aria2");
        }
    }

    @Override
    public void stop(String url) {
        // Linear scan by value that stops only the first match; url must equal the string stored
        // when the task was added, and a null url throws NullPointerException.
        for (int taskId : taskUrls.keySet()) {
            if (url.equals(taskUrls.get(taskId))) {
                stopTask(taskId);
                break;
            }
        }
    }

    @Override
    public void stopAll() {
        // Stops every registered ID, then clears both collections, so the polling thread stops
        // reporting them.
        for (int taskId : taskIds) {
            DownloadEngine.stopTask(taskId);
        }
        taskIds.clear();
        taskUrls.clear();
    }

    @Override
    public void stopTask(long taskId) {
        // Native task IDs are ints, so the long is narrowed; removal uses Integer.valueOf so the
        // list drops the element rather than the position.
        int id = (int) taskId;
        DownloadEngine.stopTask(id);
        taskIds.remove(Integer.valueOf(id));
        taskUrls.remove(id);
    }

    // 添加下载任务（迅雷/ed2k/http/磁力链接）
    @Override
    public long addThunderTask(String url, String saveDir, String saveName, Map<String, String> headers) throws Exception {
        String decodedUrl = url;
        if (url.startsWith("thunder://")) {
            decodedUrl = decodeThunderUrl(url);
        }

        // With an empty saveName, the name comes from getFileName on the decoded URL.
        String fileName = TextUtils.isEmpty(saveName) ? getFileName(decodedUrl) : saveName;

        int taskId = 0;
        if (decodedUrl.startsWith("ed2k://")) {
            taskId = DownloadEngine.addEd2kTask(decodedUrl, saveDir, fileName, tokenProvider.token());
        } else if (decodedUrl.startsWith("ftp://") || decodedUrl.startsWith("http://") || decodedUrl.startsWith("https://")) { // 普通HTTP任务
            System.out.println("downUrl->" + decodedUrl);
            // Unlike addAria2Task, no headers are sent and the flag is false; the headers
            // parameter is not used by this method.
            taskId = DownloadEngine.addHttpTask(decodedUrl, saveDir, fileName, "", false, 64, tokenProvider.token());
        } else if (decodedUrl.startsWith("magnet")) {
            // 磁力任务在 addMagentTask 中自行登记
            return addMagentTask(url, saveDir, fileName);
        } else {
            // Only ed2k, ftp, http, https and magnet prefixes are accepted after decoding.
            throw new Exception("url illegal.");
        }

        // IDs of zero or less are returned to the caller but never registered, so they are not
        // polled.
        if (taskId > 0) {
            taskIds.add(taskId);
            taskUrls.put(taskId, url);
        }
        return taskId;
    }

    // 添加Aria2任务
    @Override
    public long addAria2Task(String url, String saveDir, String fileName, Map<String, String> headers, int threadCount) throws Exception {
        // Headers are serialised to a JSON object string; threadCount is passed in the slot where
        // addThunderTask passes 64.
        int taskId = DownloadEngine.addHttpTask(url, saveDir, fileName, JSONObject.toJSONString(headers), true, threadCount, tokenProvider.token());
        if (taskId > 0) {
            taskIds.add(taskId);
            taskUrls.put(taskId, url);
        }
        return taskId;
    }

    @Override
    public boolean torrentIsDir(String url) {
        TorrentInfo info = getInfoFromTorrentFile(url);
        // A non-empty base folder name means the torrent is saved as a directory.
        return !TextUtils.isEmpty(info.mMultiFileBaseFolder);
    }

    @Override
    public boolean isMagnet(String url) {
        // 解码thunder链接
        if (url.startsWith("thunder://")) {
            url = decodeThunderUrl(url);
        }

        // 解码可能的编码URL
        url = SafeDecodeUrl.decode(url);

        // 检查是否为磁力链接
        return url != null && url.startsWith("magnet");
    }

    // 获取播放URL
    @Override
    public String getPlayUrl(String filePath, String taskUrl, int fileIndex) {
        System.out.println("getPlayUrl->" + taskUrl);
        // For local paths only the part before "#@" is matched, so "/sdcard/a.torrent#@2" is
        // looked up as "/sdcard/a.torrent".
        if (taskUrl.startsWith("/")) {
            taskUrl = taskUrl.split("#@")[0];
        }
        // Returns an empty string when no running task was registered with this url or path.
        for (int taskId : taskUrls.keySet()) {
            if (taskUrl.equals(taskUrls.get(taskId))) {
                System.out.println("getPlayUrl-> ID：" + taskId + " filePath:" + filePath);
                // URLEncoder form-encodes the path, so a space becomes '+' and '/' becomes %2F.
                String playUrl = DownloadEngine.getPlayUrl(taskId, fileIndex, URLEncoder.encode(filePath));
                System.out.println("playUrl->" + playUrl);
                return playUrl;
            }
        }
        return "";
    }

    // 获取文件名
    @Override
    public String getFileName(String url) {
        try {
            // For a single-file torrent the first sub-file's name is used. If the torrent cannot
            // be read or has no files, the exception goes to the catch block, where a bare path is
            // not a valid URL, so "" is returned.
            if (url.startsWith("/")) {
                TorrentInfo info = getInfoFromTorrentFile(url);
                if (TextUtils.isEmpty(info.mMultiFileBaseFolder)) {
                    return info.mSubFileInfo.get(0).mFileName;
                } else {
                    String name = info.mMultiFileBaseFolder;
                    return name.length() > 50 ? name.substring(0, 50) : name;
                }
            }

            if (url.startsWith("thunder://")) {
                url = decodeThunderUrl(url);
            }

            url = SafeDecodeUrl.decode(url);
            // A magnet link gives "<HASH>.torrent", with the hash in upper case as extractInfoHash
            // returns it.
            if (url.startsWith("magnet")) {
                String hash = extractInfoHash(url);
                return hash + ".torrent";
            } else if (url.startsWith("ed2k://")) {
                String[] split = url.split("\\|");
                if (split.length >= 5) {
                    return split[2];
                }
            }
            // Any other scheme, or an ed2k link with too few fields, goes to the generic URL
            // handling below.
            throw new Exception("unknown");
        } catch (Exception e) {
            e.printStackTrace();
            url = url.split("\\?")[0];
            try {
                // '+' is escaped to %2B first, so the later URLDecoder call keeps a literal plus
                // instead of turning it into a space.
                url = url.replace(" ", "%20").replace("+", "%2B");
                url = url.replace("?", "%3F");
                url = url.replace("&", "%26");
                url = url.replace("=", "%3D");
                url = url.replace("#", "%23");
                URL url1 = new URL(url);
                String fileName = url1.getFile();
                int p = fileName.lastIndexOf("/");
                if (p != -1) {
                    fileName = fileName.substring(p + 1);
                }

                // 解码URL编码的文件名
                return URLDecoder.decode(fileName);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return "";
            }
        }
    }

    // 去掉扩展名并截断为最多50个字符的目录名
    @Override
    public String getFileDir(String name) {
        // For "Movie.Name.mkv" only the last extension is cut, giving "Movie.Name".
        int index = name.lastIndexOf(".");
        if (index != -1) {
            name = name.substring(0, index);
        }
        return name.length() > 50 ? name.substring(0, 50) : name;
    }

    @Override
    public long addMagentTask(String magent, String saveDir, String fileName) throws Exception {
        // 解码thunder链接
        String decoded = magent;
        if (magent.startsWith("thunder://")) {
            decoded = decodeThunderUrl(magent);
        }
        decoded = SafeDecodeUrl.decode(decoded);
        // Only links starting with "magnet:?" after decoding are accepted, and a hash must be
        // found; otherwise the method throws.
        if (decoded.startsWith("magnet:?")) {
            String hash = extractInfoHash(decoded);
            if (!TextUtils.isEmpty(hash)) {
                int taskId = DownloadEngine.addMagnetTask(hash, saveDir, fileName, tokenProvider.token());
                // Unlike the other add methods, the ID is registered whatever its sign, under the
                // caller's original string.
                taskIds.add(taskId);
                taskUrls.put(taskId, magent);
                return taskId;
            }
        }
        throw new Exception("url illegal.");
    }

    // 解析种子信息获取视频文件
    @Override
    public List<TorrentFileInfo> parseTorrentInfoAndGetVideoFile(String torrentFilePath) {
        // Every sub-file is copied, whatever its type, with parent set to the base folder; an
        // unreadable torrent leaves mSubFileInfo null and yields an empty list.
        TorrentInfo info = getInfoFromTorrentFile(torrentFilePath);
        if (info.mSubFileInfo != null) {
            List<TorrentFileInfo> videoFiles = new ArrayList<>();
            for (TorrentFileInfo fileInfo : info.mSubFileInfo) {
                TorrentFileInfo video = new TorrentFileInfo();
                video.hash = fileInfo.hash;
                video.mFileIndex = fileInfo.mFileIndex;
                video.mFileName = fileInfo.mFileName;
                video.mFileSize = fileInfo.mFileSize;
                video.mRealIndex = fileInfo.mRealIndex;
                video.mSubPath = fileInfo.mSubPath;
                video.playUrl = fileInfo.playUrl;
                video.taskId = fileInfo.taskId;
                video.parent = info.mMultiFileBaseFolder;
                videoFiles.add(video);
            }
            return videoFiles;
        }

        return Collections.emptyList();
    }

    @Override
    public long addTorrentTask(String url, String saveDir, List<Integer> list) {
        int[] ints = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ints[i] = list.get(i);
        }

        int taskId = DownloadEngine.addTorrentTask(url, saveDir, ints, tokenProvider.token());
        // Re-adding the same torrent keeps a single taskIds entry so it is polled once, while the
        // URL mapping is overwritten.
        if (!taskIds.contains(taskId)) {
            taskIds.add(taskId);
        }
        taskUrls.put(taskId, url);
        return taskId;
    }

    @Override
    public int updateTorrentTaskIndex(long taskId, List<Integer> oldIndexList, List<Integer> indexList) {
        int[] ints = new int[indexList.size()];
        for (int i = 0; i < indexList.size(); i++) {
            ints[i] = indexList.get(i);
        }
        // Only the new index list is converted and sent to the native call.
        return DownloadEngine.updateTorrentTaskIndex((int) taskId, ints);
    }

    // 获取Bt子任务信息
    @Override
    public BtSubTaskDetail getBtSubTaskInfo(long taskId, int index) {
        int id = (int) taskId;

        // The native JSON holds the fields under an "info" object; mIsSelect is set to true for
        // any index.
        JSONObject jsonObject = JSONObject.parseObject(DownloadEngine.getBtSubTaskInfo(id, index)).getJSONObject("info");

        BtSubTaskDetail detail = new BtSubTaskDetail();
        detail.mFileIndex = index;
        detail.mIsSelect = true;
        detail.mTaskInfo = new TaskInfo();
        detail.mTaskInfo.mDownloadSize = jsonObject.getLongValue("downSize");
        detail.mTaskInfo.mDownloadSpeed = jsonObject.getIntValue("downSpeed");
        detail.mTaskInfo.mTaskStatus = jsonObject.getIntValue("status");
        detail.mTaskInfo.health = jsonObject.getIntValue("health");
        detail.mTaskInfo.mFileSize = jsonObject.getLongValue("fileSize");
        detail.mTaskInfo.ranges = DownloadEngine.getDownRangeList(id, index);
        return detail;
    }

    // 获取种子磁链
    @Override
    public String getMagnetLintFromTorrentFile(String url) {
        TorrentInfo info = getInfoFromTorrentFile(url);
        return "magnet:?xt=urn:btih:" + info.mInfoHash;
    }

    // 从种子文件获取信息
    @Override
    public TorrentInfo getInfoFromTorrentFile(String url) {
        TorrentInfo torrentInfo = new TorrentInfo();
        // A null result leaves a default TorrentInfo with mSubFileInfo still null, which callers
        // such as parseTorrentInfoAndGetVideoFile check.
        String torrentInfoStr = DownloadEngine.getInfoFromTorrentFile(url);

        if (torrentInfoStr != null) {
            JSONObject fileJson = JSONObject.parseObject(torrentInfoStr);
            JSONArray filesArr = fileJson.getJSONArray("files");
            String hash = fileJson.getString("infoHash");
            String multiFileBaseFolderName = fileJson.getString("multiFileBaseFolder");
            int fileCount = fileJson.getIntValue("fileCount");

            fileJson.getLongValue("fileSize");
            torrentInfo.mFileCount = fileCount;
            torrentInfo.mInfoHash = hash;
            // A torrent is marked multi-file when it holds more than one file.
            torrentInfo.mIsMultiFiles = fileCount > 1;
            torrentInfo.mMultiFileBaseFolder = multiFileBaseFolderName;
            torrentInfo.mSubFileInfo = new ArrayList<>();

            for (int index = 0; index < filesArr.size(); ++index) {
                int fileIndex = filesArr.getJSONObject(index).getIntValue("index");
                long fileSize = filesArr.getJSONObject(index).getLongValue("fileSize");
                String fileName = filesArr.getJSONObject(index).getString("fileName");
                String subPath = filesArr.getJSONObject(index).getString("subPath");

                TorrentFileInfo info = new TorrentFileInfo();
                info.hash = hash;
                info.mFileIndex = fileIndex;
                info.mFileName = fileName;
                info.mFileSize = fileSize;
                // The real index is set equal to the file's index from the JSON.
                info.mRealIndex = fileIndex;
                info.mSubPath = subPath;
                info.playUrl = "";
                info.taskId = 0;
                info.parent = multiFileBaseFolderName;
                torrentInfo.mSubFileInfo.add(info);

            }
        }
        return torrentInfo;

    }

    @Override
    public String parserUrl(String url) {
        // Only thunder links are changed; any other URL is returned as is.
        return decodeThunderUrl(url);
    }

    @Override
    public int currentDownloadEngine() {
        return engineType;
    }

    @Override
    public int confirmCheck(long taskId, String path) {
        return 0;
    }

    // 获取任务信息
    @Override
    public XLTaskInfo getTaskInfo(long taskId) {
        int id = (int) taskId;
        // The task ID stays a long in the result while the native call gets the int; index -1 asks
        // for the range list of the whole task rather than one sub-file.
        JSONObject jsonObject = JSONObject.parseObject(DownloadEngine.getTaskInfo(id));

        XLTaskInfo taskInfo = new XLTaskInfo();
        taskInfo.mDownloadSize = jsonObject.getLongValue("downSize");
        taskInfo.mDownloadSpeed = jsonObject.getIntValue("downSpeed");
        taskInfo.mFileSize = jsonObject.getLongValue("fileSize");
        taskInfo.mTaskId = taskId;
        taskInfo.mTaskStatus = jsonObject.getIntValue("status");
        taskInfo.health = jsonObject.getIntValue("health");
        taskInfo.mRanges = DownloadEngine.getDownRangeList(id, -1);
        return taskInfo;
    }

    @Override
    public String getDownloadRangeInfo(int taskId, int fileIndex) {
        return DownloadEngine.getDownRangeList(taskId, fileIndex);
    }

    @Override
    public void rwsc(String cmd) {
        // The token is read on the calling thread before the background thread starts; the result
        // is only logged, nothing is returned.
        String token = tokenProvider.token2();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rwsc = DownloadEngine.rwsc(token, cmd);
                Log.e("rwsc-->", rwsc);
            }
        }).start();
    }

    @Override
    public String queryScore() {
        // Runs synchronously on the calling thread and, unlike rwsc, uses token() rather than
        // token2().
        return DownloadEngine.rwsc(tokenProvider.token(), "query_score");
    }

    @Override
    public String bindInviteCode(String inviteCode) {
        // Sends the command as "abic#" followed by the invite code.
        return DownloadEngine.rwsc(tokenProvider.token(), "abic#" + inviteCode);
    }

    @Override
    public String getAnnounceList() {
        return DownloadEngine.getAnnounceList();
    }

    @Override
    public void updateAnnounceList(String list) {
        DownloadEngine.updateAnnounceList(list);
    }

    @Override
    public int checkTaskErrorReason(int taskId, int fileIndex) {
        return DownloadEngine.checkTaskErrorReason(taskId, fileIndex);
    }

    private String decodeThunderUrl(String url) {
        if (url.startsWith("thunder://")) {
            String data = url.substring(10);
            byte[] decoded = Base64.decode(data.getBytes(), Base64.DEFAULT);
            url = DownloadEngine.checkAndConvertToUtf8(decoded);

            // Strings of four characters or fewer skip marker stripping and are returned as
            // decoded.
            if (url.length() > 4) {
                int idx1 = url.indexOf("AA");
                // Only the text between the first "AA" and the last "ZZ" is kept, with both
                // markers dropped; if either marker is missing, or "ZZ" comes only before "AA",
                // the whole decoded string is returned unchanged.
                int idx2 = url.lastIndexOf("ZZ");
                if (idx1 != -1 && idx2 > idx1) {
                    url = url.substring(idx1 + 2, idx2);
                }
            }
        }
        return url;
    }


    /**
     * \w matches letters, digits and underscore, so the first run of 40 such characters anywhere
     * in the URL is taken. The 40-character check must come first, because a 40-character hash
     * also contains 32-character runs and would otherwise be converted as Base32. An empty result
     * makes addMagentTask throw.
     */
    private static String extractInfoHash(String url) {
        // 匹配 40 字符的 HEX
        Pattern hex = Pattern.compile("\\w{40}");
        Matcher m1 = hex.matcher(url);
        if (m1.find()) {
            return m1.group().toUpperCase();
        }
        // 匹配 32 字符的 Base32，然后转 HEX
        Pattern base32 = Pattern.compile("\\w{32}");
        Matcher m2 = base32.matcher(url);
        if (m2.find()) {
            return DownloadEngine.base32MagnetToHex(m2.group()).toUpperCase();
        }
        return "";
    }

    /**
     * Must be called before init and any add call, since those read tokens from the provider.
     */
    public void setTokenProvider(TokenProvider provider) {
        this.tokenProvider = provider;
    }

    /**
     * Only one callback is kept per URL, and a later call replaces it; the key must equal the URL
     * stored for the task for the polling thread to find it.
     */
    public void addCallback(String url, ProgressCallback callback) {
        callbacks.put(url, callback);
    }

    public void removeCallback(String url) {
        callbacks.remove(url);
    }

    // 进度回调接口
    public interface ProgressCallback {
        /**
         * speed is the task's download speed cast to int by the polling thread.
         */
        void onProgress(String url, long downloaded, long total, int speed);

        void onComplete(String url);

        void onError(String url, String error);
    }

    @Override
    public void setBtPriorSubTask(long taskId, int subIndex) {

    }
}
