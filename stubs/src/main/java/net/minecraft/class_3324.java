// Stand-in for Minecraft's PlayerManager: the online players; it logs joins and leaves and fires
// the connection events.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3324 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.name.equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.uuid.equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Puts the handler's player in the list, then fires JOIN.
     */
    public void add(class_3244 handler) {
        players.add(handler.field_14140);
        // Only logged here; Minecraft also tells every player of the join.
        LOGGER.info("{} joined the game", handler.field_14140.name);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler, server);
    }

    /**
     * Takes a player who left out of the list and fires DISCONNECT; one already gone is left alone.
     */
    public void remove(class_3222 player) {
        if (players.remove(player)) {
            LOGGER.info("{} left the game", player.name);
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        }
    }
}
