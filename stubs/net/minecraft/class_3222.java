// Stand-in for Minecraft's ServerPlayerEntity (Minecraft is not served here): profile, inventory
// and the direction the player looks in.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_3222 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public float yaw;
    public float pitch;

    public class_3222(GameProfile profile) {
        this.profile = profile;
    }

    public UUID method_5667() { return profile.getId(); }

    public String method_5845() { return profile.getId().toString(); }

    public String method_5820() { return profile.getName(); }

    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }
}
