// Stand-in of the host: Minecraft's KeyInput, a key code.
package net.minecraft;

public record class_11908(int comp_4795) {}
