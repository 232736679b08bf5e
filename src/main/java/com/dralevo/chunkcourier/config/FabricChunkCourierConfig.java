/*
 * Loads the mod's settings from a properties file in the loader's config folder, named after
 * ChunkCourierCommon.MOD_ID, and turns the text values into a ChunkCourierConfig. On first run the
 * file is created from DEFAULTS. A Properties chained to DEFAULTS supplies any key the file leaves
 * out. The speed is squared before it goes into the record. I/O failures surface as
 * UncheckedIOException, and unparsable numbers throw from the parse calls.
 */
package com.dralevo.chunkcourier.config;

import com.dralevo.chunkcourier.ChunkCourierCommon;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads chunkcourier.properties from Fabric's config folder. A missing file is written with the
 * defaults, and a key left out of the file takes its default.
 */
public final class FabricChunkCourierConfig {
    private static final Properties DEFAULTS = new Properties();

    static {
        DEFAULTS.setProperty("enabled", "true");
        DEFAULTS.setProperty("chunkRadius", "2");
        // Blocks per tick, horizontal only.
        DEFAULTS.setProperty("minimumHorizontalSpeed", "0.1");
        DEFAULTS.setProperty("debug", "false");
    }

    private FabricChunkCourierConfig() {
    }

    public static ChunkCourierConfig load() {
        final Path file = FabricLoader.getInstance().getConfigDir().resolve(ChunkCourierCommon.MOD_ID + ".properties");
        // Chained defaults make getProperty fall back to DEFAULTS for any key the file omits, so
        // none of the four lookups below returns null.
        final Properties properties = new Properties(DEFAULTS);

        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    properties.load(reader);
                }
            } else {
                Files.createDirectories(file.getParent());

                try (Writer writer = Files.newBufferedWriter(file)) {
                    DEFAULTS.store(writer, "ChunkCourier");
                }
            }
        } catch (final IOException exception) {
            throw new UncheckedIOException("Could not read or write " + file, exception);
        }

        final double minimumHorizontalSpeed = Double.parseDouble(properties.getProperty("minimumHorizontalSpeed"));
        return new ChunkCourierConfig(
                Boolean.parseBoolean(properties.getProperty("enabled")),
                Integer.parseInt(properties.getProperty("chunkRadius")),
                minimumHorizontalSpeed * minimumHorizontalSpeed,
                Boolean.parseBoolean(properties.getProperty("debug"))
        );
    }
}
