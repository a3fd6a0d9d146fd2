// Stand-in for Minecraft's MinecraftServer (Minecraft is not served here): the run directory, the
// scoreboard and the player list.
package net.minecraft.server;

import java.io.File;

import net.minecraft.class_269;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final File runDirectory;
    private final class_269 scoreboard = new class_269();
    /**
     * Never null in this stub, unlike the real server, which sets its player list at startup.
     */
    private final class_3324 playerManager = new class_3324();

    public MinecraftServer(File runDirectory) {
        this.runDirectory = runDirectory;
    }

    public File method_3831() { return runDirectory; }

    public class_269 method_3845() { return scoreboard; }

    public class_3324 method_3760() { return playerManager; }
}
