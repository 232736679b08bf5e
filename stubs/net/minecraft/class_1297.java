// Stand-in for Minecraft's entity: a level, a UUID, an x/z position and a velocity.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    public class_1937 level;
    /**
     * Only x and z are kept in this stub, while Minecraft's entity also has a y coordinate.
     */
    public double x;
    public double z;
    public class_243 velocity = new class_243(0, 0, 0);
    public boolean removed;
    private final UUID uuid = UUID.randomUUID();

    protected class_1297(final class_1937 level, final double x, final double z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public class_1937 method_37908() {
        return level;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public class_1923 method_31476() {
        return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }
}
