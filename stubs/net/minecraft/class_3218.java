// Stand-in for Minecraft's server level: its entities by UUID, chunk tickets, saved data and server.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215();
    private final class_26 savedData;

    /** savedTags: the tags of an earlier save, read back on demand. */
    public class_3218(final MinecraftServer server, final class_5321<class_1937> dimension, final Map<String, class_2487> savedTags) {
        super(dimension);
        this.server = server;
        savedData = new class_26(savedTags);
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_1297 method_14190(final UUID uuid) {
        return entities.get(uuid);
    }

    public class_26 method_17983() {
        return savedData;
    }

    public MinecraftServer method_8503() {
        return server;
    }
}
