// Stand-in of the host: Minecraft's Click, the point of a mouse click.
package net.minecraft;

public record class_11909(double x, double y) {}
