/*
 * Builds the /chh admin tree, gated by the configured op level. reset-total zeroes one player's
 * total seconds. snapshot-now writes the current week and month snapshots. reload-config rereads
 * the config, and reset-total-all zeroes every total and redraws online players' names.
 */
package com.brirovik.command;

import com.mojang.brigadier.CommandDispatcher;
import com.brirovik.config.ChhConfig;
import com.brirovik.display.NameComposeService;
import com.brirovik.time.storage.TimeStorage;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TimeCommands {
    private TimeCommands() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("chh")
                        .requires(src -> src.method_9259(ChhConfig.get().requiredOpLevel))
                        .then(class_2170.method_9247("reset-total")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> {
                                            class_3222 player = class_2186.method_9315(ctx, "player");
                                            // Writes 0 directly as that player's stored total,
                                            // keyed by the player's method_5667 value.
                                            TimeStorage.setTotalSeconds(player.method_5667(), 0L);
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("已重置 " + player.method_5477().getString() + " 的总在线时长"),
                                                    false
                                            );
                                            return 1;
                                        })
                                )
                        )
                        .then(class_2170.method_9247("snapshot-now")
                                .executes(ctx -> {
                                    // This runs the same storage call that the server-start
                                    // handler makes, but on demand.
                                    TimeStorage.writeWeeklyMonthlySnapshots();
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("已生成当期周/月快照"),
                                            false
                                    );
                                    return 1;
                                })
                        )
                        .then(class_2170.method_9247("reload-config")
                                .executes(ctx -> {
                                    // Later permission checks read requiredOpLevel through
                                    // ChhConfig.get(), so a changed level applies to the next
                                    // command without a restart.
                                    ChhConfig.load(ctx.getSource().method_9211());
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("配置已重载"),
                                            false
                                    );
                                    return 1;
                                })
                        )
                            .then(class_2170.method_9247("reset-total-all")
                .executes(ctx -> {
                    // 将所有玩家的总时长清零
                    TimeStorage.resetAllTotals();

                    // 立刻刷新在线玩家的名字显示
                    MinecraftServer server = ctx.getSource().method_9211();
                    // Only players currently online are refreshed; offline players pick up the
                    // zeroed total on their next join refresh.
                    for (class_3222 p : server.method_3760().method_14571()) {
                        // Each refresh is caught on its own, so one failing player neither stops
                        // the rest nor blocks the feedback below.
                        try { NameComposeService.refreshOne(server, p); } catch (Throwable ignored) {}
                    }

                    // true also relays the message to other operators, unlike the other
                    // subcommands, which pass false.
                    ctx.getSource().method_9226(
                        () -> class_2561.method_43470("已重置全体玩家的总在线时长（周/月快照未改动）"),
                        true
                    );
                    return 1;
                })
        )

        );
    }
}
