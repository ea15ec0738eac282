/*
 * Declares what a pluggable download engine provides: adding magnet, thunder, aria2 and torrent
 * tasks that return numeric task ids, polling their progress, stopping and deleting them, and
 * reading torrent metadata. Callers get the implementation through DownloadEngine.getEngine, so
 * these methods are the contract that implementation must meet.
 */
package com.norvetra.download.engine;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface IDownloadEngine {


    void updateAnnounceList(String announceList);
    String getAnnounceList();
    void stop(String url);
    void init(Context context, String soPath, int versionCode);


    void rwsc(String cmd);

    String parserUrl(String url);

    boolean isIsInitOk();

    boolean torrentIsDir(String torrentPath);

    /**
     * Returns the new task id, which getTaskInfo and stopTask take, and reports failure by
     * throwing.
     */
    long addMagentTask(String rawUrl, String saveDir, String fileName) throws Exception;

    long addThunderTask(String rawUrl, String saveDir, String fileName, Map<String, String> headers) throws Exception;

    long addAria2Task(String rawUrl, String saveDir, String fileName, Map<String, String> headers, int threadCount) throws Exception;

    /**
     * fileIndexes lists the file indexes to download from the torrent.
     */
    long addTorrentTask(String torrentPath, String saveDir, List<Integer> fileIndexes);

    int updateTorrentTaskIndex(long taskId, List<Integer> oldIndexList, List<Integer> indexList);

    boolean isMagnet(String url);

    /**
     * Progress snapshot for an id returned by one of the add methods, with speed, sizes, status
     * and ranges.
     */
    XLTaskInfo getTaskInfo(long taskId);

    BtSubTaskDetail getBtSubTaskInfo(long taskId, int index);

    void stopTask(long taskId);

    void delete(String filePath);

    @Deprecated
    String getMagnetLintFromTorrentFile(String torrentPath);

    @Deprecated
    List<TorrentFileInfo> parseTorrentInfoAndGetVideoFile(String torrentPath);

    String rootPath();

    String queryScore();

    int confirmCheck(long taskId, String suitHash);

    /**
     * Takes the task id as an int, unlike the long ids the add methods return.
     */
    String getDownloadRangeInfo(int taskId, int fileIndex);

    int checkTaskErrorReason(int taskId, int fileIndex);

    String getFileName(String filePath);

    String getFileDir(String fileName);

    String getPlayUrl(String filePath, String taskUrl, int fileIndex);

    void stopAll();

    int currentDownloadEngine();

    TorrentInfo getInfoFromTorrentFile(String torrentPath);

    String bindInviteCode(String inviteCode);

    void setBtPriorSubTask(long taskId, int fileIndex);


}
