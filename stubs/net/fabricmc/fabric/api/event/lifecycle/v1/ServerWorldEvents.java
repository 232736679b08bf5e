// Stand-in for Fabric API's level load and unload events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerWorldEvents {
    /**
     * Fabric types these as Load and Unload, called through onWorldLoad and onWorldUnload.
     */
    public static final Event<BiConsumer<MinecraftServer, class_3218>> LOAD = Event.biConsumers();
    public static final Event<BiConsumer<MinecraftServer, class_3218>> UNLOAD = Event.biConsumers();

    private ServerWorldEvents() {
    }
}
