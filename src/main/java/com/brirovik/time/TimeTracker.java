/*
 * Counts active play time per player and adds it to TimeStorage in whole seconds. onJoin records a
 * baseline and onLeave clears it. On each onTick, a change in the tracked slot value or in yaw or
 * pitch marks the player active. While a player has been idle no longer than the timeout, each
 * call adds 50 ms to their accumulator, and every full second goes to storage. onTick does nothing
 * until init has set the server.
 */
package com.brirovik.time;

import com.brirovik.time.storage.TimeStorage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Tracks in-game seconds with AFK detection. */
public final class TimeTracker {
    /**
     * Holds the wall-clock milliseconds of the last detected activity.
     */
    private static final Map<UUID, Long> lastActive = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> lastSlot = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> lastYaw = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> lastPitch = new ConcurrentHashMap<>();
    /**
     * Holds milliseconds not yet sent to storage, always under 1000 after a call.
     */
    private static final Map<UUID, Long> tickMs = new ConcurrentHashMap<>();

    private static int afkTimeoutSeconds = 60;
    private static MinecraftServer SERVER;

    public static void init(MinecraftServer server, int afkSeconds) {
        SERVER = server;
        // The timeout is never below 10 seconds.
        afkTimeoutSeconds = Math.max(10, afkSeconds);
    }

    public static void onJoin(class_3222 player) {
        UUID id = player.method_5667();
        // Joining counts as activity, so a new player starts as not idle.
        lastActive.put(id, System.currentTimeMillis());
        lastSlot.put(id, player.method_31548().field_7545);
        lastYaw.put(id, player.method_36454());
        lastPitch.put(id, player.method_36455());
        tickMs.put(id, 0L);
        TimeStorage.onJoin(player);
    }

    public static void onLeave(class_3222 player) {
        UUID id = player.method_5667();
        tickMs.remove(id);
        lastActive.remove(id);
        lastSlot.remove(id);
        lastYaw.remove(id);
        lastPitch.remove(id);
        TimeStorage.onLeave(id);
    }

    public static void onTick() {
        if (SERVER == null) return;
        for (class_3222 p : SERVER.method_3760().method_14571()) {
            UUID id = p.method_5667();

            int newSlot = p.method_31548().field_7545;
            // With no stored slot, the default of -1 makes the first tick count as activity.
            if (newSlot != lastSlot.getOrDefault(id, -1)) {
                lastSlot.put(id, newSlot);
                lastActive.put(id, System.currentTimeMillis());
            }
            float yaw = p.method_36454();
            float pitch = p.method_36455();
            // Float.MIN_VALUE is the smallest positive float, so a missing entry almost always
            // reads as a change.
            if (yaw != lastYaw.getOrDefault(id, Float.MIN_VALUE) ||
                pitch != lastPitch.getOrDefault(id, Float.MIN_VALUE)) {
                lastYaw.put(id, yaw);
                lastPitch.put(id, pitch);
                lastActive.put(id, System.currentTimeMillis());
            }

            long idle = System.currentTimeMillis() - lastActive.getOrDefault(id, 0L);
            // For example, a timeout of 60 gives 60000 ms. Multiplying by a long keeps large
            // timeouts from overflowing an int.
            if (idle <= afkTimeoutSeconds * 1000L) {
                // Each call is counted as 50 ms, whatever wall time has passed. After 20 calls acc
                // is 1000, so 1 second is stored and 0 is kept.
                long acc = tickMs.getOrDefault(id, 0L) + 50L;
                if (acc >= 1000L) {
                    long sec = acc / 1000L;
                    tickMs.put(id, acc % 1000L);
                    TimeStorage.addOnlineSeconds(id, sec);
                } else {
                    tickMs.put(id, acc);
                }
            } else {
                // Once a player is idle, the partial second gathered so far is dropped.
                tickMs.put(id, 0L);
            }
        }
    }

    private TimeTracker() {}
}
