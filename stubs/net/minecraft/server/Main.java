// Stand-in for the host (Fabric Loader and Minecraft's dedicated server are not served here). It
// creates and initialises each mod that fabric.mod.json names under entrypoints.main, once per JVM,
// starts a server on a run directory and takes typed lines: join, leave, look, tick, list, stop, or
// a console command.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7157;

public final class Main {
    private static boolean modsInitialised;

    public final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public Main(File runDirectory) throws Exception {
        if (!modsInitialised) {
            modsInitialised = true;
            // Only string entries under entrypoints.main are read, each built by its no-argument
            // constructor. Fabric Loader also handles other entrypoint kinds and object entries
            // that name a language adapter.
            try (Reader r = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(r).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        server = new MinecraftServer(runDirectory);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, new class_2170.class_5364());
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    /** Handles one typed line, with op level 4 for a console command, and returns what it printed. */
    public String run(String line) {
        return run(line, 4);
    }

    public String run(String line, int opLevel) {
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        List<class_3222> players = server.method_3760().method_14571();
        StringBuilder out = new StringBuilder();
        switch (words[0]) {
            case "join" -> {
                // An offline-mode server derives the UUID from the name alone.
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + arg).getBytes(StandardCharsets.UTF_8));
                class_3222 player = new class_3222(new GameProfile(id, arg));
                players.add(player);
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {}, server);
            }
            case "leave" -> {
                class_3222 player = online(arg);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
                players.remove(player);
            }
            case "look" -> online(arg).yaw += 10f;
            case "tick" -> {
                // Ticks fire back to back with no wait, unlike a real server, which paces them at
                // 20 per second.
                for (int i = Integer.parseInt(arg); i > 0; i--) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }
            case "list" -> {
                for (class_3222 player : players) {
                    class_268 team = server.method_3845().method_1164(player.method_5820());
                    out.append(team == null ? "" : team.prefix.render(null)).append(player.method_5820())
                            .append(team == null ? "" : team.suffix.render(null)).append('\n');
                }
            }
            case "stop" -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            default -> {
                try {
                    dispatcher.execute(line.trim().replaceFirst("^/", ""), new class_2168(server, opLevel, s -> out.append(s).append('\n')));
                } catch (CommandSyntaxException e) {
                    out.append(e.getMessage()).append('\n');
                }
            }
        }
        return out.toString();
    }

    private class_3222 online(String name) {
        return server.method_3760().method_14571().stream().filter(p -> p.method_5820().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player was found: " + name));
    }

    /**
     * Minecraft's own Main.main parses command-line options such as nogui. This one takes only an
     * optional run directory and reads lines from standard input.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Main host = new Main(new File(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                out.print(host.run(line));
            } catch (RuntimeException e) {
                out.println(e.getMessage());
            }
        }
        host.run("stop");
    }
}
