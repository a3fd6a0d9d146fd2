// Stand-in for Minecraft's AbstractTeam (Minecraft is not served here).
package net.minecraft;

public abstract class class_270 {
    /** The collision rule; the mod only sets NEVER. */
    public enum class_271 { field_1440 }
}
