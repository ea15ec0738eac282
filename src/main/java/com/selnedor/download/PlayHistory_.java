/*
 * Describes the PlayHistory entity to ObjectBox: its names, entity id, seven property descriptors,
 * id getter and cursor factory. The store reads these through the EntityInfo methods, and
 * PlayHistoryCursor takes its property ids from the descriptors.
 */
package com.selnedor.download;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "PlayHistory". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PlayHistory_ implements EntityInfo<PlayHistory> {

    public static final String __DB_NAME = "PlayHistory";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "PlayHistory";

    public static final Class<PlayHistory> __ENTITY_CLASS = PlayHistory.class;

    /**
     * Builds PlayHistoryCursor instances for the store.
     */
    public static final CursorFactory<PlayHistory> __CURSOR_FACTORY = new PlayHistoryCursor.PlayHistoryCursorFactory();

    @Internal
    final static PlayHistoryIdGetter __ID_GETTER = new PlayHistoryIdGetter();

    @Internal
    static final class PlayHistoryIdGetter implements IdGetter<PlayHistory> {
        @Override
        public long getId(PlayHistory object) {
            return object.getId();
        }
    }

    /**
     * Must come before the properties: they receive __INSTANCE during static initialization, which
     * runs in textual order, so placing it later would hand them null.
     */
    public static final PlayHistory_ __INSTANCE = new PlayHistory_();

    /**
     * Arguments are ordinal, property id, type, name, an id flag and the store name, e.g. id has
     * ordinal 0 and property id 1.
     */
    public static final Property<PlayHistory> id
            = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Property id 2 is the one PlayHistoryCursor sends with this field.
     */
    public static final Property<PlayHistory> parrentDownUrl
            = new Property<>(__INSTANCE, 1, 2, String.class, "parrentDownUrl");

    public static final Property<PlayHistory> downUrl
            = new Property<>(__INSTANCE, 2, 3, String.class, "downUrl");

    public static final Property<PlayHistory> title
            = new Property<>(__INSTANCE, 3, 4, String.class, "title");

    public static final Property<PlayHistory> position
            = new Property<>(__INSTANCE, 4, 5, long.class, "position");

    /**
     * Stored as a boolean property, which the cursor writes as 1 or 0.
     */
    public static final Property<PlayHistory> isComplete
            = new Property<>(__INSTANCE, 5, 6, boolean.class, "isComplete");

    public static final Property<PlayHistory> duration
            = new Property<>(__INSTANCE, 6, 7, long.class, "duration");

    /**
     * Listed in ordinal order, 0 through 6.
     */
    @SuppressWarnings("unchecked")
    public static final Property<PlayHistory>[] __ALL_PROPERTIES = new Property[]{
            id,
            parrentDownUrl,
            downUrl,
            title,
            position,
            isComplete,
            duration
    };

    /**
     * Same descriptor object as id.
     */
    public static final Property<PlayHistory> __ID_PROPERTY = id;

    @Override
    public Class<PlayHistory> getEntityClass() {
        return PlayHistory.class;
    }

    @Override
    public String getEntityName() {
        return "PlayHistory";
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        // Same string as __DB_NAME, and here also the same as the entity name.
        return "PlayHistory";
    }

    @Override
    public Property<PlayHistory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PlayHistory> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PlayHistory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PlayHistory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
