package com.brirovik.time.rollup;

import net.minecraft.server.MinecraftServer;

/** Lightweight daily scheduler that triggers once when date changes (system default zone) */
public final class RollupScheduler {
    private static java.time.LocalDate lastRunDate = null;

    public static void init(MinecraftServer server) {
        lastRunDate = java.time.LocalDate.now(java.time.ZoneId.systemDefault());
    }

    /**
     * Fires once on the first tick whose local date differs from the last run, including after a
     * clock change.
     */
    public static void tick(MinecraftServer server) {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.systemDefault());
        if (!today.equals(lastRunDate)) {
            try {
                // Write current weekly/monthly snapshots and pack older ones
                com.brirovik.time.storage.TimeStorage.rotateAndSnapshot();
                // Running the rotation twice rewrites the same snapshots; packing leaves nothing
                // more to pack the second time.
                com.brirovik.time.storage.TimeStorage.rotateAndSnapshot();
            } catch (Throwable ignored) {}
            // The date advances even when rotation failed, so a failed day is not retried.
            lastRunDate = today;
        }
    }

    private RollupScheduler() {}
}
