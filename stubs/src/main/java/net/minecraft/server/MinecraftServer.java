// Stand-in for Minecraft's dedicated server: its mods, world, players and commands, and the tasks
// of its main thread.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1255;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer extends class_1255 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final class_3324 playerManager = new class_3324(this);
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /**
     * The console: level 4, its feedback logged.
     */
    public final class_2168 console = new class_2168(this, null, 4, "Server", message -> LOGGER.info(message.getString()));
    public class_3218 world;
    private volatile boolean running = true;

    /**
     * Starts as a dedicated server: loads the mods of gameDir and runs their "server" entrypoints,
     * loads the world, then registers the mods' commands and the vanilla op.
     */
    public MinecraftServer(Path gameDir) throws IOException, ReflectiveOperationException {
        // Only the server entrypoints run here; Fabric runs the main ones before them.
        FabricLoader.load(gameDir).runEntrypoints("server");
        method_3735();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.field_25420);
        dispatcher.register(class_2170.method_9247("op")
                .requires(source -> source.method_9259(3))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .executes(context -> {
                            String name = StringArgumentType.getString(context, "targets");
                            // Only online players can be made operators here, always at level 4;
                            // Minecraft also takes offline players and reads the level from its
                            // settings.
                            class_3222 target = playerManager.method_14566(name);
                            if (target == null) {
                                context.getSource().method_9213(class_2561.method_43470("That player does not exist"));
                                return 0;
                            }
                            target.permissionLevel = 4;
                            context.getSource().method_9226(() -> class_2561.method_43470("Made " + name + " a server operator"), true);
                            return 1;
                        })));
    }

    /**
     * Loads the world.
     */
    public void method_3735() {
        world = new class_3218();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /**
     * Runs a command line for source; a line that cannot run tells the source why.
     */
    public void runCommand(class_2168 source, String line) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /**
     * A new connection of name, whose client has receivers for channels: the player joins on the
     * server's thread.
     */
    public class_3244 login(String name, Set<class_2960> channels, Consumer<String> out, Runnable close) {
        class_3244 handler = new class_3244(this, new class_3222(this, world, name), channels, out, close);
        execute(() -> playerManager.add(handler));
        return handler;
    }

    /**
     * The main thread: runs the tasks until stop.
     */
    public void run() throws InterruptedException {
        while (running) {
            runTask(Long.MAX_VALUE);
        }
    }

    public void stop() {
        running = false;
    }
}
