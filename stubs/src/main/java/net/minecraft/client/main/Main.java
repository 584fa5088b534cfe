// Stand-in for Minecraft's client program: starts the client in the working directory, logs in to
// the server on localhost and plays from the console.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_634;

public class Main {
    public static void main(String[] args) throws Exception {
        // The name and the port are positional arguments here, unlike Minecraft's client, which
        // reads named options such as --username.
        String name = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 25565;
        FabricLoader.load(Path.of("").toAbsolutePath()).runEntrypoints("client");
        class_310 client = new class_310();
        Socket socket = new Socket("localhost", port);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        // The console shows chat without its § formatting codes
        class_634 handler = new class_634(client, out::println, text -> System.out.println(text.replaceAll("§.", "")));
        handler.login(name);

        Thread network = new Thread(() -> {
            try {
                String line = in.readLine();
                while (line != null && handler.handle(line)) {
                    line = in.readLine();
                }
            } catch (Exception e) {
                System.out.println("Connection lost: " + e);
            }
            System.exit(0);
        });
        network.start();

        // Console lines: /<command> (ending in a Tab: its completions), move <x> <y> <z>, break <block id>
        Thread console = new Thread(() -> {
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    if (line.startsWith("/")) {
                        out.println(line.endsWith("\t") ? "complete " + line.substring(1, line.length() - 1) : "command " + line.substring(1));
                    } else if (line.startsWith("move ") || line.startsWith("break ")) {
                        out.println(line);
                    }
                }
            } catch (Exception e) {
                System.out.println("Console closed: " + e);
            }
            System.exit(0);
        });
        console.start();

        // The main thread only runs queued client tasks and renders no frames, unlike Minecraft's
        // client.
        while (true) {
            client.runTask(Long.MAX_VALUE);
        }
    }
}
