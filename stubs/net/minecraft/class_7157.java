// Stand-in of the host: Minecraft's CommandRegistryAccess; the stand-in server has no registries.
package net.minecraft;

public interface class_7157 {}
