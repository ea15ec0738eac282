/* Stand-in for ObjectBox's Cursor. The generated cursors hand an entity's values to the collect
 * calls; here they gather one row (property id -> value, column id 0 = skipped) and the call
 * flagged complete (2) stores it in the BoxStore stand-in, which returns the (new) id. */
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Cursor<T> {
    static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final long cursor;
    private final EntityInfo<T> info;
    private final BoxStore store;
    private HashMap<Integer, Object> row;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.info = entityInfo;
        this.store = boxStore;
        OPEN.put(cursor, this);
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * ObjectBox runs these collect calls natively on its cursor handle. Here the handle only finds
     * the Java cursor that the constructor put in OPEN, so a call with a handle that BoxStore.put
     * has already removed fails with a NullPointerException.
     */
    private static long collect(long cursor, long keyIfComplete, int flags, Object... idValuePairs) {
        Cursor<?> c = OPEN.get(cursor);
        if ((flags & 1) != 0 || c.row == null) {
            c.row = new HashMap<>();
        }
        for (int i = 0; i < idValuePairs.length; i += 2) {
            if ((Integer) idValuePairs[i] != 0 && idValuePairs[i + 1] != null) {
                c.row.put((Integer) idValuePairs[i], idValuePairs[i + 1]);
            }
        }
        if ((flags & 2) == 0) {
            return 0;
        }
        HashMap<Integer, Object> complete = c.row;
        c.row = null;
        return c.store.putRow(c.info, keyIfComplete, complete);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return collect(cursor, keyIfComplete, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idBA1, valueBA1, idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3, idInt1, valueInt1,
                idInt2, valueInt2, idInt3, valueInt3, idFloat1, valueFloat1, idDouble1, valueDouble1);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return collect(cursor, keyIfComplete, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idStr4, valueStr4);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return collect(cursor, keyIfComplete, flags, idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idLong4, valueLong4);
    }
}
