// Stand-in for Minecraft's CommandRegistryAccess (Minecraft is not served here); the mod does not read it.
package net.minecraft;

public interface class_7157 {
}
