/*
 * Keeps each player's total seconds and last-known name in concurrent maps. These are mirrored to
 * a CSV, which init reloads, and to a readable text list. Every flush rewrites both files in full
 * from the maps. Flushes run on init, join, leave, set, reset and shutdown, and on tick when more
 * than a minute has passed. rotateAndSnapshot copies the totals into CSVs named for the current
 * week and month, then zips and deletes the CSVs of other periods. init must run first because it
 * sets every file path.
 */
package com.brirovik.time.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Player total online time storage with file-based persistence. */
public final class TimeStorage {
    /**
     * Totals grow through addOnlineSeconds. setTotalSeconds stores negative input as 0.
     */
    private static final Map<UUID, Long> TOTALS = new ConcurrentHashMap<>();
    /**
     * Names written to the files. A player with no entry is written under their UUID string.
     */
    private static final Map<UUID, String> LAST_NAMES = new ConcurrentHashMap<>();

    private static File baseDir;
    private static File totalDir;
    private static File weeklyDir;
    private static File monthlyDir;
    private static File totalCsv;
    private static File totalTxt;
    /**
     * This starts at 0, so the first tick flushes at once.
     */
    private static long lastFlushWall = 0L;

    public static void init(MinecraftServer server) {
        baseDir = new File(server.method_3831(), "config/chh-mod");
        if (!baseDir.exists()) baseDir.mkdirs();
        totalDir = new File(baseDir, "total");
        weeklyDir = new File(baseDir, "weekly");
        monthlyDir = new File(baseDir, "monthly");
        totalDir.mkdirs();
        weeklyDir.mkdirs();
        monthlyDir.mkdirs();
        totalCsv = new File(totalDir, "online_time.csv");
        totalTxt = new File(totalDir, "online_time.txt");
        // Loading comes before the flush so that existing totals are not overwritten by empty
        // maps.
        loadCsv(totalCsv);
        flushForce();
    }

    public static void onJoin(class_3222 player) {
        // The name is stored on join, so the files show the name the player has now.
        LAST_NAMES.put(player.method_5667(), player.method_7334().getName());
        flushForce();
    }

    public static void onLeave(UUID id) {
        flushForce();
    }

    public static void addOnlineSeconds(UUID id, long delta) {
        // merge creates the entry or adds to it. Nothing is written until the next flush.
        TOTALS.merge(id, delta, Long::sum);
    }

    public static long getTotalSeconds(UUID id) {
        return TOTALS.getOrDefault(id, 0L);
    }

    public static void setTotalSeconds(UUID id, long seconds) {
        TOTALS.put(id, Math.max(0L, seconds));
        flushForce();
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        // For example, if the last flush ran at 1000 ms, a call at 61001 ms flushes again, because
        // 60001 is over 60000.
        if (now - lastFlushWall > 60_000L) { // every 60s safety flush
            flushForce();
            lastFlushWall = now;
        }
    }

    public static void shutdown() {
        flushForce();
    }

    public static void resetAllTotals() {
        // The keys are copied before the loop. Entries are set to 0, not removed, so every player
        // stays listed in the files.
        for (UUID id : new ArrayList<>(TOTALS.keySet())) {
            TOTALS.put(id, 0L);
        }
        flushForce();
    }

    // ---------- IO ----------
    private static void loadCsv(File f) {
        if (!f.exists()) return;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Limit -1 keeps trailing empty fields. Lines with under three fields, or with a bad
                // UUID or number, are skipped, and the rest of the file still loads.
                String[] parts = line.split(",", -1);
                if (parts.length >= 3) {
                    try {
                        UUID id = UUID.fromString(parts[0].trim());
                        String name = parts[1].trim();
                        long sec = Long.parseLong(parts[2].trim());
                        LAST_NAMES.put(id, name);
                        // If a UUID appears more than once, the later line wins.
                        TOTALS.put(id, sec);
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        } catch (Exception ignored) {}
    }

    private static void writeCsv(File f) {
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))) {
            // The CSV has no header, so loadCsv can read every line. Rows follow map order and are
            // not sorted.
            for (Map.Entry<UUID, Long> e : TOTALS.entrySet()) {
                UUID id = e.getKey();
                long sec = e.getValue();
                String name = LAST_NAMES.getOrDefault(id, id.toString());
                pw.println(id + "," + name + "," + sec);
            }
        } catch (Exception ignored) {}
    }

    private static void writeTxt(File f) {
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))) {
            // Header line of the readable list. Each row shows a name and a rounded-down duration.
            pw.println("玩家名：（在线时间）单位");
            for (Map.Entry<UUID, Long> e : TOTALS.entrySet()) {
                String name = LAST_NAMES.getOrDefault(e.getKey(), e.getKey().toString());
                String display = pretty(e.getValue());
                pw.println(name + "：(" + display + ")");
            }
        } catch (Exception ignored) {}
    }

    /**
     * Files are named from today's date, so a second call on the same day overwrites that day's
     * week and month files.
     */
    public static void writeWeeklyMonthlySnapshots() {
    java.time.ZoneId zone = java.time.ZoneId.systemDefault();
    java.time.LocalDate today = java.time.LocalDate.now(zone);
    String monthName = monthNameFor(today);
    File monthCsv = new File(monthlyDir, monthName + ".csv");
    writeCsvSnapshot(monthCsv);
    String weekName = weekNameFor(today);
    File weekCsv = new File(weeklyDir, weekName + ".csv");
    writeCsvSnapshot(weekCsv);
}

    private static void writeCsvSnapshot(File target) {
    try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8))) {
        // Unlike the total CSV, snapshots start with a header row.
        pw.println("uuid,name,seconds");
        for (Map.Entry<UUID, Long> e : TOTALS.entrySet()) {
            UUID id = e.getKey();
            long sec = e.getValue();
            String name = LAST_NAMES.getOrDefault(id, id.toString());
            pw.println(id + "," + name + "," + sec);
        }
    } catch (Exception ignored) {}
}

/**
 * Rounds down to one unit, and a month counts as 30 days. For example, 5400 s is 90 minutes, which
 * gives 1 hour.
 */
private static String pretty(long seconds) {
        long minutes = seconds / 60;
        if (minutes < 60) return minutes + "分";
        long hours = minutes / 60;
        if (hours < 24) return hours + "时";
        long days = hours / 24;
        if (days < 30) return days + "天";
        long months = days / 30;
        return months + "月";
    }

    public static void flushForce() {
        writeCsv(totalCsv);
        writeTxt(totalTxt);
    }

    private TimeStorage() {}


public static void rotateAndSnapshot() {
    // Write snapshots for the current week and month
    writeWeeklyMonthlySnapshots();
    // pack old snapshots (but not current period)
    packOldSnapshots();
}

public static void packOldSnapshots() {
    java.time.ZoneId zone = java.time.ZoneId.systemDefault();
    java.time.LocalDate today = java.time.LocalDate.now(zone);
    String curMonth = monthNameFor(today);
    String curWeek = weekNameFor(today);
    packDirExceptCurrent(monthlyDir, curMonth);
    packDirExceptCurrent(weeklyDir, curWeek);
}

private static void packDirExceptCurrent(File dir, String currentBase) {
    // listFiles returns null if the directory is missing or cannot be read.
    File[] files = dir.listFiles((d, name) -> name.endsWith(".csv"));
    if (files == null) return;
    for (File f : files) {
        // Strips the 4-character ".csv" suffix to get the period name.
        String base = f.getName().substring(0, f.getName().length() - 4);
        // The current period's CSV stays unzipped so later snapshots can overwrite it.
        if (base.equals(currentBase)) continue;
        File zip = new File(dir, base + ".zip");
        // An existing zip with the same base name is replaced.
        zipSingleCsv(f, zip);
        try { f.delete(); } catch (Exception ignored) {}
    }
}

private static void zipSingleCsv(File csv, File zip) {
    try (java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
        zos.putNextEntry(new java.util.zip.ZipEntry(csv.getName()));
        // Copies the CSV bytes into the single zip entry.
        java.nio.file.Files.copy(csv.toPath(), zos);
        zos.closeEntry();
    } catch (Exception ignored) {}
}

// Name helpers
private static String monthNameFor(java.time.LocalDate d) {
    // Gives year and month, so each calendar month gets one file.
    return String.format("%d年%d月计时", d.getYear(), d.getMonthValue());
}

private static String weekNameFor(java.time.LocalDate d) {
    // Week belongs to the month of its Monday
    java.time.LocalDate monday = d.with(java.time.DayOfWeek.MONDAY);
    int month = monday.getMonthValue();
    int year = monday.getYear();

    java.time.LocalDate firstDay = java.time.LocalDate.of(year, month, 1);
    java.time.LocalDate firstMonday = firstDay.with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.MONDAY));
    // The first Monday on or after the 1st starts week 1. A Monday 14 days later gives 1 + 2 = 3.
    int weekIndex = 1 + (int) java.time.temporal.ChronoUnit.WEEKS.between(firstMonday, monday);

    return String.format("%d年%d月%d周计时", year, month, weekIndex);
}

}
