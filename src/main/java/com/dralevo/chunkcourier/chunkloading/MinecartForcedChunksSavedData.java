/*
 * Persists, per level, which chunks each cart UUID has forced, so restoreLevel can reapply them
 * after a restart. The data is created or loaded through FACTORY under DATA_KEY. It is written as
 * a list of compounds, each holding an Owner UUID and a Chunks long array, and read back by load.
 * Changes go through addForcedChunk and removeForcedChunk, which drop empty sets and flag the data
 * only when something changed.
 */
package com.dralevo.chunkcourier.chunkloading;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class MinecartForcedChunksSavedData extends class_18 {
    private static final String DATA_KEY = "chunkcourier_forced_chunks";
    private static final String MINECARTS_KEY = "Minecarts";
    private static final String OWNER_KEY = "Owner";
    private static final String CHUNKS_KEY = "Chunks";
    private static final class_18.class_8645<MinecartForcedChunksSavedData> FACTORY = new class_18.class_8645<>(
            MinecartForcedChunksSavedData::new,
            MinecartForcedChunksSavedData::load,
            class_4284.field_19212
    );

    /**
     * Invariant: no owner maps to an empty set; both load and removeForcedChunk keep it.
     */
    private final Map<UUID, LongSet> forcedChunksByMinecart = new HashMap<>();

    public static MinecartForcedChunksSavedData get(final class_3218 level) {
        return level.method_17983().method_17924(FACTORY, DATA_KEY);
    }

    /**
     * Rebuilds the map from the tag, skipping owners whose chunk array is empty; a duplicate owner
     * later in the list replaces the earlier one.
     */
    public static MinecartForcedChunksSavedData load(final class_2487 tag, final class_7225.class_7874 registries) {
        final MinecartForcedChunksSavedData savedData = new MinecartForcedChunksSavedData();
        // 10 is the compound tag type id
        final class_2499 minecarts = tag.method_10554(MINECARTS_KEY, 10);

        for (int index = 0; index < minecarts.size(); index++) {
            final class_2487 entry = minecarts.method_10602(index);
            final UUID owner = entry.method_25926(OWNER_KEY);
            final LongSet forcedChunks = new LongOpenHashSet(entry.method_10565(CHUNKS_KEY));

            if (!forcedChunks.isEmpty()) {
                savedData.forcedChunksByMinecart.put(owner, forcedChunks);
            }
        }

        return savedData;
    }

    /**
     * Returns deep copies, so callers can change the sets without touching this object's data.
     */
    public Map<UUID, LongSet> snapshot() {
        final Map<UUID, LongSet> snapshot = new HashMap<>();

        for (Map.Entry<UUID, LongSet> entry : forcedChunksByMinecart.entrySet()) {
            snapshot.put(entry.getKey(), new LongOpenHashSet(entry.getValue()));
        }

        return snapshot;
    }

    /**
     * method_80 is called only when the chunk was not already present, so repeated adds leave the
     * data untouched.
     */
    public void addForcedChunk(final UUID owner, final long chunk) {
        if (forcedChunksByMinecart.computeIfAbsent(owner, ignored -> new LongOpenHashSet()).add(chunk)) {
            method_80();
        }
    }

    /**
     * Unknown owners and chunks are ignored; removing an owner's last chunk removes the owner too.
     */
    public void removeForcedChunk(final UUID owner, final long chunk) {
        final LongSet forcedChunks = forcedChunksByMinecart.get(owner);

        if (forcedChunks == null) {
            return;
        }

        if (forcedChunks.remove(chunk)) {
            if (forcedChunks.isEmpty()) {
                forcedChunksByMinecart.remove(owner);
            }

            method_80();
        }
    }

    /**
     * Writes one compound per owner, in the layout that load reads back.
     */
    @Override
    public class_2487 method_75(final class_2487 tag, final class_7225.class_7874 registries) {
        final class_2499 minecarts = new class_2499();

        for (Map.Entry<UUID, LongSet> entry : forcedChunksByMinecart.entrySet()) {
            final class_2487 minecartTag = new class_2487();
            minecartTag.method_25927(OWNER_KEY, entry.getKey());
            minecartTag.method_10564(CHUNKS_KEY, entry.getValue().toLongArray());
            minecarts.add(minecartTag);
        }

        tag.method_10566(MINECARTS_KEY, minecarts);
        return tag;
    }
}
