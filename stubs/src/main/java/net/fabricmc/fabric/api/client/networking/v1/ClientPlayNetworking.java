// Stand-in for Fabric API's ClientPlayNetworking: the client's packet receivers, and packets to the
// server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    private static class_634 connection;

    private ClientPlayNetworking() {}

    public static void registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        // Replaces any receiver already on the channel; Fabric keeps the first and returns false.
        RECEIVERS.put(channel, handler);
    }

    public static Set<class_2960> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    /**
     * The receiver of channel, or null.
     */
    public static PlayChannelHandler getReceiver(class_2960 channel) {
        return RECEIVERS.get(channel);
    }

    /**
     * The connection that send uses, set when the client logs in.
     */
    public static void setConnection(class_634 handler) {
        connection = handler;
    }

    public static void send(class_2960 channel, class_2540 buf) {
        connection.sendPacket(channel, buf);
    }

    /**
     * Runs on the connection's thread.
     */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
