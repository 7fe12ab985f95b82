// Stand-in of the host: Minecraft's Element, which may take a mouse click.
package net.minecraft;

public interface class_364 {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
}
