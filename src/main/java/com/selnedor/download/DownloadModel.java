/*
 * Holds one download task as an ObjectBox entity: its URL, sizes, progress, status code, save
 * location, request headers and, for a multi-file task, a list of sub-task models kept inside the
 * same row. List and map fields are turned into JSON strings by the nested PropertyConverter
 * classes, and fastjson parses them back when a row is read. The ranges string is kept raw and
 * parsed on demand through one shared RangesConvert. Status codes are plain ints that
 * getStatusInfo maps to display labels, and getStatus can lower a completed sub-task back to
 * waiting by inspecting its own sub-task list.
 */
package com.selnedor.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.annotation.Uid;
import io.objectbox.converter.PropertyConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Entity
public class DownloadModel {

    /**
     * Status codes are persisted as the raw int in the status column, so renumbering a constant
     * changes how rows already stored are read; STATUS_FAILED is the only negative code.
     */
    public static final int STATUS_QUERING = 66;
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_TRANSFERRING = 4;
    public static final int STATUS_HAND_PAUSE = 5;
    public static final int STATUS_SUB_HAND_PAUSE = 6;
    public static final int STATUS_BT_TASK_CHANGE = 1000;
    /**
     * An id of 0 asks ObjectBox to assign a new id on put, and DownloadModelCursor writes the
     * assigned id back through setId.
     */
    @Id
    private long id;
    private String url;
    private long fileSize;
    private long downSize;
    private String fname;
    private String savePath;
    private int status;
    private long updateTime;
    private long rate;
    private int health;
    private String remainingTime;
    private int isDir;
    private String indexs;
    @Convert(converter = IndexConvert.class, dbType = String.class)
    @Uid(5001596149958084105L)
    private List<Integer> indexList;
    private String subTaskInfo;
    @Transient
    private long time;
    private long taskId;
    @Transient
    private boolean isSubTask;
    @Transient
    private int subIndex;
    /**
     * Sub-task models are nested as one JSON array in this row rather than stored as rows of their
     * own.
     */
    @Convert(converter = DownloadModelConvert.class, dbType = String.class)
    private List<DownloadModel> subBtTasks;
    @Transient
    private boolean selected;
    /**
     * A freshly constructed model starts at -1 until setPrior or a load replaces it.
     */
    private int prior = -1;
    private long totalDownRate;
    @Transient
    private String aria2Gid;
    private String ranges;
    private long startTime;
    private String group;
    private boolean aria2;
    @Convert(converter = HeadersConvert.class, dbType = String.class)
    private HashMap<String, String> headers;

    /**
     * Maps getStatus(), not the raw field, to a label, so a sub-task lowered to waiting by
     * getStatus shows the waiting label; STATUS_QUERING and STATUS_WAIT share one label, as do the
     * two pause codes.
     */
    public String getStatusInfo() {
        String info = "";
        switch (getStatus()) {
            case STATUS_QUERING:
                info = "等待中";
                break;
            // Codes 4, 6 and 1000 fall to the default waiting label.
            case STATUS_FAILED:
                info = "失败";
                break;
            case STATUS_WAIT:
                info = "等待中";
                break;
            case STATUS_DOWNLOADING:
                info = "下载中";
                break;
            case STATUS_PAUSE:
            case STATUS_HAND_PAUSE:
                info = "已暂停";
                break;
            case STATUS_COMPLETE:
                info = "完成";
                break;
            default:
                info = "等待中";
                break;
        }
        return info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    /**
     * Never returns null: a missing name reads as an empty string, and that empty string is what
     * DownloadModelCursor then stores.
     */
    public String getFname() {
        return fname == null ? "" : fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getStatus() {
        // A completed task falls back to waiting while any of its sub-tasks is unfinished
        if (isSubTask && status == STATUS_COMPLETE) {
            // The field itself is overwritten, not just the returned value, so the change persists
            // on the next put. Example: a sub-task at 3 whose children are at 3 and 1 returns 0,
            // and it stays 0 even after the child completes, because the outer check then fails,
            // until setStatus is called.
            if (subBtTasks != null && subBtTasks.size() > 0) {
                for (DownloadModel downloadModel : subBtTasks) {
                    if (downloadModel.status != STATUS_COMPLETE) {
                        status = STATUS_WAIT;
                    }
                }
            }
        }
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getIndexs() {
        return indexs;
    }

    public void setIndexs(String indexs) {
        this.indexs = indexs;
    }

    public List<Integer> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<Integer> indexList) {
        this.indexList = indexList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
    }

    public String getSubTaskInfo() {
        return subTaskInfo;
    }

    public void setSubTaskInfo(String subTaskInfo) {
        this.subTaskInfo = subTaskInfo;
    }

    public boolean isSubTask() {
        return isSubTask;
    }

    public void setSubTask(boolean subTask) {
        isSubTask = subTask;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public int getPrior() {
        return prior;
    }

    public void setPrior(int prior) {
        this.prior = prior;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public boolean isAria2() {
        return aria2;
    }

    public void setAria2(boolean aria2) {
        this.aria2 = aria2;
    }

    public String getAria2Gid() {
        return aria2Gid;
    }

    public void setAria2Gid(String aria2Gid) {
        this.aria2Gid = aria2Gid;
    }

    @Nullable
    public DownloadModel getBTSubTask(@NonNull String url) {
        // Performs a linear search that returns the first sub-task whose url equals the argument.
        // It returns null when the list is null, empty or has no match; a null argument throws,
        // since equals is called on it.
        if (subBtTasks != null && subBtTasks.size() > 0) {
            for (DownloadModel downloadModel : subBtTasks) {
                if (url.equals(downloadModel.url)) {
                    return downloadModel;
                }
            }
        }
        return null;
    }

    public DownloadModel getBTSubTask(int index) {
        // Sub-task URLs are the parent URL followed by "#@" and the index
        String subUrl = this.url + "#@" + index;
        // Example: parent url "u" and index 2 build "u#@2", which is compared with each sub-task
        // url by equals; a null parent url makes the key start with "null".
        if (subBtTasks != null && subBtTasks.size() > 0) {
            for (DownloadModel downloadModel : subBtTasks) {
                if (subUrl.equals(downloadModel.url)) {
                    return downloadModel;
                }
            }
        }
        return null;
    }

    public List<DownloadModel> getSubBtTasks() {
        return subBtTasks;
    }

    public void setSubBtTasks(List<DownloadModel> subBtTasks) {
        this.subBtTasks = subBtTasks;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalDownRate() {
        return totalDownRate;
    }

    public void setTotalDownRate(long totalDownRate) {
        this.totalDownRate = totalDownRate;
    }

    public String getRanges() {
        return ranges;
    }

    public void setRanges(String ranges) {
        // An empty value never overwrites ranges that are already set
        if (!TextUtils.isEmpty(this.ranges) && TextUtils.isEmpty(ranges)) {
            return;
        }
        // A first value, or any replacement while the current value is empty, is stored as given,
        // including null.
        this.ranges = ranges;
    }

    /**
     * Parses the raw ranges string on every call, so changing the returned list leaves ranges
     * unchanged.
     */
    public List<Range> getRangeList() {
        return rangesConvert.convertToEntityProperty(ranges);
    }

    /**
     * RangesConvert holds no state, so this one instance serves every call to getRangeList.
     */
    static RangesConvert rangesConvert = new RangesConvert();


    public static class HeadersConvert implements PropertyConverter<HashMap<String, String>, String> {

        /**
         * Null maps to null in both directions; otherwise the column holds a JSON object of string
         * keys to string values, which fastjson parses through a TypeReference so the generic map
         * type survives.
         */
        @Override
        public HashMap<String, String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            HashMap<String, String> map = JSON.parseObject(databaseValue, new TypeReference<HashMap<String, String>>() {
            });
            return map;
        }

        @Override
        public String convertToDatabaseValue(HashMap<String, String> entityProperty) {
            return entityProperty == null ? null : JSON.toJSONString(entityProperty);
        }
    }

    public static class DownloadModelConvert implements PropertyConverter<List<DownloadModel>, String> {

        /**
         * Null or empty text gives a new empty list rather than null.
         */
        @Override
        public List<DownloadModel> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return new ArrayList<>();
            }
            List<DownloadModel> subTasks = JSON.parseArray(databaseValue, DownloadModel.class);
            if (databaseValue != null) {
                // Flagging each element is what lets getStatus apply its completeness check to
                // loaded sub-tasks, since isSubTask itself is transient.
                for (DownloadModel downloadModel : subTasks) {
                    downloadModel.setSubTask(true);
                }
            }
            return subTasks;
        }

        @Override
        public String convertToDatabaseValue(List<DownloadModel> entityProperty) {
            if (entityProperty == null) {
                return "";
            }

            return JSON.toJSONString(entityProperty);
        }
    }

    /**
     * One entry of the ranges JSON; fastjson fills position and len through the setters.
     */
    public static class Range implements Serializable {
        private long position;
        private long len;

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
        }

        public long getLen() {
            return len;
        }

        public void setLen(long len) {
            this.len = len;
        }
    }

    public static class RangesConvert implements PropertyConverter<List<Range>, String> {

        @Override
        public List<Range> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return new ArrayList<>();
            }
            try {
                List<Range> ranges = JSON.parseArray(databaseValue, Range.class);
                return ranges;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        @Override
        public String convertToDatabaseValue(List<Range> entityProperty) {
            return entityProperty == null ? null : JSON.toJSONString(entityProperty);
        }
    }

    public static class IndexConvert implements PropertyConverter<List<Integer>, String> {

        @Override
        public List<Integer> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return new ArrayList<>();
            }
            return JSON.parseArray(databaseValue, Integer.class);
        }

        @Override
        public String convertToDatabaseValue(List<Integer> entityProperty) {
            if (entityProperty == null) {
                return "";
            }

            return JSON.toJSONString(entityProperty);
        }
    }

}
