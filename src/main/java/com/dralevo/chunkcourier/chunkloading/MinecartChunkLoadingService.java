/*
 * Keeps chunks around moving minecarts force-loaded per dimension, and mirrors every forced chunk
 * into per-level saved data so it survives restarts. track adds an empty entry per cart UUID. Each
 * tick reads the entity back by UUID, drops entries whose entity is gone, and reconciles the rest:
 * a square of chunks while the cart moves fast enough, none otherwise. All forcing and releasing
 * goes through setChunkForced, which calls the platform and updates saved data together, so memory
 * and saved data agree.
 */
package com.dralevo.chunkcourier.chunkloading;

import com.dralevo.chunkcourier.ChunkCourierCommon;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1688;
import net.minecraft.class_1696;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

public final class MinecartChunkLoadingService {
    private static final MinecartChunkLoadingService INSTANCE = new MinecartChunkLoadingService();

    /**
     * Maps dimension to cart UUID to the chunks currently forced for that cart; empty per-level
     * maps are removed, so tick returns early for levels with no carts.
     */
    private final Map<LevelKey, Map<UUID, TrackedMinecart>> trackedMinecarts = new HashMap<>();

    private MinecartChunkLoadingService() {
    }

    public static MinecartChunkLoadingService getInstance() {
        return INSTANCE;
    }

    /**
     * Reapplies saved chunks for carts that are not loaded yet, as on every level load, or present
     * and still fast enough; a tick then checks each cart. Every other saved entry is released,
     * which also deletes it from saved data.
     */
    public void restoreLevel(final class_3218 level) {
        // snapshot gives copies, so unloadAll below can empty these sets while setChunkForced
        // removes the same chunks from the saved data's own sets.
        final Map<UUID, LongSet> persistedChunks = MinecartForcedChunksSavedData.get(level).snapshot();

        if (persistedChunks.isEmpty()) {
            return;
        }

        final double minimumHorizontalSpeedSquared = ChunkCourierCommon.config().minimumHorizontalSpeedSquared();
        final Map<UUID, TrackedMinecart> restoredMinecarts = trackedMinecartsFor(level);

        for (final Map.Entry<UUID, LongSet> entry : persistedChunks.entrySet()) {
            // Returns null when the entity is not loaded yet. Its chunks are forced again, so it can
            // load, and a tick that still doesn't find it releases them.
            final class_1297 entity = level.method_14190(entry.getKey());
            final class_1688 minecart = entity instanceof class_1688 loadedMinecart ? loadedMinecart : null;

            // A loaded entity that is not a class_1688 leaves minecart null but entity non-null,
            // so it falls through to the release.
            if (entity == null || minecart != null && shouldKeepChunksLoaded(minecart, minimumHorizontalSpeedSquared)) {
                final TrackedMinecart trackedMinecart = restoredMinecarts.computeIfAbsent(entry.getKey(), ignored -> new TrackedMinecart());
                final LongIterator chunkIterator = entry.getValue().iterator();

                while (chunkIterator.hasNext()) {
                    final long chunk = chunkIterator.nextLong();
                    final class_1923 chunkPos = new class_1923(chunk);
                    // Re-adding a chunk that saved data already holds leaves the saved data
                    // unchanged.
                    setChunkForced(level, minecart, entry.getKey(), chunkPos.field_9181, chunkPos.field_9180, true);
                    trackedMinecart.forcedChunks.add(chunk);
                }

                continue;
            }

            unloadAll(level, entry.getKey(), entry.getValue());
        }

        if (restoredMinecarts.isEmpty()) {
            trackedMinecarts.remove(LevelKey.of(level));
        }
    }

    public void track(final class_1688 minecart) {
        if (!(minecart.method_37908() instanceof class_3218 level)) {
            return;
        }

        // computeIfAbsent keeps an existing entry on repeated loads, so chunks already forced stay
        // recorded; a new cart gets no chunks until the next tick reconciles it.
        trackedMinecartsFor(level).computeIfAbsent(minecart.method_5667(), ignored -> new TrackedMinecart());
    }

    public void untrack(final class_1688 minecart, final class_3218 level) {
        final Map<UUID, TrackedMinecart> minecartsForLevel = trackedMinecarts.get(LevelKey.of(level));

        if (minecartsForLevel == null) {
            return;
        }

        final TrackedMinecart trackedMinecart = minecartsForLevel.remove(minecart.method_5667());

        // Releasing also deletes the chunks from saved data, so an unloaded cart's chunks are not
        // restored on the next level load.
        if (trackedMinecart != null) {
            unloadAll(level, minecart.method_5667(), trackedMinecart.forcedChunks);
        }

        if (minecartsForLevel.isEmpty()) {
            trackedMinecarts.remove(LevelKey.of(level));
        }
    }

    public void tick(final class_3218 level) {
        final LevelKey levelKey = LevelKey.of(level);
        final Map<UUID, TrackedMinecart> minecartsForLevel = trackedMinecarts.get(levelKey);

        if (minecartsForLevel == null) {
            return;
        }

        // Config is read on every tick, so turning it off releases every chunk in this level on
        // the next tick and drops the level's tracking.
        if (!ChunkCourierCommon.config().enabled()) {
            unloadAll(level, minecartsForLevel);
            trackedMinecarts.remove(levelKey);
            return;
        }

        final int chunkRadius = ChunkCourierCommon.config().chunkRadius();
        final double minimumHorizontalSpeedSquared = ChunkCourierCommon.config().minimumHorizontalSpeedSquared();
        final Iterator<Map.Entry<UUID, TrackedMinecart>> iterator = minecartsForLevel.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<UUID, TrackedMinecart> entry = iterator.next();
            final class_1297 entity = level.method_14190(entry.getKey());

            // Covers a UUID whose entity is null or not a class_1688; iterator.remove drops it
            // without a ConcurrentModificationException.
            if (!(entity instanceof class_1688 minecart)) {
                unloadAll(level, entry.getKey(), entry.getValue().forcedChunks);
                iterator.remove();
                continue;
            }

            reconcile(level, minecart, entry.getKey(), entry.getValue(), chunkRadius, minimumHorizontalSpeedSquared);
        }

        if (minecartsForLevel.isEmpty()) {
            trackedMinecarts.remove(levelKey);
        }
    }

    public void clearLevel(final class_3218 level) {
        final Map<UUID, TrackedMinecart> minecartsForLevel = trackedMinecarts.remove(LevelKey.of(level));

        if (minecartsForLevel != null) {
            unloadAll(level, minecartsForLevel);
        }
    }

    /**
     * Requires the cart to be alive and not removed, then compares squared horizontal speed with
     * the squared threshold to avoid a square root. Components 0.3 and 0.4 give 0.25, which passes
     * a threshold of 0.04 (0.2 squared); equal values fail because the test is strict.
     */
    public static boolean shouldKeepChunksLoaded(final class_1688 minecart, final double minimumHorizontalSpeedSquared) {
        if (!minecart.method_5805() || minecart.method_31481()) {
            return false;
        }

        final class_243 deltaMovement = minecart.method_18798();
        final double horizontalSpeedSquared = deltaMovement.field_1352 * deltaMovement.field_1352 + deltaMovement.field_1350 * deltaMovement.field_1350;
        return horizontalSpeedSquared > minimumHorizontalSpeedSquared;
    }

    private void reconcile(
            final class_3218 level,
            final class_1688 minecart,
            final UUID owner,
            final TrackedMinecart trackedMinecart,
            final int chunkRadius,
            final double minimumHorizontalSpeedSquared
    ) {
        // A slow cart releases all its chunks but keeps its entry, so the next fast tick forces a
        // fresh square; lastAnnouncedChunk is left as it was.
        if (!shouldKeepChunksLoaded(minecart, minimumHorizontalSpeedSquared)) {
            unloadAll(level, owner, trackedMinecart.forcedChunks);
            return;
        }

        final class_1923 currentChunk = minecart.method_31476();
        final long currentChunkKey = currentChunk.method_8324();
        // With radius 1, moving from chunk (0, 0) to (1, 0) forces the three chunks at x = 2 and
        // releases the three at x = -1. The six shared chunks are left alone, and the count is 3.
        final LongSet desiredChunks = collectDesiredChunks(currentChunk, chunkRadius);
        final int newlyLoadedChunkCount = loadNewChunks(level, owner, trackedMinecart, desiredChunks);
        final LongIterator forcedIterator = trackedMinecart.forcedChunks.iterator();

        while (forcedIterator.hasNext()) {
            final long chunk = forcedIterator.nextLong();

            if (!desiredChunks.contains(chunk)) {
                final class_1923 chunkPos = new class_1923(chunk);
                setChunkForced(level, null, owner, chunkPos.field_9181, chunkPos.field_9180, false);
                forcedIterator.remove();
            }
        }

        broadcastDebugMessage(level, minecart, trackedMinecart, currentChunk, currentChunkKey, newlyLoadedChunkCount);
        // This is updated even when no message is sent, so a later announcement needs both a
        // different chunk key and newly forced chunks.
        trackedMinecart.lastAnnouncedChunk = currentChunkKey;
    }

    /**
     * Forces each desired chunk not yet in forcedChunks and returns how many were added; while the
     * cart stays in one chunk the result is 0.
     */
    private int loadNewChunks(
            final class_3218 level,
            final UUID owner,
            final TrackedMinecart trackedMinecart,
            final LongSet desiredChunks
    ) {
        int newlyLoadedChunkCount = 0;
        final LongIterator desiredIterator = desiredChunks.iterator();

        while (desiredIterator.hasNext()) {
            final long chunk = desiredIterator.nextLong();

            if (!trackedMinecart.forcedChunks.contains(chunk)) {
                final class_1923 chunkPos = new class_1923(chunk);
                // The entity is looked up again by UUID for each chunk and passed to the platform,
                // or null if it is not a class_1688.
                final class_1297 entity = level.method_14190(owner);
                final class_1688 minecart = entity instanceof class_1688 trackedMinecartEntity ? trackedMinecartEntity : null;
                setChunkForced(level, minecart, owner, chunkPos.field_9181, chunkPos.field_9180, true);
                trackedMinecart.forcedChunks.add(chunk);
                newlyLoadedChunkCount++;
            }
        }

        return newlyLoadedChunkCount;
    }

    /**
     * Applies the ticket through the platform first, then records or erases the chunk under its
     * owner in the level's saved data, packed into the same long form the tracked sets hold.
     */
    private void setChunkForced(final class_3218 level, final class_1688 minecart, final UUID owner, final int chunkX, final int chunkZ, final boolean forced) {
        ChunkCourierCommon.chunkLoadingPlatform().forceChunk(level, minecart, owner, chunkX, chunkZ, forced);
        final MinecartForcedChunksSavedData savedData = MinecartForcedChunksSavedData.get(level);
        final long chunk = class_1923.method_8331(chunkX, chunkZ);

        if (forced) {
            savedData.addForcedChunk(owner, chunk);
            return;
        }

        savedData.removeForcedChunk(owner, chunk);
    }

    /**
     * Sends a chat message through the server's player list only when debug is on, the cart is a
     * class_1696, it is in a chunk other than the last announced one, and at least one chunk was
     * newly forced.
     */
    private void broadcastDebugMessage(
            final class_3218 level,
            final class_1688 minecart,
            final TrackedMinecart trackedMinecart,
            final class_1923 currentChunk,
            final long currentChunkKey,
            final int newlyLoadedChunkCount
    ) {
        if (!ChunkCourierCommon.config().debug()) {
            return;
        }

        if (!(minecart instanceof class_1696)) {
            return;
        }

        if (trackedMinecart.lastAnnouncedChunk == currentChunkKey || newlyLoadedChunkCount <= 0) {
            return;
        }

        level.method_8503().method_3760().method_43514(
                class_2561.method_43470(String.format(
                        "[ChunkCourier debug] Furnace minecart entered chunk [%d, %d] and loaded %d chunk(s).",
                        currentChunk.field_9181,
                        currentChunk.field_9180,
                        newlyLoadedChunkCount
                )),
                false
        );
    }

    /**
     * Builds the (2r+1) by (2r+1) square around center. Radius 2 gives 25 chunks and radius 0 only
     * the center. A negative radius gives an empty set, which makes reconcile release every chunk.
     */
    private LongSet collectDesiredChunks(final class_1923 center, final int chunkRadius) {
        final LongSet desiredChunks = new LongOpenHashSet();

        for (int offsetX = -chunkRadius; offsetX <= chunkRadius; offsetX++) {
            for (int offsetZ = -chunkRadius; offsetZ <= chunkRadius; offsetZ++) {
                desiredChunks.add(class_1923.method_8331(center.field_9181 + offsetX, center.field_9180 + offsetZ));
            }
        }

        return desiredChunks;
    }

    private Map<UUID, TrackedMinecart> trackedMinecartsFor(final class_3218 level) {
        return trackedMinecarts.computeIfAbsent(LevelKey.of(level), ignored -> new HashMap<>());
    }

    /**
     * Releases every cart's chunks but leaves the map itself in place; callers remove the level
     * entry.
     */
    private void unloadAll(final class_3218 level, final Map<UUID, TrackedMinecart> minecartsForLevel) {
        for (final Map.Entry<UUID, TrackedMinecart> entry : minecartsForLevel.entrySet()) {
            unloadAll(level, entry.getKey(), entry.getValue().forcedChunks);
        }
    }

    /**
     * Releases each chunk and empties the given set through its iterator; for a snapshot copy only
     * saved data changes, for a tracked set both sides shrink together.
     */
    private void unloadAll(final class_3218 level, final UUID owner, final LongSet forcedChunks) {
        final LongIterator iterator = forcedChunks.iterator();

        while (iterator.hasNext()) {
            final long chunk = iterator.nextLong();
            final class_1923 chunkPos = new class_1923(chunk);
            setChunkForced(level, null, owner, chunkPos.field_9181, chunkPos.field_9180, false);
            iterator.remove();
        }
    }

    /**
     * Per-cart state: the chunks currently forced for it, and the packed key of the chunk last
     * seen by reconcile, used to suppress repeated debug messages.
     */
    private static final class TrackedMinecart {
        private final LongSet forcedChunks = new LongOpenHashSet();
        private long lastAnnouncedChunk = class_1923.field_17348;
    }

    /**
     * Keys tracking by the level's dimension key, so entries match by dimension rather than by
     * level object identity.
     */
    private record LevelKey(class_5321<class_1937> dimension) {
        private static LevelKey of(final class_3218 level) {
            return new LevelKey(level.method_27983());
        }
    }
}
