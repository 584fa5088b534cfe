package com.g2806.modguard;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2168;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * One stand-in server for every test, started once from a temporary game dir as the host starts
 * it (Fabric's events are static, so a second start would register ModGuard twice).
 */
public final class TestHost {
    public static final Path GAME_DIR;
    public static final MinecraftServer SERVER;
    /**
     * The config file as the start wrote it, before any test changed it.
     */
    public static final String CONFIG_AT_START;

    static {
        try {
            // A fresh temporary dir holds no config, so the start has to write the default one
            // that CONFIG_AT_START captures.
            GAME_DIR = Files.createTempDirectory("modguard");
            // The constructor runs the start, which writes the config file read on the next line.
            SERVER = new MinecraftServer(GAME_DIR);
            CONFIG_AT_START = Files.readString(GAME_DIR.resolve("config/modguard_config.json"));
        } catch (Exception e) {
            // A static initializer can't throw checked exceptions. After this error, every later
            // use of TestHost fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestHost() {}

    /**
     * A connected player and the protocol lines the server sent to its client.
     */
    public record Player(class_3244 handler, List<String> lines) {
        public class_3222 entity() {
            return handler.field_14140;
        }

        /**
         * A line from the client, then the server's tasks.
         */
        public void send(String line) {
            handler.handle(line);
            runTasks();
        }

        public String last() {
            return lines.get(lines.size() - 1);
        }
    }

    /**
     * Logs in a client that has receivers for channels, and runs the join.
     */
    public static Player connect(String name, String... channels) {
        // The list is copy-on-write so a test can read it while the server is still adding lines.
        List<String> lines = new CopyOnWriteArrayList<>();
        class_3244 handler = SERVER.login(name, Arrays.stream(channels).map(class_2960::parse).collect(Collectors.toSet()),
                lines::add, () -> {});
        // Once the join tasks have run, the server's first reply (the mod list request or a kick)
        // is already in lines.
        runTasks();
        return new Player(handler, lines);
    }

    /**
     * A player whose ModGuard client answers with the mods of a plain install.
     */
    public static Player join(String name) {
        Player player = connect(name, "modguard:mod_list");
        // The count of 1 matches the single mod. modList writes the count apart from the names.
        player.send(modList(1, "modguard"));
        return player;
    }

    /**
     * The packet line of a mod list answer, with count as its count.
     */
    public static String modList(int count, String... mods) {
        class_2540 buf = PacketByteBufs.create();
        // The count is written first, whatever the number of names, so a test can send a count
        // that disagrees with the list.
        buf.method_53002(count);
        for (String mod : mods) {
            buf.method_10814(mod);
        }
        return "packet modguard:mod_list " + buf.toBase64();
    }

    public static void runTasks() {
        try {
            // With 0 this returns false once no task is ready. The loop drains queued tasks,
            // including ones they add, but does not wait for delayed ones such as a timeout.
            while (SERVER.runTask(0)) {
                // next
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A console source whose feedback goes to output.
     */
    public static class_2168 console(List<String> output) {
        // Level 4 lets the console pass the level 2 requirement that players need for modguard.
        return new class_2168(SERVER, null, 4, "Server", message -> output.add(message.getString()));
    }

    /**
     * What the loggers print while action runs.
     */
    public static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action doesn't leave System.err captured for later
            // tests.
            System.setErr(err);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
