// Stand-in for Fabric API's ServerPlayNetworking: the server's packet receivers, and packets to a
// player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static void registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        // Replaces any receiver already on the channel; Fabric keeps the first and returns false.
        RECEIVERS.put(channel, handler);
    }

    /**
     * The receiver of channel, or null.
     */
    public static PlayChannelHandler getReceiver(class_2960 channel) {
        return RECEIVERS.get(channel);
    }

    /**
     * True when the player's client registered a receiver for channel.
     */
    public static boolean canSend(class_3222 player, class_2960 channel) {
        return player.field_13987.canSend(channel);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.field_13987.sendPacket(channel, buf);
    }

    /**
     * Runs on the connection's thread.
     */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf,
                     PacketSender responseSender);
    }
}
