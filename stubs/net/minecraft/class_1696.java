// Stand-in for Minecraft's furnace minecart.
package net.minecraft;

public class class_1696 extends class_1688 {
    public class_1696(final class_1937 level, final double x, final double z) {
        super(level, x, z);
    }
}
