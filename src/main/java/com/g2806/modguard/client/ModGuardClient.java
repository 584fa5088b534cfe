/*
 * Client side of the mod-list exchange: when the server sends a request on the shared channel, it
 * collects the id of every locally loaded mod and sends them back on the same channel.
 */
package com.g2806.modguard.client;

import com.g2806.modguard.checker.ModChecker;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModGuardClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("modguard-client");

    @Override
    public void onInitializeClient() {
        // Listen for mod list requests from server
        ClientPlayNetworking.registerGlobalReceiver(ModChecker.MOD_LIST_PACKET, (client, handler, buf, responseSender) -> {
            // The request's contents are ignored; the reply is built and sent on the client
            // thread.
            client.execute(() -> {
                sendModList();
            });
        });

        LOGGER.info("ModGuard client initialized");
    }

    private static void sendModList() {
        List<String> mods = FabricLoader.getInstance().getAllMods().stream()
                .map(container -> container.getMetadata())
                .map(metadata -> metadata.getId())
                .collect(Collectors.toList());

        class_2540 buf = PacketByteBufs.create();
        // The layout must match the server's parser: an int count, then each id as a string. A
        // count larger than the remaining bytes makes the server drop the reply, after which its
        // timeout kicks the player.
        buf.method_53002(mods.size());
        for (String modId : mods) {
            buf.method_10814(modId);
        }

        ClientPlayNetworking.send(ModChecker.MOD_LIST_PACKET, buf);
        LOGGER.info("Sent mod list to server ({} mods)", mods.size());
    }
}
