/*
 * Describes the ObjectBox database schema in code and opens a store builder for it.
 * buildModelBytes feeds two entities, PlayHistory and DownloadModel, into a ModelBuilder, giving
 * each property a name, type code, numeric id and long uid, then serialises the model. createStore
 * passes those bytes to a BoxStoreBuilder and registers the PlayHistory_ and DownloadModel_ entity
 * info objects, whose names and ids have to agree with this model. No indexes or relations are
 * declared, hence the zero last index and relation ids.
 */
package com.selnedor.download;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class ObjectBoxModel {
    public static BoxStoreBuilder createStore() {
        BoxStoreBuilder store = new BoxStoreBuilder(buildModelBytes());
        store.entity(PlayHistory_.__INSTANCE);
        store.entity(DownloadModel_.__INSTANCE);
        return store;
    }

    private static byte[] buildModelBytes() {
        ModelBuilder builder = new ModelBuilder();
        // Entity id 2 with PlayHistory's uid, the highest entity id declared below.
        builder.lastEntityId(2, 6479411040216467644L);
        builder.lastIndexId(0, 0);
        builder.lastRelationId(0, 0);

        addPlayHistoryEntity(builder);
        addDownloadModelEntity(builder);
        // Serialises the finished model; createStore hands these bytes to BoxStoreBuilder.
        return builder.build();
    }

    private static void addPlayHistoryEntity(ModelBuilder builder) {
        ModelBuilder.EntityBuilder entityBuilder = builder.entity("PlayHistory");
        // lastPropertyId names the highest property id, duration's 7, together with its uid.
        entityBuilder.id(2, 6479411040216467644L).lastPropertyId(7, 3814843669903732093L);
        entityBuilder.flags(1);

        // Each property's id and uid tie it to its stored data, so they stay fixed for an existing
        // property.
        entityBuilder.property("id", 6)
                .id(1, 2142515464534829996L)
                .flags(1);

        entityBuilder.property("parrentDownUrl", 9)
                .id(2, 1945276639594713823L);

        entityBuilder.property("downUrl", 9)
                .id(3, 7825408423798336439L);

        entityBuilder.property("title", 9)
                .id(4, 4058508253084106045L);

        entityBuilder.property("position", 6)
                .id(5, 4863639771719221697L)
                .flags(4);

        entityBuilder.property("isComplete", 1)
                .id(6, 4129615941040260084L)
                .flags(4);

        entityBuilder.property("duration", 6)
                .id(7, 3814843669903732093L)
                .flags(4);

        // Closes this entity so the next builder.entity call starts a new one.
        entityBuilder.entityDone();
    }

    private static void addDownloadModelEntity(ModelBuilder builder) {
        ModelBuilder.EntityBuilder entityBuilder = builder.entity("DownloadModel");
        // lastPropertyId 24 matches health, the highest id, even though it is declared eleventh.
        entityBuilder.id(1, 5934878414022598441L).lastPropertyId(24, 7404512193201417384L);
        entityBuilder.flags(1);

        entityBuilder.property("id", 6)
                .id(1, 4668475937650138476L)
                .flags(1);

        entityBuilder.property("url", 9)
                .id(2, 7963950076028761937L);

        // Property ids need not follow declaration order: taskId takes 23 and health 24, while
        // each id from 1 to 24 is used once.
        entityBuilder.property("taskId", 6)
                .id(23, 280259127363916859L)
                .flags(4);

        entityBuilder.property("fileSize", 6)
                .id(3, 4814289655230767175L)
                .flags(4);

        entityBuilder.property("downSize", 6)
                .id(4, 8276720347708404716L)
                .flags(4);

        entityBuilder.property("fname", 9)
                .id(5, 4629357370862218870L);

        entityBuilder.property("savePath", 9)
                .id(6, 1493644909289163819L);

        entityBuilder.property("status", 5)
                .id(7, 2712919847092313628L)
                .flags(4);

        entityBuilder.property("updateTime", 6)
                .id(8, 5715140992771510077L)
                .flags(4);

        entityBuilder.property("rate", 6)
                .id(9, 5847027556071938187L)
                .flags(4);

        entityBuilder.property("health", 5)
                .id(24, 7404512193201417384L)
                .flags(4);

        entityBuilder.property("remainingTime", 9)
                .id(14, 1988040444418050310L);

        entityBuilder.property("isDir", 5)
                .id(11, 8517743245250235759L)
                .flags(4);

        entityBuilder.property("indexs", 9)
                .id(10, 1715934891398088849L);

        entityBuilder.property("indexList", 9)
                .id(15, 5001596149958084105L);

        entityBuilder.property("subTaskInfo", 9)
                .id(12, 7615934745110234615L);

        entityBuilder.property("subBtTasks", 9)
                .id(16, 1082121881347885224L);

        entityBuilder.property("ranges", 9)
                .id(20, 3527960364153111449L);

        entityBuilder.property("prior", 5)
                .id(13, 7223824921521765122L)
                .flags(4);

        entityBuilder.property("aria2", 1)
                .id(18, 4203151717291037443L)
                .flags(4);

        entityBuilder.property("headers", 9)
                .id(17, 4401338489702009567L);

        entityBuilder.property("group", 9)
                .id(19, 3028355418714470096L);

        entityBuilder.property("startTime", 6)
                .id(21, 8514680249433872646L)
                .flags(4);

        entityBuilder.property("totalDownRate", 6)
                .id(22, 8527256378830470791L)
                .flags(4);

        entityBuilder.entityDone();
    }
}
