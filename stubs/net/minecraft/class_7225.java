// Stand-in for Minecraft's registry lookup; nothing is called on it.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
