// Stand-in of the host: Minecraft's TextRenderer, a fixed width of 6 per character.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
