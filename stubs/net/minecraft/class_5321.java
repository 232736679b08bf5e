// Stand-in for Minecraft's registry key: keys with the same id are equal.
package net.minecraft;

public record class_5321<T>(String id) {
}
