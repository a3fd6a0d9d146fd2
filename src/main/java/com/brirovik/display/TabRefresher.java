/*
 * Runs NameComposeService for every online player once every configured number of ticks, counted
 * by a static counter that init resets to zero.
 */
package com.brirovik.display;

import com.brirovik.config.ChhConfig;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Periodic Tab display refresh (uses NameComposeService). */
public final class TabRefresher {
    private static int tick = 0;

    public static void init(MinecraftServer server) {
        tick = 0;
    }

    public static void tick(MinecraftServer server) {
        // The interval is read again on each call, so a config change applies to the next count.
        int interval = Math.max(1, ChhConfig.get().tabRefreshTicks);
        tick++;
        if (tick < interval) return;
        tick = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            // A failure for one player is swallowed so the others still refresh.
            try {
                NameComposeService.refreshOne(server, p);
            } catch (Throwable ignored) {}
        }
    }

    private TabRefresher() {}
}
