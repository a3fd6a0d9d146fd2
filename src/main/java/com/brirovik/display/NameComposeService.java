package com.brirovik.display;

import com.brirovik.time.storage.TimeStorage;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Shows a player's total online time as the suffix of their scoreboard team. */
public final class NameComposeService {
    public static void refreshOne(MinecraftServer server, class_3222 player) {
        class_269 scoreboard = server.method_3845();
        class_268 team = scoreboard.method_1164(player.method_5820());
        if (team == null) {
            // Team names are cut to 16 characters; the hex hash of the player's UUID can collide,
            // and a colliding player then joins the existing team.
            String teamName = "cht_d_" + Integer.toHexString(Objects.hash(player.method_5845())).toLowerCase();
            if (teamName.length() > 16) teamName = teamName.substring(0, 16);
            team = scoreboard.method_1153(teamName);
            if (team == null) {
                team = scoreboard.method_1171(teamName);
                team.method_1145(class_270.class_271.field_1440);
                team.method_1135(true);
                team.method_1138(class_2561.method_43473());
            }
            scoreboard.method_1172(player.method_5820(), team);
        }
        long seconds = TimeStorage.getTotalSeconds(player.method_5667());
        String display = display(seconds);
        // The suffix is written on the team, so every member of a shared team sees the last
        // refreshed player's time.
        team.method_1139(class_2561.method_43470(display.isEmpty() ? "" : (" " + display)));
    }

    /**
     * Values are truncated per unit, with months as 30 days: 3599 s is "59分", 90000 s is "1天".
     */
    private static String display(long seconds) {
        long minutes = seconds / 60;
        if (minutes < 60) return minutes + "分";
        long hours = minutes / 60;
        if (hours < 24) return hours + "时";
        long days = hours / 24;
        if (days < 30) return days + "天";
        long months = days / 30;
        return months + "月";
    }

    private NameComposeService() {}
}
