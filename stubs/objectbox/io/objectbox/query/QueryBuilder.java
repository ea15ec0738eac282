/* Stand-in for ObjectBox's QueryBuilder: conditions on stored property values, joined with AND. */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;

import java.util.Map;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    /**
     * Declares only CASE_SENSITIVE, where ObjectBox's StringOrder also has CASE_INSENSITIVE.
     */
    public enum StringOrder { CASE_SENSITIVE }

    private final Box<T> box;
    private Predicate<Map<Integer, Object>> condition = row -> true;

    @Internal
    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    private QueryBuilder<T> and(Predicate<Map<Integer, Object>> next) {
        condition = condition.and(next);
        return this;
    }

    private static boolean isLong(Object stored, long value) {
        return stored instanceof Number && ((Number) stored).longValue() == value;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return and(row -> isLong(row.get(property.id), value));
    }

    public QueryBuilder<T> notEqual(Property<T> property, long value) {
        return and(row -> !isLong(row.get(property.id), value));
    }

    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        return and(row -> value.equals(row.get(property.id)));
    }

    public Query<T> build() {
        return new Query<>(box, condition);
    }
}
