// Stand-in for Minecraft's chunk levels: the ticket level at which a chunk reaches a status.
package net.minecraft;

public final class class_8563 {
    private class_8563() {
    }

    public static int method_51828(final class_3194 status) {
        return switch (status) {
            case field_44855 -> 33;
            case field_13877 -> 31;
        };
    }
}
