// Stand-in for Minecraft's ServerCommandSource: who runs a command, at what permission level, and
// where its feedback goes.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2168 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final MinecraftServer server;
    private final class_1297 entity;
    private final int level;
    private final String name;
    private final Consumer<class_2561> output;

    /**
     * entity is null for the console.
     */
    public class_2168(MinecraftServer server, class_1297 entity, int level, String name, Consumer<class_2561> output) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.name = name;
        this.output = output;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public String method_9214() {
        return name;
    }

    public void method_9213(class_2561 message) {
        output.accept(class_2561.method_43470("").method_10852(message).method_27692(class_124.field_1061));
    }

    /**
     * A player's feedback that is broadcast to ops is also logged on the console.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 message = feedback.get();
        output.accept(message);
        if (broadcastToOps && entity != null) {
            LOGGER.info("[{}: {}]", name, message.getString());
        }
    }
}
