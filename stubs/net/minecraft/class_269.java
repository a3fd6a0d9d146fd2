// Stand-in for Minecraft's Scoreboard (Minecraft is not served here): teams by name, and the one
// team each player name is in.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamOfPlayer = new HashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team named '" + name + "' already exists");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public class_268 method_1164(String playerName) { return teamOfPlayer.get(playerName); }

    public void method_1157(String playerName, class_268 team) {
        if (teamOfPlayer.get(playerName) != team) throw new IllegalStateException("Player is not on team " + team.method_1197());
        teamOfPlayer.remove(playerName);
    }

    /** A player is on one team at a time, so joining one leaves the other. */
    public boolean method_1172(String playerName, class_268 team) {
        return teamOfPlayer.put(playerName, team) != team;
    }
}
