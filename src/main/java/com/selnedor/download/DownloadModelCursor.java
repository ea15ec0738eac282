/*
 * Writes DownloadModel objects into ObjectBox's native store column by column. put reads each
 * persisted field through its getter and converts the list and map fields to JSON with the model's
 * own converters. It hands the values to the inherited collect calls in batches that match their
 * typed slots, and the last call returns the id, which is written back into the entity.
 * DownloadModel_ supplies the column ids and creates instances of this class through the nested
 * factory.
 */
package com.selnedor.download;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.HashMap;
import java.util.List;

public final class DownloadModelCursor extends Cursor<DownloadModel> {
    /**
     * These converters belong to this cursor and are used only in put; ranges needs none because
     * it is already a String.
     */
    private final DownloadModel.IndexConvert indexConvert = new DownloadModel.IndexConvert();

    private final DownloadModel.DownloadModelConvert downloadModelConvert = new DownloadModel.DownloadModelConvert();

    private final DownloadModel.HeadersConvert headersConvert = new DownloadModel.HeadersConvert();

    /**
     * Column ids are the property ids from DownloadModel_, not positions: taskIdColumn is 23
     * although taskId is the third property.
     */
    private static final int urlColumn = DownloadModel_.url.id;

    private static final int taskIdColumn = DownloadModel_.taskId.id;

    private static final int fileSizeColumn = DownloadModel_.fileSize.id;

    private static final int downSizeColumn = DownloadModel_.downSize.id;

    private static final int fnameColumn = DownloadModel_.fname.id;

    private static final int savePathColumn = DownloadModel_.savePath.id;

    private static final int statusColumn = DownloadModel_.status.id;

    private static final int updateTimeColumn = DownloadModel_.updateTime.id;

    private static final int rateColumn = DownloadModel_.rate.id;

    private static final int healthColumn = DownloadModel_.health.id;

    private static final int remainingTimeColumn = DownloadModel_.remainingTime.id;

    private static final int isDirColumn = DownloadModel_.isDir.id;

    private static final int indexsColumn = DownloadModel_.indexs.id;

    private static final int indexListColumn = DownloadModel_.indexList.id;

    private static final int subTaskInfoColumn = DownloadModel_.subTaskInfo.id;

    private static final int subBtTasksColumn = DownloadModel_.subBtTasks.id;

    private static final int rangesColumn = DownloadModel_.ranges.id;

    private static final int priorColumn = DownloadModel_.prior.id;

    private static final int aria2Column = DownloadModel_.aria2.id;

    private static final int headersColumn = DownloadModel_.headers.id;

    private static final int groupColumn = DownloadModel_.group.id;

    private static final int startTimeColumn = DownloadModel_.startTime.id;

    private static final int totalDownRateColumn = DownloadModel_.totalDownRate.id;

    public DownloadModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownloadModel_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DownloadModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(DownloadModel entity) {
        // A column id of 0 makes the native collector skip that value
        String url = entity.getUrl();
        int __id1 = url != null ? urlColumn : 0;
        String fname = entity.getFname();
        // Because getFname maps null to an empty string, this id is always fnameColumn and a
        // missing name is stored as empty text.
        int __id6 = fname != null ? fnameColumn : 0;
        String savePath = entity.getSavePath();
        int __id7 = savePath != null ? savePathColumn : 0;
        String remainingTime = entity.getRemainingTime();
        int __id12 = remainingTime != null ? remainingTimeColumn : 0;
        String indexs = entity.getIndexs();
        int __id14 = indexs != null ? indexsColumn : 0;
        List<Integer> indexList = entity.getIndexList();
        // A converter runs only when its list or map is non-null, because the value argument is
        // built only for a non-zero id; a null field is skipped rather than stored as the
        // converter's empty string.
        int __id15 = indexList != null ? indexListColumn : 0;
        String subTaskInfo = entity.getSubTaskInfo();
        int __id16 = subTaskInfo != null ? subTaskInfoColumn : 0;
        List<DownloadModel> subBtTasks = entity.getSubBtTasks();
        int __id17 = subBtTasks != null ? subBtTasksColumn : 0;
        String ranges = entity.getRanges();
        int __id18 = ranges != null ? rangesColumn : 0;
        HashMap<String, String> headers = entity.getHeaders();
        int __id21 = headers != null ? headersColumn : 0;
        String group = entity.getGroup();
        int __id22 = group != null ? groupColumn : 0;

        // Flag 1 on the first collect call starts a new record and flag 2 on the last completes
        // it, with 0 in between, so these five calls keep this order.
        collect400000(this.cursor, 0, 1,
                __id1, url, __id6, fname, __id7, savePath, __id12, remainingTime);
        collect400000(this.cursor, 0, 0,
                __id14, indexs, __id15, __id15 != 0 ? indexConvert.convertToDatabaseValue(indexList) : null, __id16, subTaskInfo, __id17, __id17 != 0 ? downloadModelConvert.convertToDatabaseValue(subBtTasks) : null);
        // Slots: three strings, an unused byte-array slot, three longs (taskId, fileSize,
        // downSize), three ints (status, health, isDir), then unused float and double slots;
        // getStatus may rewrite the model's status field before it is stored.
        collect313311(this.cursor, 0, 0,
                __id18, ranges, __id21, __id21 != 0 ? headersConvert.convertToDatabaseValue(headers) : null, __id22, group, 0, null, taskIdColumn, entity.getTaskId(), fileSizeColumn, entity.getFileSize(), downSizeColumn, entity.getDownSize(), statusColumn, entity.getStatus(), healthColumn, entity.getHealth(), isDirColumn, entity.getIsDir(), 0, 0.0F, 0, 0.0);
        // Only numeric slots carry data here, and aria2 is stored as the int 1 or 0.
        collect313311(this.cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, updateTimeColumn, entity.getUpdateTime(), rateColumn, entity.getRate(), startTimeColumn, entity.getStartTime(), priorColumn, entity.getPrior(), aria2Column, entity.isAria2() ? 1 : 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Passing the entity's current id lets 0 request a new id while a non-zero id overwrites
        // that row; totalDownRate fills the only used long slot.
        long __assignedId = collect004000(this.cursor, entity.getId(), 2,
                totalDownRateColumn, entity.getTotalDownRate(), 0, 0, 0, 0, 0, 0);
        // Writing the id back means a second put of the same object updates its row instead of
        // inserting another.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class DownloadModelCursorFactory implements CursorFactory<DownloadModel> {
        @Override
        public Cursor<DownloadModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DownloadModelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * getId reads this at call time, after static initialization has run, so declaring it at the
     * end is harmless.
     */
    private static final DownloadModel_.DownloadModelIdGetter idGetter = DownloadModel_.__ID_GETTER;
}
