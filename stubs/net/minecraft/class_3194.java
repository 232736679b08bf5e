// Stand-in for Minecraft's full chunk status: FULL and ENTITY_TICKING.
package net.minecraft;

public enum class_3194 {
    field_44855,
    field_13877
}
