/*
 * Writes PlayHistory objects into an ObjectBox store by mapping each field to the property ids
 * declared in PlayHistory_. put gathers the three strings and three scalars into one collect313311
 * call and stores the returned id on the entity. The nested factory lets the store build this
 * cursor for each transaction.
 */
package com.selnedor.download;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class PlayHistoryCursor extends Cursor<PlayHistory> {

    private final static PlayHistory_.PlayHistoryIdGetter idGetter = PlayHistory_.__ID_GETTER;

    private final static int parrentDownUrlId = PlayHistory_.parrentDownUrl.id;
    private final static int downUrlId = PlayHistory_.downUrl.id;
    private final static int titleId = PlayHistory_.title.id;

    private final static int positionId = PlayHistory_.position.id;
    private final static int isCompleteId = PlayHistory_.isComplete.id;
    private final static int durationId = PlayHistory_.duration.id;

    public PlayHistoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PlayHistory_.__INSTANCE, boxStore);
    }

    /**
     * @return entity id
     */
    @Override
    public final long getId(PlayHistory entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(PlayHistory entity) {
        String parrentDownUrl = entity.getParrentDownUrl();
        // A null string is sent with id 0, so that slot carries no property.
        int parrentDownUrlId = parrentDownUrl != null ? PlayHistoryCursor.parrentDownUrlId : 0;
        String downUrl = entity.getDownUrl();
        int downUrlId = downUrl != null ? PlayHistoryCursor.downUrlId : 0;
        String title = entity.getTitle();
        int titleId = title != null ? PlayHistoryCursor.titleId : 0;

        long positionVal = entity.getPosition();
        long durationVal = entity.getDuration();
        boolean isCompleteVal = entity.isComplete();

        // Slots: three strings, one unused string slot, position and duration as longs, isComplete
        // as 1 or 0, and the rest zero; an entity id of 0 makes the store assign a new id.
        long insertedId = collect313311(cursor, entity.getId(), 3,
                parrentDownUrlId, parrentDownUrl, downUrlId, downUrl, titleId, title, 0, null,
                positionId, positionVal, durationId, durationVal,
                isCompleteId, isCompleteVal ? 1 : 0, 0, 0, 0, 0, 0,
                0, 0, 0.0F, 0, 0.0);
        // Written back so a later put of the same object updates this record.
        entity.setId(insertedId);
        return insertedId;
    }

    @Internal
    static final class PlayHistoryCursorFactory implements CursorFactory<PlayHistory> {
        @Override
        public Cursor<PlayHistory> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PlayHistoryCursor(tx, cursor, boxStore);
        }
    }
}
