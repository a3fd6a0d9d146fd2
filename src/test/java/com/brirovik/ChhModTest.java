/*
 * Tests the mod end to end through the host in stubs/net/minecraft/server/Main.java, with a fresh
 * temporary run directory for each test. Tests that need a config, titles or totals file write it
 * before start(), so the mod reads it when the server starts. Each test then drives the server
 * with typed lines: joins, ticks, commands and stop. It checks the host's list output, the
 * replies, and the files under config/chh-mod. uuid() builds the same offline id the host gives a
 * joining player, so assertions can find that player's rows in the CSV and JSON files.
 */
package com.brirovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipFile;

import net.minecraft.class_269;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts a server on its own run directory through the stand-in host, which initialises
 * the mod once per JVM. Totals and titles are kept in static state, so every test has its own
 * player names.
 */
class ChhModTest {
    @TempDir
    Path dir;
    Main host;

    /**
     * A second call, as in the restart test, builds a new host on the same directory, so the mod
     * reads back what the earlier run left on disk.
     */
    private void start() throws Exception { host = new Main(dir.toFile()); }

    private String run(String line) { return host.run(line); }

    /**
     * All of the mod's files live under config/chh-mod in the run directory.
     */
    private Path file(String name) { return dir.resolve("config/chh-mod/" + name); }

    private String read(String name) throws IOException { return Files.readString(file(name)); }

    private void write(String name, String text) throws IOException {
        // Tests write files before start(), when the mod may not have created its folders yet.
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), text);
    }

    private static String uuid(String name) {
        // Uses the same "OfflinePlayer:" + name derivation as the host's join, so ids match what
        // the mod stores.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---------- jobs ----------

    @Test
    void startWritesDefaultConfigAndOpensStorage() throws Exception {
        start();
        // Gson reads JSON numbers into a raw Map as Double, which is why the expected integers are
        // written as 3.0, 60.0 and 1.0.
        assertEquals(Map.of("useScoreboard", true, "requiredOpLevel", 3.0, "afkTimeoutSeconds", 60.0, "tabRefreshTicks", 1.0),
                new Gson().fromJson(read("config.json"), Map.class));
        assertTrue(Files.exists(file("total/online_time.csv")) && Files.exists(file("total/online_time.txt")));
        assertTrue(Files.isDirectory(file("weekly")) && Files.isDirectory(file("monthly")));
    }

    @Test
    void joinAppliesStoredTitleAndDecoratesAtOnce() throws Exception {
        // Covers three stored shapes: SINGLE with colour 255 (0x0000FF, shown as #0000FF), an
        // entry with no mode or colours, and PALETTE with an empty colour list. The last two are
        // expected to render uncoloured.
        write("chh-mod-titles.json", "{\"" + uuid("Jo") + "\": {\"title\": \"老兵\", \"mode\": \"SINGLE\", \"colors\": [255]}, \""
                + uuid("Jn") + "\": {\"title\": \"无色\"}, \"" + uuid("Jp") + "\": {\"title\": \"空\", \"mode\": \"PALETTE\", \"colors\": []}}");
        start();
        run("join Jo");
        run("join Jn");
        run("join Jp");
        assertEquals("<#0000FF(老兵)> Jo 0分\n<无色> Jn 0分\n<空> Jp 0分\n", run("list"));
    }

    @Test
    void everyTwentyTicksAddOneSecond() throws Exception {
        start();
        run("join Ot");
        // 1199 ticks are 59 seconds, which still shows as 0 minutes; the 1200th tick makes 60
        // seconds, so the list shows 1分.
        run("tick 1199");
        assertEquals("Ot 0分\n", run("list"));
        run("tick 1");
        assertEquals("Ot 1分\n", run("list"));
    }

    @Test
    void tabSuffixRefreshesEveryTabRefreshTicks() throws Exception {
        write("config.json", "{\"tabRefreshTicks\": 2400}");
        start();
        run("join Td");
        // After 1200 ticks the total is already 60 seconds, but the suffix keeps 0分 because the
        // 2400-tick refresh has not come yet. At tick 2400 it jumps straight to 120 seconds, which
        // is 2分.
        run("tick 1200");
        assertEquals("Td 0分\n", run("list"));
        run("tick 1200");
        assertEquals("Td 2分\n", run("list"));
    }

    @Test
    void leaveFlushesTotals() throws Exception {
        start();
        run("join Lv");
        // 40 ticks are 2 seconds: the CSV keeps the exact seconds (2), while the text file shows
        // whole minutes (0分).
        run("tick 40");
        run("leave Lv");
        assertTrue(read("total/online_time.csv").contains(uuid("Lv") + ",Lv,2"));
        assertTrue(read("total/online_time.txt").contains("Lv：(0分)"));
        // The host's list only covers online players, so after leave it prints nothing.
        assertEquals("", run("list"));
    }

    @Test
    void chtitleSetGivesSharedGoldTeamAndStoresIt() throws Exception {
        start();
        run("join Ts");
        run("join Tt");
        assertEquals("已为 Ts 设置称号: 大佬\n", run("chtitle set Ts 大佬"));
        run("chtitle set Tt 大佬");
        assertEquals("<#FFD700(大佬)> Ts 0分\n<#FFD700(大佬)> Tt 0分\n", run("list"));
        class_269 scoreboard = host.server.method_3845();
        // The same title text and colour are expected to share one team object, named with the
        // cht_ prefix, rather than one team per player.
        assertSame(scoreboard.method_1164("Ts"), scoreboard.method_1164("Tt"));
        assertTrue(scoreboard.method_1164("Ts").method_1197().startsWith("cht_"));
        assertTrue(read("chh-mod-titles.json").contains(uuid("Ts")));
    }

    @Test
    void chtitleColorKeepsTextAndColoursIt() throws Exception {
        start();
        run("join Tc");
        // Setting a colour before any title gives the default text 称号 in that colour.
        assertEquals("颜色已为 Tc 设置\n", run("chtitle color Tc blue"));
        assertEquals("<#0000FF(称号)> Tc 0分\n", run("list"));
        run("chtitle set Tc 大佬");
        // A full-width plus joins two colours into a palette, which then alternates per character:
        // 大 red, 佬 blue.
        run("chtitle color Tc 红＋蓝");
        assertEquals("<#FF0000(大)#0000FF(佬)> Tc 0分\n", run("list"));
    }

    @Test
    void chtitleClearRemovesTitleAndTeam() throws Exception {
        start();
        run("join Cl");
        run("chtitle set Cl 大佬");
        assertEquals("已清除 Cl 的称号\n", run("chtitle clear Cl"));
        // Once off every team, the host prints neither prefix nor suffix, so even the time suffix
        // is gone.
        assertEquals("Cl\n", run("list"));
        assertFalse(read("chh-mod-titles.json").contains(uuid("Cl")));
    }

    @Test
    void resetTotalZeroesOnePlayer() throws Exception {
        start();
        run("join Rt");
        run("join Rk");
        // 1200 ticks give both players 60 seconds; only Rt is set back to 0, and Rk keeps its 60.
        run("tick 1200");
        assertEquals("已重置 Rt 的总在线时长\n", run("chh reset-total Rt"));
        String csv = read("total/online_time.csv");
        assertTrue(csv.contains(uuid("Rt") + ",Rt,0") && csv.contains(uuid("Rk") + ",Rk,60"));
    }

    @Test
    void resetTotalAllZeroesEveryoneAndBroadcasts() throws Exception {
        start();
        run("join Ra");
        run("join Rb");
        run("tick 1200");
        String reply = "已重置全体玩家的总在线时长（周/月快照未改动）";
        // The second line is the host's copy of feedback broadcast to ops, so this reply is sent
        // with broadcast on.
        assertEquals(reply + "\n[Server: " + reply + "]\n", run("chh reset-total-all"));
        assertEquals("Ra 0分\nRb 0分\n", run("list"));
        assertTrue(read("total/online_time.csv").contains(uuid("Rb") + ",Rb,0"));
    }

    @Test
    void snapshotNowWritesWeeklyAndMonthlyCsv() throws Exception {
        start();
        run("join Sn");
        run("tick 1200");
        assertEquals("已生成当期周/月快照\n", run("chh snapshot-now"));
        LocalDate today = LocalDate.now();
        String month = read("monthly/" + today.getYear() + "年" + today.getMonthValue() + "月计时.csv");
        File[] weeks = file("weekly").toFile().listFiles();
        // With only one current week, the weekly folder must hold exactly one file, and its rows
        // match the monthly snapshot.
        assertEquals(1, weeks.length);
        assertTrue(weeks[0].getName().matches("\\d+年\\d+月\\d+周计时\\.csv"));
        assertEquals(month, Files.readString(weeks[0].toPath()));
        assertTrue(month.startsWith("uuid,name,seconds") && month.contains(uuid("Sn") + ",Sn,60"));
    }

    @Test
    void reloadConfigAppliesNewOpLevelToNextCommand() throws Exception {
        start();
        // Level 2 is below the default requiredOpLevel of 3, so the dispatcher skips the node and
        // the line reads as unknown.
        assertEquals("Unknown or incomplete command: chh snapshot-now\n", host.run("chh snapshot-now", 2));
        write("config.json", "{\"requiredOpLevel\": 2}");
        assertEquals("配置已重载\n", run("chh reload-config"));
        assertEquals("已生成当期周/月快照\n", host.run("chh snapshot-now", 2));
    }

    /** Old snapshots stand zipped, and each folder keeps one CSV: the current period's. */
    private void assertPacked(String player) throws Exception {
        for (String old : new String[]{"weekly/2020年1月1周计时", "monthly/2020年1月计时"}) {
            assertFalse(Files.exists(file(old + ".csv")));
            try (ZipFile zip = new ZipFile(file(old + ".zip").toFile())) {
                // The zip entry is looked up by the CSV's bare file name, not by its folder path.
                assertNotNull(zip.getEntry(file(old + ".csv").getFileName().toString()));
            }
            // Of the CSVs left in the folder, one must be the current period's, holding the
            // player's 1 second.
            File[] csv = file(old).getParent().toFile().listFiles((d, name) -> name.endsWith(".csv"));
            assertEquals(1, csv.length);
            assertTrue(Files.readString(csv[0].toPath()).contains("," + player + ",1"));
        }
    }

    private void writeOldSnapshots() throws IOException {
        // Dated 2020, these belong to past periods, so packing should zip them and remove the
        // CSVs.
        write("weekly/2020年1月1周计时.csv", "uuid,name,seconds\n");
        write("monthly/2020年1月计时.csv", "uuid,name,seconds\n");
    }

    @Test
    void firstTickOfNewDatePacksOlderSnapshots() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Etc/GMT+12 is UTC−12, because POSIX-style zone names invert the sign.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            start();
            run("join Ro");
            // 20 ticks give the player 1 second before the date changes.
            run("tick 20");
            writeOldSnapshots();
            // 26 hours ahead: whatever the time, the local date is a later one
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            run("tick 1");
            assertPacked("Ro");
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails, to
            // keep other tests unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void stopWritesSnapshotsPacksOlderAndFlushes() throws Exception {
        start();
        run("join St");
        run("tick 20");
        writeOldSnapshots();
        // stop fires the host's stopping event, and the mod is expected to write, pack and flush
        // there.
        run("stop");
        assertPacked("St");
        assertTrue(read("total/online_time.csv").contains(uuid("St") + ",St,1"));
    }

    // ---------- rules ----------

    @Test
    void colourNamesAndPaletteCycle() throws Exception {
        start();
        run("join Co");
        // The emoji is one code point spanning two chars, and it takes a single colour. So the
        // cycle is counted per code point: six runs for 😀abcde.
        run("chtitle set Co 😀abcde");
        // RED matches regardless of case, nosuch is dropped, a full-width comma also separates,
        // and Blue色 is accepted as blue. The two colours then alternate.
        run("chtitle color Co RED＋nosuch，Blue色");
        assertEquals("<#FF0000(😀)#0000FF(a)#FF0000(b)#0000FF(c)#FF0000(d)#0000FF(e)> Co 0分\n", run("list"));
        // Full-width space, comma, plus and plain space all separate names. Five colours over six
        // code points make the sixth wrap back to green.
        run("chtitle color Co 绿　紫,white+黄 红");
        String shown = "<#00FF00(😀)#800080(a)#FFFFFF(b)#FFFF00(c)#FF0000(d)#00FF00(e)> Co 0分\n";
        assertEquals(shown, run("list"));
        // When the names are rejected, the title keeps its previous colours, as the next assertion
        // checks.
        assertEquals("颜色名无效\n", run("chtitle color Co nosuch 无"));
        assertEquals(shown, run("list"));
    }

    @Test
    void totalsReadBackShowUnitsAtTheirBoundaries() throws Exception {
        // Each pair sits on a unit boundary, with units floored: 3599 s is 59分, 3600 is 1时, 86399
        // is 23时, 86400 is 1天, 2591999 is 29天, and 2592000 (30 days) is 1月.
        long[] seconds = {3599, 3600, 86399, 86400, 2591999, 2592000};
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < seconds.length; i++) csv.append(uuid("U" + i)).append(",U").append(i).append(',').append(seconds[i]).append('\n');
        // A malformed row after the first line must be skipped without losing the rows around it.
        csv.insert(csv.indexOf("\n") + 1, "not-a-uuid,Bad,5\n");
        write("total/online_time.csv", csv.toString());
        start();
        for (int i = 0; i < seconds.length; i++) run("join U" + i);
        assertEquals("U0 59分\nU1 1时\nU2 23时\nU3 1天\nU4 29天\nU5 1月\n", run("list"));
    }

    @Test
    void commandsNeedConfiguredOpLevel() throws Exception {
        start();
        run("join Pm");
        // With the default requiredOpLevel of 3, level 2 is refused on both command trees, and
        // level 3 passes.
        assertEquals("Unknown or incomplete command: chtitle set Pm 大佬\n", host.run("chtitle set Pm 大佬", 2));
        assertEquals("Unknown or incomplete command: chh reset-total Pm\n", host.run("chh reset-total Pm", 2));
        assertEquals("已为 Pm 设置称号: 大佬\n", host.run("chtitle set Pm 大佬", 3));
    }

    @Test
    void withoutScoreboardTitlesAreOnlyStored() throws Exception {
        write("config.json", "{\"useScoreboard\": false}");
        start();
        run("join Ns");
        // With the scoreboard off, the title is still accepted and saved, but no team is made, so
        // list shows the bare name.
        assertEquals("已为 Ns 设置称号: 大佬\n", run("chtitle set Ns 大佬"));
        assertEquals("Ns 0分\n", run("list"));
        assertTrue(read("chh-mod-titles.json").contains(uuid("Ns")));
    }

    @Test
    void idlePlayerGainsNothingUntilTheViewTurns() throws Exception {
        write("config.json", "{\"afkTimeoutSeconds\": 1}");
        start();
        run("join Af");
        // The sleeps are wall-clock time, because the host runs ticks back to back. The first 1200
        // ticks after 2 s idle still count, and the next 1200 after a further 9 s add nothing.
        Thread.sleep(2_000);
        run("tick 1200");
        assertEquals("Af 1分\n", run("list"));
        Thread.sleep(9_000);
        run("tick 1200");
        assertEquals("Af 1分\n", run("list"));
        // look turns the player's yaw, and after that the next 60 seconds count again.
        run("look Af");
        run("tick 1200");
        assertEquals("Af 2分\n", run("list"));
    }

    @Test
    void restartKeepsTitlesAndTotalsAndMalformedFilesStayOnDisk() throws Exception {
        write("config.json", "{\"requiredOpLevel\": 1}");
        start();
        run("join Rs");
        run("tick 1200");
        run("chtitle set Rs 大佬");
        run("stop");
        // A config that cannot be parsed must fall back to defaults: requiredOpLevel goes back to
        // 3, so level 2 is refused again at the next check.
        write("config.json", "{broken");
        start();
        run("join Rs");
        // Title and total come back from disk after restart; the 60 seconds from the first run
        // show as 1分.
        assertEquals("<#FFD700(大佬)> Rs 1分\n", run("list"));
        assertEquals("Unknown or incomplete command: chh snapshot-now\n", host.run("chh snapshot-now", 2));
        assertEquals("{broken", read("config.json"));
        write("chh-mod-titles.json", "{broken");
        run("join Rz");
        run("chtitle set Rz 新人");
        // A broken titles file must stay as written, even after a new title is set.
        assertEquals("{broken", read("chh-mod-titles.json"));
    }
}
