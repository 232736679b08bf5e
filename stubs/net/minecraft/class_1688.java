// Stand-in for Minecraft's abstract minecart.
package net.minecraft;

public abstract class class_1688 extends class_1297 {
    protected class_1688(final class_1937 level, final double x, final double z) {
        super(level, x, z);
    }
}
