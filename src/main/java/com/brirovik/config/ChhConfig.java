/*
 * Holds one shared settings object, read from a JSON file with Gson by load and written back by
 * save. Because load sets the file path, save does nothing until load has run. A missing file is
 * created from the defaults, and any read failure falls back to the defaults. load replaces the
 * object rather than changing it, so a reference taken earlier from get keeps the old values.
 */
package com.brirovik.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;

/** Simple JSON config under config/chh-mod/config.json */
public final class ChhConfig {
    public static final class Data {
        public boolean useScoreboard = true;
        public int requiredOpLevel = 3;
        /**
         * TimeTracker.init raises any value under 10 to 10.
         */
        public int afkTimeoutSeconds = 60;
        /**
         * TabRefresher treats any value under 1 as 1.
         */
        public int tabRefreshTicks = 1;        // 每tick刷新
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Data CFG = new Data();
    private static File FILE;

    public static Data get() { return CFG; }

    public static void load(MinecraftServer server) {
        try {
            File dir = new File(server.method_3831(), "config/chh-mod");
            if (!dir.exists()) dir.mkdirs();
            FILE = new File(dir, "config.json");
            if (FILE.exists()) {
                try (Reader r = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                    Data loaded = GSON.fromJson(r, Data.class);
                    // Gson fills the fields from the JSON. A null result, as from an empty file,
                    // keeps the current values.
                    if (loaded != null) CFG = loaded;
                }
            } else {
                // A missing file is created from the default values.
                CFG = new Data();
                save();
            }
        } catch (Exception e) {
            System.out.println("[chh-mod] config load failed: " + e);
            // A failed read leaves the file untouched and runs with the defaults.
            CFG = new Data();
        }
    }

    public static void save() {
        // FILE is null until load has run.
        if (FILE == null) return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8 )) {
            GSON.toJson(CFG, w);
        } catch (Exception e) {
            System.out.println("[chh-mod] config save failed: " + e);
        }
    }

    private ChhConfig() {}
}
