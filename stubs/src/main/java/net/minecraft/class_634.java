// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's side of the connection, one
// protocol line a message (see STANDINS.md).
package net.minecraft;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

public class class_634 implements PacketSender {
    private final class_310 client;
    private final Consumer<String> out;
    private final Consumer<String> console;

    /**
     * out: the lines to the server; console: what the player is shown.
     */
    public class_634(class_310 client, Consumer<String> out, Consumer<String> console) {
        this.client = client;
        this.out = out;
        this.console = console;
    }

    /**
     * Logs in as name, naming the channels that receivers are registered for.
     */
    public void login(String name) {
        ClientPlayNetworking.setConnection(this);
        StringBuilder line = new StringBuilder("login " + name);
        for (class_2960 channel : ClientPlayNetworking.getGlobalReceivers()) {
            line.append(' ').append(channel);
        }
        out.accept(line.toString());
    }

    @Override
    public void sendPacket(class_2960 channel, class_2540 buf) {
        out.accept("packet " + channel + " " + buf.toBase64());
    }

    /**
     * A line from the server, on the connection's thread; false once the server disconnected us.
     */
    public boolean handle(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "packet" -> {
                String[] packet = rest.split(" ");
                ClientPlayNetworking.PlayChannelHandler receiver = ClientPlayNetworking.getReceiver(class_2960.parse(packet[0]));
                if (receiver != null) {
                    receiver.receive(client, this, class_2540.fromBase64(packet.length > 1 ? packet[1] : ""), this);
                }
            }
            case "message" -> console.accept(rest.replace("\\n", "\n"));
            case "disconnect" -> {
                console.accept("Disconnected: " + rest.replace("\\n", "\n"));
                return false;
            }
        }
        return true;
    }
}
