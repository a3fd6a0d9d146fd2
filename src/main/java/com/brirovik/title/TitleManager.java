/*
 * Gives players a bracketed, optionally coloured title prefix. setTitle saves the spec in
 * TitlesStore first. If useScoreboard is on, it then moves the player into a shared cht_ team
 * whose id is a hash of the spec, so equal specs share one team, and it rewrites that team's
 * prefix on each call. clearTitle and applyStoredTitle undo or replay this from the store.
 */
package com.brirovik.title;

import com.brirovik.config.ChhConfig;
import com.brirovik.display.NameComposeService;

import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.server.MinecraftServer;

/**
 * 头衔管理器
 *
 * 通过 Scoreboard Team 为玩家分配头衔前缀
 * - prefix 显示格式：<内容>
 * - 队伍设置碰撞规则，避免玩家彼此顶撞
 *
 * 设计要点：
 * - Team 唯一标识仅包含“标题内容+模式+颜色”，与玩家名无关
 */
public final class TitleManager {
    /**
     * 设置玩家头衔（前缀）
     * - 写入持久化缓存
     * - 通过相同 Team 将人分组
     * - 刷新统一显示名合成
     */
    public static void setTitle(MinecraftServer server, class_3222 player, TitleSpec spec) {
        // 写缓存，供离线保留
        TitlesStore.store(player.method_5845(), spec);
        // The spec is already stored at this point, so a title set while this option is off can
        // still be replayed later by applyStoredTitle.
        if (!ChhConfig.get().useScoreboard) {
            // 关闭计分板特性时，只维护缓存
            return;
        }
        class_269 sb = server.method_3845();
        // 根据“内容+模式+颜色”哈希生成 Team 名称
        String teamName = buildTeamId(spec);
        class_268 team = sb.method_1153(teamName);
        // The next two settings apply only when the team is first created; a team that already
        // exists keeps what it has.
        if (team == null) {
            team = sb.method_1171(teamName);
            team.method_1145(class_270.class_271.field_1440);
            team.method_1135(true);
        }
        // 始终显示为 <内容>，以保证层级为: <内容> 名字
        team.method_1138(buildBracketedPrefix(spec));
        // 清理旧 cht_ 队伍并加入新队伍
        class_268 current = sb.method_1164(player.method_5820());
        if (current != null && current != team && current.method_1197().startsWith("cht_")) {
            sb.method_1157(player.method_5820(), current);
        }
        sb.method_1172(player.method_5820(), team);
        // 头衔变更后刷新显示名合成
        try { NameComposeService.refreshOne(server, player); } catch (Throwable ignored) {}
    }

    /**
     * 移除玩家头衔
     * - 清理缓存
     * - 将玩家从 cht_ 队移出
     */
    public static void clearTitle(MinecraftServer server, class_3222 player) {
        TitlesStore.remove(player.method_5845());
        if (!ChhConfig.get().useScoreboard) {
            return;
        }
        class_269 sb = server.method_3845();
        class_268 current = sb.method_1164(player.method_5820());
        if (current != null && current.method_1197().startsWith("cht_")) {
            sb.method_1157(player.method_5820(), current);
        }
    }

    /**
     * 应用已存储的头衔到玩家
     * - 从缓存取出并调用 setTitle
     */
    public static void applyStoredTitle(MinecraftServer server, class_3222 player) {
        // init runs on every call, so the store's path is resolved again and the file is re-read
        // from disk before each lookup.
        TitlesStore.init(server);
        TitleSpec spec = TitlesStore.get(player.method_5845());
        if (spec != null) {
            setTitle(server, player, spec);
        } else {
            // With no stored title the name is still refreshed; failures there are swallowed, as
            // in setTitle.
            try { NameComposeService.refreshOne(server, player); } catch (Throwable ignored) {}
        }
    }

    /**
     * 根据头衔内容、模式与颜色生成唯一的 Team 名称。
     * 取十六进制哈希，最多保留 10 位。
     */
    private static String buildTeamId(TitleSpec spec) {
        // Equal title, mode and colour values always give the same id; for example, a hash of -1
        // gives hex ffffffff and the id cht_ffffffff.
        int hash = java.util.Objects.hash(spec.title(), spec.mode(), java.util.Arrays.hashCode(spec.colors()));
        String s = Integer.toHexString(hash);
        if (s.length() > 10) { s = s.substring(0, 10); }
        return "cht_" + s;
    }

    private static class_2561 buildBracketedPrefix(TitleSpec spec) {
        // A spec without colors shows the title uncoloured in either mode.
        class_2561 body = spec.colors().length == 0 ? class_2561.method_43470(spec.title()) : switch (spec.mode()) {
            case SINGLE -> class_2561.method_43470(spec.title()).method_27694(st -> st.method_27703(class_5251.method_27717(spec.colors()[0])));
            case PALETTE -> paletteRun(spec.title(), spec.colors());
        };
        return class_2561.method_43470("<").method_10852(body).method_10852(class_2561.method_43470("> "));
    }

    /**
     * Colours cycle per code point, so a surrogate pair takes one colour. For "Hi" with red, green
     * and blue, H gets index 0 and i gets index 1, and a fourth letter would wrap back to index 0.
     */
    private static class_2561 paletteRun(String s, int[] palette) {
        class_5250 out = class_2561.method_43473();
        int[] cps = s.codePoints().toArray();
        for (int i = 0, n = cps.length; i < n; i++) {
            int rgb = palette[i % Math.max(1, palette.length)];
            out.method_10852(class_2561.method_43470(new String(Character.toChars(cps[i]))).method_27694(st -> st.method_27703(class_5251.method_27717(rgb))));
        }
        return out;
    }

    private TitleManager() {}
}
