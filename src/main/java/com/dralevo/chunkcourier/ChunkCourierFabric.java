/*
 * Initializes shared state and then hooks the chunk-loading service into server lifecycle events.
 * Level load restores saved forced chunks and level unload releases them. Each world tick
 * reconciles that level's carts. Entity load and unload start and stop tracking, filtered to
 * class_1688 instances.
 */
package com.dralevo.chunkcourier;

import com.dralevo.chunkcourier.chunkloading.FabricMinecartChunkLoadingPlatform;
import com.dralevo.chunkcourier.chunkloading.MinecartChunkLoadingService;
import com.dralevo.chunkcourier.config.FabricChunkCourierConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1688;

public final class ChunkCourierFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // This must run before the registrations below, since every handler reaches the service,
        // which reads config and platform through ChunkCourierCommon.
        ChunkCourierCommon.init(FabricChunkCourierConfig.load(), FabricMinecartChunkLoadingPlatform.INSTANCE);
        final MinecartChunkLoadingService service = MinecartChunkLoadingService.getInstance();

        ServerWorldEvents.LOAD.register((server, level) -> service.restoreLevel(level));
        ServerWorldEvents.UNLOAD.register((server, level) -> service.clearLevel(level));

        ServerTickEvents.END_WORLD_TICK.register(service::tick);
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof class_1688 minecart) {
                service.track(minecart);
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof class_1688 minecart) {
                service.untrack(minecart, level);
            }
        });
    }
}
