// Stand-in for Minecraft's ServerPlayNetworkHandler: the server's side of a player's connection,
// one protocol line a message (see STANDINS.md).
package net.minecraft;

import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3244 implements PacketSender {
    public final class_3222 field_14140;
    private final MinecraftServer server;
    private final Set<class_2960> channels;
    private final Consumer<String> out;
    private final Runnable close;

    /**
     * channels: those the client has receivers for; out: the lines to the client; close: closes
     * the connection.
     */
    public class_3244(MinecraftServer server, class_3222 player, Set<class_2960> channels, Consumer<String> out,
                      Runnable close) {
        this.server = server;
        this.field_14140 = player;
        this.channels = channels;
        this.out = out;
        this.close = close;
        player.field_13987 = this;
    }

    public boolean canSend(class_2960 channel) {
        return channels.contains(channel);
    }

    @Override
    public void sendPacket(class_2960 channel, class_2540 buf) {
        out.accept("packet " + channel + " " + buf.toBase64());
    }

    /**
     * A message or disconnect line, its newlines sent as \n.
     */
    public void send(String kind, String text) {
        out.accept(kind + " " + text.replace("\n", "\\n"));
    }

    /**
     * Unlike Minecraft, the player leaves at once, on the calling thread.
     */
    public void method_52396(class_2561 reason) {
        send("disconnect", reason.getString());
        close.run();
        server.method_3760().remove(field_14140);
    }

    /**
     * A line from the client, on the connection's thread: packets go to their receiver here, the
     * rest runs on the server's thread.
     */
    public void handle(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "packet" -> {
                String[] packet = rest.split(" ");
                ServerPlayNetworking.PlayChannelHandler receiver = ServerPlayNetworking.getReceiver(class_2960.parse(packet[0]));
                if (receiver != null) {
                    receiver.receive(server, field_14140, this, class_2540.fromBase64(packet.length > 1 ? packet[1] : ""), this);
                }
            }
            case "command" -> server.execute(() -> server.runCommand(field_14140.getCommandSource(), rest));
            case "complete" -> server.execute(() -> send("message",
                    String.join(" ", server.dispatcher.getCompletionSuggestions(rest, field_14140.getCommandSource()))));
            case "move" -> {
                String[] xyz = rest.split(" ");
                server.execute(() -> field_14140.method_14251(field_14140.world, Double.parseDouble(xyz[0]),
                        Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), field_14140.yaw, field_14140.pitch));
            }
            // No block is removed here; the position is the player's own, floored, and the block
            // entity is always null.
            case "break" -> server.execute(() -> PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(field_14140.world,
                    field_14140, new class_2338((int) Math.floor(field_14140.x), (int) Math.floor(field_14140.y),
                            (int) Math.floor(field_14140.z)), new class_2680(class_2246.get(rest)), null));
        }
    }

    /**
     * The connection closed: the player leaves, on the server's thread.
     */
    public void onDisconnected() {
        server.execute(() -> server.method_3760().remove(field_14140));
    }
}
