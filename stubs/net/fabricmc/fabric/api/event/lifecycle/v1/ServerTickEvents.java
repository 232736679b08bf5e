// Stand-in for Fabric API's end-of-level-tick event.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;

public final class ServerTickEvents {
    /**
     * Fabric's type is EndWorldTick, called through onEndTick.
     */
    public static final Event<Consumer<class_3218>> END_WORLD_TICK = Event.consumers();

    private ServerTickEvents() {
    }
}
