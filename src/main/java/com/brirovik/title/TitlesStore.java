/*
 * Keeps each player's title spec, keyed by UUID string, in memory and mirrors it to a
 * pretty-printed JSON file under the server's config folder. init fixes the file path and loads
 * it; store and remove change the map and rewrite the whole file each time. While file is null,
 * either before init or after a failed load, save does nothing and the map lives only in memory.
 */
package com.brirovik.title;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * 头衔持久化存储
 *
 * 存放位置：<服务器运行目录>/config/chh-mod/chh-mod-titles.json
 * 数据结构：Map<UUID字符串, TitleSpec>
 */
public final class TitlesStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Map<String, TitleSpec> titles = new HashMap<>();
    private static File file;

    /**
     * 计算运行目录下的配置路径并加载
     */
    public static void init(MinecraftServer server) {
        File base = new File(server.method_3831(), "config");
        File dir = new File(base, "chh-mod");
        if (!dir.exists()) dir.mkdirs();
        file = new File(dir, "chh-mod-titles.json");
        load();
    }

    /**
     * 读取头衔映射
     */
    public static void load() {
        if (file == null) return;
        // A missing file is created by writing the current map, which is empty on first start; the
        // map itself is not changed.
        if (!file.exists()) { save(); return; }
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // Entries are read as generic maps rather than as TitleSpec, so Gson gives the numbers
            // as Double; hence the Number cast and intValue below.
            Type t = new TypeToken<Map<String, Map<String, Object>>>(){}.getType();
            Map<String, Map<String, Object>> raw = GSON.fromJson(r, t);
            // An empty file parses to null and leaves the current map in place.
            if (raw == null) return;
            Map<String, TitleSpec> out = new HashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : raw.entrySet()) {
                Map<String, Object> m = e.getValue();
                String title = (String) m.get("title");
                String mode = (String) m.get("mode");
                List<?> l = (List<?>) m.get("colors");
                int[] colors = new int[l == null ? 0 : l.size()];
                for (int i = 0; i < colors.length; i++) colors[i] = ((Number) l.get(i)).intValue();
                // Any mode other than PALETTE, including a missing one, becomes SINGLE, and
                // missing colors give an empty array.
                out.put(e.getKey(), new TitleSpec(title, "PALETTE".equals(mode) ? TitleSpec.Mode.PALETTE : TitleSpec.Mode.SINGLE, colors));
            }
            // The map is swapped only after every entry parses. A bad cast aborts the load and
            // keeps the previous map; the bad file is left on disk, so changes stay in memory.
            titles = out;
        } catch (Exception e) {
            System.out.println("[chh-mod] titles load failed: " + e);
            file = null;
        }
    }

    /**
     * 保存当前缓存到文件
     */
    public static void save() {
        if (file == null) return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // The whole map is written each time. Write errors are dropped, so the in-memory map
            // can be ahead of the file.
            GSON.toJson(titles, w);
        } catch (Exception ignored) {}
    }

    /**
     * 写入并持久化头衔
     */
    public static void store(String uuid, TitleSpec spec) {
        titles.put(uuid, spec);
        save();
    }

    /**
     * 读取头衔
     */
    public static TitleSpec get(String uuid) { return titles.get(uuid); }

    /**
     * 删除头衔并持久化
     */
    public static void remove(String uuid) {
        titles.remove(uuid);
        save();
    }

    private TitlesStore() {}
}
