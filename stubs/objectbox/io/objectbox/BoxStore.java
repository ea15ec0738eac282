/* Stand-in for ObjectBox's BoxStore (its JVM native library is served for Linux x86_64 only).
 * Entities are stored as values, not references: a row (property id -> value) per id and entity,
 * written through the generated cursors and read back into new objects by reflection. Every change
 * is saved to data.ser in the store directory, so a new store over the same directory sees it. */
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class BoxStore {
    private static final AtomicLong CURSOR_HANDLES = new AtomicLong();
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final File file;
    private HashMap<Integer, TreeMap<Long, HashMap<Integer, Object>>> tables = new HashMap<>();
    private HashMap<Integer, Long> lastIds = new HashMap<>();

    @SuppressWarnings("unchecked")
    BoxStore(File directory, List<EntityInfo<?>> entityInfos) {
        for (EntityInfo<?> info : entityInfos) {
            entities.put(info.getEntityClass(), info);
        }
        directory.mkdirs();
        file = new File(directory, "data.ser");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                tables = (HashMap<Integer, TreeMap<Long, HashMap<Integer, Object>>>) in.readObject();
                lastIds = (HashMap<Integer, Long>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Could not read " + file, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
        if (info == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        // A new Box is made on each call, where ObjectBox hands back one cached Box per entity
        // class.
        return new Box<>(this, info);
    }

    synchronized <T> long put(EntityInfo<T> info, T entity) {
        long handle = CURSOR_HANDLES.incrementAndGet();
        try {
            return info.getCursorFactory().createCursor(new Transaction(), handle, this).put(entity);
        } finally {
            Cursor.OPEN.remove(handle);
        }
    }

    /** Called by the cursor's completing collect call: an id of 0 takes the entity's next id. */
    synchronized long putRow(EntityInfo<?> info, long id, HashMap<Integer, Object> row) {
        long last = lastIds.getOrDefault(info.getEntityId(), 0L);
        // Any nonzero id is stored as given and raises the entity's sequence, where ObjectBox
        // rejects a new id above its sequence unless the @Id is marked assignable.
        if (id == 0) {
            id = last + 1;
        }
        lastIds.put(info.getEntityId(), Math.max(last, id));
        row.put(info.getIdProperty().id, id);
        tables.computeIfAbsent(info.getEntityId(), k -> new TreeMap<>()).put(id, row);
        save();
        return id;
    }

    synchronized boolean remove(EntityInfo<?> info, long id) {
        TreeMap<Long, HashMap<Integer, Object>> table = tables.get(info.getEntityId());
        boolean removed = table != null && table.remove(id) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    /** Entities whose rows match, in id order, each a new object. */
    synchronized <T> List<T> find(EntityInfo<T> info, Predicate<Map<Integer, Object>> condition) {
        List<T> result = new ArrayList<>();
        TreeMap<Long, HashMap<Integer, Object>> table = tables.get(info.getEntityId());
        if (table != null) {
            for (HashMap<Integer, Object> row : table.values()) {
                if (condition.test(row)) {
                    result.add(read(info, row));
                }
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T read(EntityInfo<T> info, Map<Integer, Object> row) {
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Object value = row.get(property.id);
                if (property.converterClass != null) {
                    Constructor<? extends PropertyConverter> c = property.converterClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    value = ((PropertyConverter) c.newInstance()).convertToEntityProperty(value);
                }
                if (value == null) {
                    continue;
                }
                Field field = info.getEntityClass().getDeclaredField(property.name);
                field.setAccessible(true);
                if (field.getType() == boolean.class) {
                    value = ((Number) value).intValue() != 0;
                } else if (field.getType() == int.class) {
                    value = ((Number) value).intValue();
                }
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read " + info.getEntityName(), e);
        }
    }

    /**
     * Each single change rewrites the whole file, with no transaction, where ObjectBox commits
     * each put inside a write transaction.
     */
    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
            out.writeObject(lastIds);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
    }
}
