/*
 * Drives the mod end to end through StandInHost. It starts the mod once from its fabric.mod.json
 * entrypoint and builds a fresh level before each test. It checks results in the level's chunk
 * tickets, the MinecartForcedChunksSavedData snapshot and the server's broadcasts.
 * ChunkCourierCommon's holder is static and shared across tests; configure rewrites the properties
 * file and re-initialises it, so a test can change settings between ticks. After each test the
 * level unload event fires.
 */
package com.dralevo.chunkcourier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dralevo.chunkcourier.chunkloading.FabricMinecartChunkLoadingPlatform;
import com.dralevo.chunkcourier.chunkloading.MinecartForcedChunksSavedData;
import com.dralevo.chunkcourier.config.ChunkCourierConfig;
import com.dralevo.chunkcourier.config.FabricChunkCourierConfig;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1696;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mod as the stand-in host starts and drives it; results are read from the level's chunk
 * tickets, its saved data and the broadcasts.
 */
class ChunkCourierFabricTest {
    /**
     * This must be the file that load reads, because the missing-config test deletes this path and
     * expects load to recreate it.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("chunkcourier.properties");

    private StandInHost host;

    /** The start: nothing reads the holder before the entrypoint named in fabric.mod.json has run. */
    @BeforeAll
    static void startTheModFromItsEntrypoint() throws Exception {
        // Before the entrypoint runs, both accessors throw IllegalStateException, and init rejects
        // a null config with NullPointerException.
        assertThrows(IllegalStateException.class, ChunkCourierCommon::config);
        assertThrows(IllegalStateException.class, ChunkCourierCommon::chunkLoadingPlatform);
        assertThrows(NullPointerException.class, () -> ChunkCourierCommon.init(null, FabricMinecartChunkLoadingPlatform.INSTANCE));
        // startMods calls onInitialize on the main entrypoint, which has to install the platform
        // checked on the next line.
        StandInHost.startMods();
        assertSame(FabricMinecartChunkLoadingPlatform.INSTANCE, ChunkCourierCommon.chunkLoadingPlatform());
    }

    @BeforeEach
    void startALevel() throws IOException {
        // An empty file restores every default and the real platform, undoing any recording
        // platform or setting an earlier test left in the shared holder.
        configure("");
        // The constructor fires the level load event, so the mod sees the level before any cart
        // exists.
        host = new StandInHost();
    }

    @AfterEach
    void unloadTheLevel() {
        ServerWorldEvents.UNLOAD.invoker().accept(host.server, host.level);
    }

    @Test
    void aMissingConfigIsWrittenWithTheDefaultsAndAKeyLeftOutTakesItsDefault() throws IOException {
        // startALevel has already written this file, so the delete cannot fail on a missing file.
        Files.delete(CONFIG);
        // The expected speed uses the same product, 0.1 * 0.1, that load computes, so
        // floating-point rounding matches exactly.
        assertEquals(new ChunkCourierConfig(true, 2, 0.1 * 0.1, false), FabricChunkCourierConfig.load());
        final Properties written = new Properties();

        try (Reader reader = Files.newBufferedReader(CONFIG)) {
            written.load(reader);
        }

        assertEquals(Map.of("enabled", "true", "chunkRadius", "2", "minimumHorizontalSpeed", "0.1", "debug", "false"), written);
        // Only two keys are given; the rest take their defaults, and 0.5 squared gives 0.25.
        Files.writeString(CONFIG, "chunkRadius=5\nminimumHorizontalSpeed=0.5\n");
        assertEquals(new ChunkCourierConfig(true, 5, 0.25, false), FabricChunkCourierConfig.load());
    }

    @Test
    void chunksFollowAFastCartAndNewOnesComeBeforeOldOnesGo() {
        final List<Boolean> forcing = new ArrayList<>();
        // Wraps the real platform and records each forced flag in call order, so the test can see
        // whether adds come before releases.
        ChunkCourierCommon.init(ChunkCourierCommon.config(), (level, minecart, owner, chunkX, chunkZ, forced) -> {
            forcing.add(forced);
            FabricMinecartChunkLoadingPlatform.INSTANCE.forceChunk(level, minecart, owner, chunkX, chunkZ, forced);
        });
        // The cart starts at block (8, 8), in chunk (0, 0), moving 0.5 blocks per tick along x.
        // Its squared speed, 0.25, is above the 0.01 minimum.
        host.run("cart a furnace 8 8 0.5 0");
        // No tick has run yet, so loading the cart alone holds nothing.
        assertEquals(Set.of(), chunks("a"));
        // After 15 ticks x = 8 + 7.5 = 15.5, still chunk 0, so the 5 by 5 square around (0, 0) is
        // held.
        host.run("tick 15");
        assertEquals(square(0, 2), chunks("a"));
        forcing.clear();
        // The 16th tick puts x at 16.0, which is chunk 1, shifting the square one column.
        host.run("tick 1");
        assertEquals(square(1, 2), chunks("a"));
        // Moving from columns -2..2 to -1..3 adds column 3's five chunks before releasing column
        // -2's five, so all five trues come first.
        assertEquals(List.of(true, true, true, true, true, false, false, false, false, false), forcing);
    }

    @Test
    void aCartAtTheThresholdOrRemovedHoldsNoneButStaysTracked() {
        host.run("cart b minecart 8 8 0 0");
        // Only horizontal speed counts: 0.1 squared equals the 0.01 minimum and the vertical 1 is
        // ignored. Nothing is held, so the threshold itself is not fast enough.
        host.carts.get("b").velocity = new class_243(0.1, 1, 0);
        host.run("tick 1");
        assertEquals(Set.of(), chunks("b"));
        // Squared speed is 0.09 + 0.09 = 0.18, and this plain minecart then holds 25 chunks, so
        // furnace carts are not the only ones held.
        host.run("speed b 0.3 0.3");
        host.run("tick 1");
        assertEquals(25, chunks("b").size());
        // Marking the cart removed, with no unload event, is enough for the next tick to release
        // its 25 tickets.
        host.carts.get("b").removed = true;
        host.run("tick 1");
        assertEquals(Set.of(), chunks("b"));
    }

    @Test
    void radiusZeroHoldsTheCartsOwnChunkAndANegativeRadiusNone() throws IOException {
        // Radius 0 holds just the cart's own chunk (0, 0).
        configure("chunkRadius=0");
        host.run("cart a furnace 8 8 0.5 0");
        host.run("tick 1");
        assertEquals(square(0, 0), chunks("a"));
        // A negative radius releases the earlier square on the next tick instead of leaving it in
        // place.
        configure("chunkRadius=-1");
        host.run("tick 1");
        assertEquals(Set.of(), chunks("a"));
    }

    @Test
    void anUnloadedOrVanishedCartReleasesItsTicketsAndSavedEntry() {
        host.run("cart a furnace 8 8 0.5 0");
        host.run("cart b furnace 8 8 0 0.5");
        host.run("tick 1");
        final class_1297 b = host.carts.get("b");
        // The unload event is for a new cart with its own random UUID at the same spot, and it
        // must leave a's tickets alone.
        ServerEntityEvents.ENTITY_UNLOAD.invoker().accept(new class_1696(host.level, 8, 8), host.level);
        assertEquals(25, chunks("a").size());
        // After a is unloaded, only b's entry remains in the saved data.
        host.run("unload a");
        assertEquals(Set.of(b.method_5667()), saved().keySet());
        // b leaves the level for one tick with no unload event, and that tick releases it.
        host.level.entities.remove(b.method_5667());
        host.run("tick 1");
        // b is put back without a load event and is not picked up again, so after the next tick
        // nothing is ticketed or saved.
        host.level.entities.put(b.method_5667(), b);
        host.run("tick 1");
        assertEquals(Map.of(), host.level.method_14178().tickets);
        assertEquals(Map.of(), saved());
    }

    @Test
    void disablingReleasesEveryTicketAndForgetsTheCarts() throws IOException {
        host.run("cart a furnace 8 8 0.5 0");
        host.run("tick 1");
        // While disabled, one tick releases every ticket.
        configure("enabled=false");
        host.run("tick 1");
        assertEquals(Map.of(), host.level.method_14178().tickets);
        // Re-enabling without a new load event leaves the cart unheld, showing that disabling also
        // dropped the tracked carts.
        configure("");
        host.run("tick 1");
        assertEquals(Map.of(), host.level.method_14178().tickets);
        assertEquals(Map.of(), saved());
    }

    @Test
    void debugAnnouncesAFurnaceCartEnteringAChunkThatAddsTickets() throws IOException {
        // With radius 0, furnace cart a is announced on the first tick as entering (0, 0) with 1
        // chunk. Plain minecart b is never announced.
        configure("debug=true\nchunkRadius=0");
        host.run("cart a furnace 8 8 0.5 0");
        host.run("cart b minecart 8 8 0.5 0");
        host.run("tick 1");
        // From radius 0 to 2, the next tick adds 24 chunks without a chunk change and stays
        // silent. The 16th tick overall brings x to 16.0 (chunk 1) and adds column 3's five
        // chunks, which is announced.
        configure("debug=true");
        host.run("tick 15");
        // With radius -1 the cart reaches x 32.0 (chunk 2) but adds no ticket, so no message
        // follows.
        configure("debug=true\nchunkRadius=-1");
        host.run("tick 32");
        // With debug off, reaching chunk 3 at x 48.0 is silent.
        configure("");
        host.run("tick 32");
        assertEquals(List.of(
                "[ChunkCourier debug] Furnace minecart entered chunk [0, 0] and loaded 1 chunk(s).",
                "[ChunkCourier debug] Furnace minecart entered chunk [1, 0] and loaded 5 chunk(s)."
        ), host.server.method_3760().broadcasts);
    }

    @Test
    void savedDataReadsBackWhatItWritesWithoutEmptyOwners() {
        final MinecartForcedChunksSavedData savedData = new MinecartForcedChunksSavedData();
        final UUID kept = UUID.randomUUID();
        final UUID dropped = UUID.randomUUID();
        savedData.addForcedChunk(kept, 1L);
        savedData.addForcedChunk(kept, 2L);
        savedData.addForcedChunk(dropped, 3L);
        // An owner whose last chunk is removed drops out of the snapshot.
        savedData.removeForcedChunk(dropped, 3L);
        assertEquals(Set.of(kept), savedData.snapshot().keySet());
        savedData.dirty = false;
        // Re-adding a chunk already held leaves the dirty flag clear.
        savedData.addForcedChunk(kept, 2L);
        assertFalse(savedData.dirty);
        final class_2487 tag = savedData.method_75(new class_2487(), null);
        final class_2487 withoutChunks = new class_2487();
        // An owner entry with no chunk array is appended by hand; the expected snapshot shows load
        // skips it.
        withoutChunks.method_25927("Owner", dropped);
        tag.method_10554("Minecarts", 10).add(withoutChunks);
        // The chunks read back as one set, 1 and 2, and the added 2 is not duplicated.
        assertEquals(Map.of(kept, LongSet.of(1L, 2L)), MinecartForcedChunksSavedData.load(tag, null).snapshot());
    }

    @Test
    void aRestartForcesSavedChunksAgainBeforeTheCartsLoadAndATickKeepsThemOnlyForCartsPresentAndFast() {
        host.run("cart a furnace 8 8 0.5 0");
        host.run("cart b furnace 8 8 0.5 0");
        host.run("cart c furnace 8 8 0.5 0");
        host.run("tick 1");
        host.run("speed b 0 0");
        host.level.entities.remove(host.carts.get("c").method_5667());
        // restart calls save before it fires the unload event. The tags the new level reads
        // therefore still list all three carts, even though the unload clears the old level's
        // entries.
        host.run("restart");
        // c is no longer in any level, yet it holds the square again, so these tickets come from
        // the saved data before any cart loads.
        assertEquals(square(0, 2), chunks("a"));
        assertEquals(square(0, 2), chunks("c"));
        // One tick keeps only a: b is present but stopped, and c is absent, so both lose their
        // tickets and saved entries.
        host.run("tick 1");
        assertEquals(square(0, 2), chunks("a"));
        assertEquals(Set.of(host.carts.get("a").method_5667()), saved().keySet());
    }

    @Test
    void aLevelUnloadReleasesItsTicketsAndSavedEntries() {
        host.run("cart a furnace 8 8 0.5 0");
        host.run("tick 1");
        ServerWorldEvents.UNLOAD.invoker().accept(host.server, host.level);
        assertEquals(Map.of(), host.level.method_14178().tickets);
        assertEquals(Map.of(), saved());
    }

    /**
     * An empty string yields all defaults, and the real platform replaces any recording one.
     */
    private static void configure(final String properties) throws IOException {
        Files.writeString(CONFIG, properties);
        ChunkCourierCommon.init(FabricChunkCourierConfig.load(), FabricMinecartChunkLoadingPlatform.INSTANCE);
    }

    private Map<UUID, LongSet> saved() {
        return MinecartForcedChunksSavedData.get(host.level).snapshot();
    }

    /** The chunks where the named cart holds a ticket, each checked to be entity-ticking. */
    private Set<Long> chunks(final String name) {
        // Tickets are found by the cart's UUID as their argument. The chunk manager stores 33
        // minus the radius it is given, so level 31 means the mod asked for radius 2, which
        // class_8563 maps to entity ticking.
        final Map<Long, Integer> levels = host.level.method_14178().levelsHeldBy(host.carts.get(name).method_5667());
        levels.values().forEach(level -> assertEquals(31, level));
        return levels.keySet();
    }

    /** The square of chunks around chunk (centerX, 0). */
    private static Set<Long> square(final int centerX, final int radius) {
        final Set<Long> chunks = new HashSet<>();

        // For example, square(1, 2) spans x -1..3 and z -2..2, which is 25 chunks.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Packs chunks the way the chunk manager keys its tickets, so the sets compare
                // equal.
                chunks.add(class_1923.method_8331(x, z));
            }
        }

        return chunks;
    }
}
