// Stand-in for Minecraft's chunk ticket type.
package net.minecraft;

import java.util.Comparator;

public record class_3230<T>(String name, Comparator<T> comparator) {
    public static <T> class_3230<T> method_14291(final String name, final Comparator<T> comparator) {
        return new class_3230<>(name, comparator);
    }
}
