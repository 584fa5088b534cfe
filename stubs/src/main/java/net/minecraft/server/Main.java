// Stand-in for Minecraft's dedicated server program: starts the server in the working directory,
// serves players on the loopback address and takes commands from the console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3244;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument, 25565 by default, unlike Minecraft's server,
        // which reads server-port from server.properties.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 25565;
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath());
        // Binds only the loopback address, where Minecraft's server binds every address unless
        // server-ip names one.
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        LOGGER.info("Listening on {}:{}", listener.getInetAddress().getHostAddress(), port);
        daemon(() -> {
            while (true) {
                Socket socket = listener.accept();
                daemon(() -> serve(server, socket));
            }
        });
        daemon(() -> {
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // The console line stop ends this loop and then the server, instead of running as a
            // command as it does in Minecraft.
            for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
                String command = line;
                server.execute(() -> consoleLine(server, command));
            }
            server.execute(server::stop);
            return null;
        });
        server.run();
        LOGGER.info("Stopping the server");
        System.exit(0);
    }

    private static void daemon(Callable<?> task) {
        Thread thread = new Thread(() -> {
            try {
                task.call();
            } catch (Exception e) {
                LOGGER.debug("Connection ended: {}", e.toString());
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A line ending in a Tab lists the completions of what precedes it; any other runs as a
     * command of the console.
     */
    private static void consoleLine(MinecraftServer server, String line) {
        if (line.endsWith("\t")) {
            String completions = String.join(" ", server.dispatcher.getCompletionSuggestions(line.substring(0, line.length() - 1), server.console));
            server.console.method_9226(() -> class_2561.method_43470(completions), false);
        } else if (!line.isBlank()) {
            server.runCommand(server.console, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    /**
     * One client: its login line, then a line a message until the connection closes.
     */
    private static Void serve(MinecraftServer server, Socket socket) throws Exception {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            String[] login = String.valueOf(in.readLine()).split(" ");
            if (!login[0].equals("login") || login.length < 2) {
                return null;
            }
            Set<class_2960> channels = Arrays.stream(login).skip(2).map(class_2960::parse).collect(Collectors.toSet());
            class_3244 handler = server.login(login[1], channels, out::println, out::close);
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    handler.handle(line);
                }
            } finally {
                handler.onDisconnected();
            }
        }
        return null;
    }
}
