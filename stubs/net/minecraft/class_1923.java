// Stand-in for Minecraft's chunk position: x in the low 32 bits of the packed long, z in the high.
package net.minecraft;

public class class_1923 {
    /** z = Integer.MAX_VALUE lies far beyond any reachable chunk. */
    public static final long field_17348 = Long.MAX_VALUE;

    public final int field_9181;
    public final int field_9180;

    public class_1923(final int x, final int z) {
        field_9181 = x;
        field_9180 = z;
    }

    public class_1923(final long packed) {
        this((int) packed, (int) (packed >>> 32));
    }

    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    public static long method_8331(final int x, final int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
