/* Stand-in for ObjectBox's ModelBuilder. The stand-in store maps rows by each EntityInfo's property
 * ids, so the model is only kept as readable text (one line per call). */
package io.objectbox;

import java.nio.charset.StandardCharsets;

public class ModelBuilder {
    private final StringBuilder text = new StringBuilder();

    private ModelBuilder add(Object... parts) {
        for (Object part : parts) {
            text.append(part).append(' ');
        }
        text.append('\n');
        return this;
    }

    public EntityBuilder entity(String name) {
        add("entity", name);
        return new EntityBuilder();
    }

    public ModelBuilder lastEntityId(int id, long uid) {
        return add("lastEntityId", id, uid);
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        return add("lastIndexId", id, uid);
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        return add("lastRelationId", id, uid);
    }

    /**
     * Gives the calls as UTF-8 text, one line each, not the FlatBuffers model that ObjectBox
     * builds, and BoxStoreBuilder ignores it.
     */
    public byte[] build() {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            add(" id", id, uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            add(" lastPropertyId", id, uid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            add(" flags", flags);
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            add(" property", name, type);
            return new PropertyBuilder();
        }

        public ModelBuilder entityDone() {
            return add("entityDone");
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            add("  id", id, uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            add("  flags", flags);
            return this;
        }
    }
}
