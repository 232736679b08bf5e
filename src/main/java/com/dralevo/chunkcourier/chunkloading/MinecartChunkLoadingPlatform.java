/*
 * Abstracts adding or removing one chunk's forced loading for a cart owner UUID, keeping the
 * service logic platform-independent.
 */
package com.dralevo.chunkcourier.chunkloading;

import java.util.UUID;

import net.minecraft.class_1688;
import net.minecraft.class_3218;

public interface MinecartChunkLoadingPlatform {
    void forceChunk(class_3218 level, class_1688 minecart, UUID owner, int chunkX, int chunkZ, boolean forced);
}
