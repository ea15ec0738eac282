/*
 * Describes the DownloadModel entity to ObjectBox: one Property per persisted field, giving its
 * ordinal, its property id in the stored model, its Java type and, for converted fields, the
 * converter and custom type. The EntityInfo methods expose the full property array, the id
 * property, names, entity id, id getter and cursor factory. DownloadModelCursor reads the property
 * ids from here as its column ids. Transient fields of DownloadModel have no Property here.
 */
package com.selnedor.download;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.HashMap;
import java.util.List;

public final class DownloadModel_ implements EntityInfo<DownloadModel> {
    /**
     * Created before the Property fields, since each one takes __INSTANCE in its constructor and
     * static fields initialize in textual order.
     */
    public static final DownloadModel_ __INSTANCE = new DownloadModel_();
    // @formatter:off
    public static final Property<DownloadModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Arguments are the entity info, the ordinal (equal to the index in __ALL_PROPERTIES), the
     * property id used as column id, the Java type and the name; the id property also passes true
     * to mark itself as the id, plus its database name.
     */
    public static final Property<DownloadModel> url = new Property<>(__INSTANCE, 1, 2, String.class, "url");

    /**
     * Property ids do not follow ordinals: taskId has ordinal 2 but id 23, and health has ordinal
     * 10 but id 24; the ids must keep matching the stored model.
     */
    public static final Property<DownloadModel> taskId = new Property<>(__INSTANCE, 2, 23, long.class, "taskId");

    public static final Property<DownloadModel> fileSize = new Property<>(__INSTANCE, 3, 3, long.class, "fileSize");

    public static final Property<DownloadModel> downSize = new Property<>(__INSTANCE, 4, 4, long.class, "downSize");

    public static final Property<DownloadModel> fname = new Property<>(__INSTANCE, 5, 5, String.class, "fname");

    public static final Property<DownloadModel> savePath = new Property<>(__INSTANCE, 6, 6, String.class, "savePath");

    public static final Property<DownloadModel> status = new Property<>(__INSTANCE, 7, 7, int.class, "status");

    public static final Property<DownloadModel> updateTime = new Property<>(__INSTANCE, 8, 8, long.class, "updateTime");

    public static final Property<DownloadModel> rate = new Property<>(__INSTANCE, 9, 9, long.class, "rate");

    public static final Property<DownloadModel> health = new Property<>(__INSTANCE, 10, 24, int.class, "health");

    public static final Property<DownloadModel> remainingTime = new Property<>(__INSTANCE, 11, 14, String.class, "remainingTime");

    public static final Property<DownloadModel> isDir = new Property<>(__INSTANCE, 12, 11, int.class, "isDir");

    public static final Property<DownloadModel> indexs = new Property<>(__INSTANCE, 13, 10, String.class, "indexs");

    /**
     * Converted properties declare String as the stored type, then name the converter class and
     * the custom type, List here, that the entity field holds.
     */
    public static final Property<DownloadModel> indexList = new Property<>(__INSTANCE, 14, 15, String.class, "indexList",
            false, "indexList", DownloadModel.IndexConvert.class, List.class);

    public static final Property<DownloadModel> subTaskInfo = new Property<>(__INSTANCE, 15, 12, String.class, "subTaskInfo");

    public static final Property<DownloadModel> subBtTasks = new Property<>(__INSTANCE, 16, 16, String.class, "subBtTasks",
            false, "subBtTasks", DownloadModel.DownloadModelConvert.class, List.class);

    public static final Property<DownloadModel> ranges = new Property<>(__INSTANCE, 17, 20, String.class, "ranges");

    public static final Property<DownloadModel> prior = new Property<>(__INSTANCE, 18, 13, int.class, "prior");

    public static final Property<DownloadModel> aria2 = new Property<>(__INSTANCE, 19, 18, boolean.class, "aria2");

    /**
     * Same pattern with HashMap as the custom type.
     */
    public static final Property<DownloadModel> headers = new Property<>(__INSTANCE, 20, 17, String.class, "headers",
            false, "headers", DownloadModel.HeadersConvert.class, HashMap.class);

    public static final Property<DownloadModel> group = new Property<>(__INSTANCE, 21, 19, String.class, "group");

    public static final Property<DownloadModel> startTime = new Property<>(__INSTANCE, 22, 21, long.class, "startTime");

    public static final Property<DownloadModel> totalDownRate = new Property<>(__INSTANCE, 23, 22, long.class, "totalDownRate");
    // @formatter:on
    @SuppressWarnings("unchecked")
    public static final Property<DownloadModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            url,
            taskId,
            fileSize,
            downSize,
            fname,
            savePath,
            status,
            updateTime,
            rate,
            health,
            remainingTime,
            isDir,
            indexs,
            indexList,
            subTaskInfo,
            subBtTasks,
            ranges,
            prior,
            aria2,
            headers,
            group,
            startTime,
            totalDownRate
    };
    /**
     * Element 0 is the id property, so id stays first in the array for getIdProperty to return it.
     */
    public static final Property<DownloadModel> __ID_PROPERTY = __ALL_PROPERTIES[0];
    public static final Class<DownloadModel> __ENTITY_CLASS = DownloadModel.class;
    /**
     * Entity id 1 identifies DownloadModel within the stored model, as each property id does for
     * its field.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "DownloadModel";
    public static final String __DB_NAME = "DownloadModel";
    /**
     * getCursorFactory returns this single factory, through which ObjectBox creates each
     * DownloadModelCursor.
     */
    public static final CursorFactory<DownloadModel> __CURSOR_FACTORY = new DownloadModelCursor.DownloadModelCursorFactory();
    /**
     * DownloadModelCursor shares this instance as its idGetter.
     */
    @Internal
    static final DownloadModelIdGetter __ID_GETTER = new DownloadModel_.DownloadModelIdGetter();

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DownloadModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public IdGetter<DownloadModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DownloadModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<DownloadModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<DownloadModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Reads the id through getId; a value of 0 means the object has not been put yet.
     */
    @Internal
    static final class DownloadModelIdGetter implements IdGetter<DownloadModel> {
        @Override
        public long getId(DownloadModel object) {
            return object.getId();
        }
    }
}
