/*
 * Hooks the mod into Fabric server events. On start it loads config, then storage and the time
 * tracker (whose AFK timeout comes from that config, so config must load first), then the Tab
 * refresher and rollup scheduler. Every server tick then drives the tracker, Tab refresh, rollup
 * and storage in that order. Joins hand the player to the tracker and reapply a saved title;
 * disconnects settle the player's session. Stopping rotates snapshots and then shuts storage down.
 */
package com.brirovik;

import com.brirovik.command.ChtitleCommands;
import com.brirovik.command.TimeCommands;
import com.brirovik.config.ChhConfig;
import com.brirovik.display.NameComposeService;
import com.brirovik.display.TabRefresher;
import com.brirovik.time.TimeTracker;
import com.brirovik.time.rollup.RollupScheduler;
import com.brirovik.time.storage.TimeStorage;
import com.brirovik.title.TitleManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

public class ChhMod implements ModInitializer {
    @Override
    public void onInitialize() {
        System.out.println("[chh-mod] onInitialize");

        // 服务器启动：加载配置并初始化各模块
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            System.out.println("[chh-mod] SERVER_STARTING");

            // 读取配置
            ChhConfig.load(server);

            // 初始化时间存储
            TimeStorage.init(server);

            // 初始化 TimeTracker（服务器与 AFK 秒数）
            TimeTracker.init(server, ChhConfig.get().afkTimeoutSeconds);

            // Both start after storage and the tracker are up, and both are driven each tick by
            // the handler below.
            TabRefresher.init(server);
            RollupScheduler.init(server);

            // 写周/月快照，再关闭存储
            System.out.println("[chh-mod] SERVER_STOPPING -> flush + week/month snapshot");
            try { TimeStorage.writeWeeklyMonthlySnapshots(); } catch (Throwable t) { t.printStackTrace(); }
            TimeStorage.shutdown();
        });

        // Tick：更新计时 / 定时刷新 Tab / 日汇总触发
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // 轮询式计时
            TimeTracker.onTick();

            // These run after the tracker's update in the same tick, and storage ticks last.
            TabRefresher.tick(server);
            RollupScheduler.tick(server);
            TimeStorage.tick();
        });

        // 玩家加入：开始计时 + 应用已存称号
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // field_14140 on the connection handler holds the player, both here and in the
            // disconnect handler.
            class_3222 player = handler.field_14140;
            System.out.println("[chh-mod] JOIN " + player.method_7334().getName());
            TimeTracker.onJoin(player);
            // The stored title goes on before the name refresh, so the refresh composes the name
            // with it.
            TitleManager.applyStoredTitle(server, player);
            // 加入后立刻用最新称号刷新一次名字装饰
            NameComposeService.refreshOne(server, player);
        });

        // 玩家离开：结算本次计时
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            System.out.println("[chh-mod] DISCONNECT " + handler.field_14140.method_7334().getName());
            // Only the tracker is told here; no storage call is made on disconnect.
            TimeTracker.onLeave(handler.field_14140);
        });

        // 命令注册：/chtitle & /chh
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Both command roots check ChhConfig's requiredOpLevel each time permission is tested,
            // so a config reload takes effect without re-registering.
            ChtitleCommands.register(dispatcher);
            TimeCommands.register(dispatcher);
        });

        // 服务器停止：轮转并写快照，再关闭存储
        ServerLifecycleEvents.SERVER_STOPPING.register(stopping -> {
            System.out.println("[chh-mod] SERVER_STOPPING -> flush");
            // The try keeps a failing rotation or snapshot to a printed stack trace, so shutdown
            // still runs afterwards.
            try { TimeStorage.rotateAndSnapshot(); } catch (Throwable t) { t.printStackTrace(); }
            TimeStorage.shutdown();
        });
    }
}
