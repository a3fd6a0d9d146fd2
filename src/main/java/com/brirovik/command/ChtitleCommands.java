/*
 * Builds the /chtitle command tree, with set, color and clear subcommands, each taking a target
 * player. set stores a title with a single fixed gold colour. color parses one or more colour
 * names into RGB ints and keeps the player's current title text, falling back to a default text.
 * All changes go through TitleManager, and each success sends the caller a feedback line.
 */
package com.brirovik.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.brirovik.config.ChhConfig;
import com.brirovik.title.TitleManager;
import com.brirovik.title.TitleSpec;
import com.brirovik.title.TitlesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class ChtitleCommands {
    private ChtitleCommands() {}

    /**
     * Built once at class load; keys are lowercase English names plus simplified and traditional
     * Chinese names, values are 0xRRGGBB ints.
     */
    private static final Map<String, Integer> COLOR_MAP = buildColorMap();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Only sources that pass the configured op-level check see any /chtitle subcommand; each
        // executes returns 1 on success and 0 on failure.
        dispatcher.register(
                class_2170.method_9247("chtitle")
                        .requires(src -> src.method_9259(ChhConfig.get().requiredOpLevel))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("title", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    class_3222 player = class_2186.method_9315(ctx, "player");
                                                    String title = StringArgumentType.getString(ctx, "title");
                                                    // set always stores SINGLE mode in gold 0xFFD700,
                                                    // replacing any palette chosen earlier with color.
                                                    TitleSpec spec = new TitleSpec(title, TitleSpec.Mode.SINGLE, new int[]{0xFFD700});
                                                    TitleManager.setTitle(ctx.getSource().method_9211(), player, spec);
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470("已为 " + player.method_5477().getString() + " 设置称号: " + title),
                                                            false
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(class_2170.method_9247("color")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("colorOrPalette", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    class_3222 player = class_2186.method_9315(ctx, "player");
                                                    String raw = StringArgumentType.getString(ctx, "colorOrPalette");
                                                    // Unknown names are dropped silently, so "red foo"
                                                    // still yields one colour, and only input with no
                                                    // known name at all is rejected.
                                                    int[] colors = parseColors(raw);
                                                    if (colors.length == 0) {
                                                        ctx.getSource().method_9213(class_2561.method_43470("颜色名无效"));
                                                        return 0;
                                                    }
                                                    // One colour gives SINGLE and two or more give
                                                    // PALETTE. Duplicates are kept, so "red red" is a
                                                    // two-entry palette.
                                                    TitleSpec.Mode mode = colors.length == 1 ? TitleSpec.Mode.SINGLE : TitleSpec.Mode.PALETTE;
                                                    // Only the colours change. The title text is read
                                                    // back from TitlesStore, and "称号" is used when the
                                                    // player has nothing stored.
                                                    String title = Optional.ofNullable(TitlesStore.get(player.method_5845()))
                                                            .map(TitleSpec::title).orElse("称号");
                                                    TitleManager.setTitle(
                                                            ctx.getSource().method_9211(), player,
                                                            new TitleSpec(title, mode, colors)
                                                    );
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470("颜色已为 " + player.method_5477().getString() + " 设置"),
                                                            false
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(class_2170.method_9247("clear")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> {
                                            class_3222 player = class_2186.method_9315(ctx, "player");
                                            TitleManager.clearTitle(ctx.getSource().method_9211(), player);
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("已清除 " + player.method_5477().getString() + " 的称号"),
                                                    false
                                            );
                                            return 1;
                                        })
                                )
                        )
        );
    }

    /**
     * Full-width plus, comma and space become ASCII, then plus and comma become spaces before
     * splitting on whitespace. Example: "红色＋Gold" becomes "红色 Gold", giving ["红色", "Gold"].
     * Dropping 色 gives 红 → 0xFF0000, and lowercasing gives gold → 0xFFD700, so the result is
     * [0xFF0000, 0xFFD700].
     */
    private static int[] parseColors(String raw) {
        String[] parts = raw.replace("＋", "+")
                .replace("，", ",")
                .replace("　", " ")
                .replace("+", " ")
                .replace(",", " ")
                .trim()
                .split("\\s+");
        List<Integer> out = new ArrayList<>();
        for (String p : parts) {
            // Every 色 is removed before lookup, so "红色" and "红" resolve alike.
            p = p.replace("色", "");
            // Locale.ROOT keeps the lowercasing of English names independent of the server's
            // default locale; Chinese characters are unaffected.
            Integer c = COLOR_MAP.get(p.toLowerCase(Locale.ROOT));
            if (c != null) out.add(c);
        }
        // The result keeps input order, which becomes the palette order in the stored spec.
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Several spellings share one value, e.g. 红 and 紅 both map to red 0xFF0000.
     */
    private static Map<String, Integer> buildColorMap() {
        Map<String, Integer> m = new HashMap<>();
        m.put("red", 0xFF0000); m.put("红", 0xFF0000); m.put("紅", 0xFF0000);
        m.put("gold", 0xFFD700); m.put("金", 0xFFD700);
        m.put("orange", 0xFFA500); m.put("橙", 0xFFA500);
        m.put("yellow", 0xFFFF00); m.put("黄", 0xFFFF00); m.put("黃", 0xFFFF00);
        m.put("green", 0x00FF00); m.put("绿", 0x00FF00); m.put("綠", 0x00FF00);
        m.put("aqua", 0x00FFFF); m.put("青", 0x00FFFF); m.put("青色", 0x00FFFF);
        m.put("blue", 0x0000FF); m.put("蓝", 0x0000FF); m.put("藍", 0x0000FF);
        m.put("purple", 0x800080); m.put("紫", 0x800080);
        m.put("white", 0xFFFFFF); m.put("白", 0xFFFFFF);
        m.put("gray", 0x808080); m.put("灰", 0x808080);
        m.put("black", 0x000000); m.put("黑", 0x000000);
        m.put("pink", 0xFFC0CB); m.put("粉", 0xFFC0CB);
        return m;
    }
}
