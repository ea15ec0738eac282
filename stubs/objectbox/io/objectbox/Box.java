/* Stand-in for ObjectBox's Box: one entity's view of the BoxStore stand-in. */
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.query.QueryBuilder;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    public long put(T entity) {
        return store.put(info, entity);
    }

    public T get(long id) {
        // Scans every stored row of the entity to find the id, where ObjectBox looks the id up
        // directly as a key.
        List<T> found = internalFind(row -> Long.valueOf(id).equals(row.get(info.getIdProperty().id)));
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> getAll() {
        return internalFind(row -> true);
    }

    public boolean remove(T entity) {
        return store.remove(info, info.getIdGetter().getId(entity));
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** Entities whose stored rows (property id -> value) match; used by Query. */
    @Internal
    public List<T> internalFind(Predicate<Map<Integer, Object>> condition) {
        return store.find(info, condition);
    }
}
