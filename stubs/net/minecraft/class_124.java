// Stand-in of the host: Minecraft's Formatting, the colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1065, // gold
    field_1075, // aqua
    field_1076, // light purple
    field_1060, // green
    field_1080  // gray
}
