// Stand-in of the host: Minecraft's Element, which may take a mouse click.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }
}
