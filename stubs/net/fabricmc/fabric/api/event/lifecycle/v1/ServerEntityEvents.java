// Stand-in for Fabric API's entity load and unload events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    /**
     * Fabric types these as Load and Unload interfaces, not BiConsumer.
     */
    public static final Event<BiConsumer<class_1297, class_3218>> ENTITY_LOAD = Event.biConsumers();
    public static final Event<BiConsumer<class_1297, class_3218>> ENTITY_UNLOAD = Event.biConsumers();

    private ServerEntityEvents() {
    }
}
