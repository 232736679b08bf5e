/*
 * Forces chunks with a custom chunk ticket type whose argument is the owning cart's UUID, adding
 * or removing it through the level's chunk manager.
 */
package com.dralevo.chunkcourier.chunkloading;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.class_1688;
import net.minecraft.class_1923;
import net.minecraft.class_3194;
import net.minecraft.class_3218;
import net.minecraft.class_3230;
import net.minecraft.class_8563;

public final class FabricMinecartChunkLoadingPlatform implements MinecartChunkLoadingPlatform {
    public static final FabricMinecartChunkLoadingPlatform INSTANCE = new FabricMinecartChunkLoadingPlatform();

    /**
     * Ticket types need an ordering for their arguments; this one orders UUIDs by most, then
     * least, significant bits.
     */
    private static final Comparator<UUID> OWNER_COMPARATOR = Comparator
            .comparingLong(UUID::getMostSignificantBits)
            .thenComparingLong(UUID::getLeastSignificantBits);
    private static final class_3230<UUID> MINECART_TICKET = class_3230.method_14291("chunkcourier_minecart", OWNER_COMPARATOR);
    /**
     * Derived as the difference between two load levels; the same value is passed when adding and
     * when removing, so the removal matches the ticket the add created.
     */
    private static final int ENTITY_TICKING_DISTANCE = class_8563.method_51828(class_3194.field_44855)
            - class_8563.method_51828(class_3194.field_13877);

    private FabricMinecartChunkLoadingPlatform() {
    }

    @Override
    public void forceChunk(final class_3218 level, final class_1688 minecart, final UUID owner, final int chunkX, final int chunkZ, final boolean forced) {
        final class_1923 chunkPos = new class_1923(chunkX, chunkZ);

        if (forced) {
            level.method_14178().method_17297(MINECART_TICKET, chunkPos, ENTITY_TICKING_DISTANCE, owner);
            return;
        }

        level.method_14178().method_17300(MINECART_TICKET, chunkPos, ENTITY_TICKING_DISTANCE, owner);
    }
}
