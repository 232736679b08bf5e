package com.dralevo.chunkcourier.config;

/**
 * The values the service reads. minimumHorizontalSpeedSquared is the square of the configured speed
 * in blocks per tick, so the service compares without a square root.
 */
public record ChunkCourierConfig(boolean enabled, int chunkRadius, double minimumHorizontalSpeedSquared, boolean debug) {
}
