/*
 * Holds the configuration and chunk-loading platform that the rest of the code reads through
 * static accessors. init must run first: both accessors throw IllegalStateException while their
 * field is still null, and init rejects null arguments so that state can't be set back to null.
 */
package com.dralevo.chunkcourier;

import com.dralevo.chunkcourier.chunkloading.MinecartChunkLoadingPlatform;
import com.dralevo.chunkcourier.config.ChunkCourierConfig;

import java.util.Objects;

public final class ChunkCourierCommon {
    public static final String MOD_ID = "chunkcourier";

    private static ChunkCourierConfig config;
    private static MinecartChunkLoadingPlatform chunkLoadingPlatform;

    private ChunkCourierCommon() {
    }

    /**
     * Calling init again replaces both values; nothing here guards against a second call.
     */
    public static void init(final ChunkCourierConfig configuredValues, final MinecartChunkLoadingPlatform configuredChunkLoadingPlatform) {
        config = Objects.requireNonNull(configuredValues, "configuredValues");
        chunkLoadingPlatform = Objects.requireNonNull(configuredChunkLoadingPlatform, "configuredChunkLoadingPlatform");
    }

    public static ChunkCourierConfig config() {
        if (config == null) {
            throw new IllegalStateException("ChunkCourierCommon.init must run before the service is used.");
        }

        return config;
    }

    public static MinecartChunkLoadingPlatform chunkLoadingPlatform() {
        if (chunkLoadingPlatform == null) {
            throw new IllegalStateException("ChunkCourierCommon.init must run before chunk loading is used.");
        }

        return chunkLoadingPlatform;
    }
}
