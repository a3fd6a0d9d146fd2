// Stand-in for Minecraft's ServerCommandSource (Minecraft is not served here): an op level, the
// server, and where replies go. Feedback broadcast to ops is also given as "[Server: ...]".
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final int level;
    private final Consumer<String> output;

    public class_2168(MinecraftServer server, int level, Consumer<String> output) {
        this.server = server;
        this.level = level;
        this.output = output;
    }

    public boolean method_9259(int level) { return this.level >= level; }

    public MinecraftServer method_9211() { return server; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        String text = feedback.get().getString();
        output.accept(text);
        // This echoes to the same output. Minecraft sends the copy to other ops.
        if (broadcastToOps) output.accept("[Server: " + text + "]");
    }

    public void method_9213(class_2561 message) {
        output.accept(message.getString());
    }
}
