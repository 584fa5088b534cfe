/*
 * Enforces an allowed-mod list on joining players over one custom packet channel. On join, the
 * server marks the player pending and sends an empty request. It also starts a thread that waits
 * three seconds and then schedules a timeout check on the server thread. A client that cannot
 * receive the channel is kicked at once. The reply is an int count followed by that many strings.
 * It is parsed on the receiving thread and handed to validateClientMods on the server thread,
 * which clears the pending mark and kicks if any id is neither allowed nor a system id.
 * pendingPlayers is the shared state that decides whether the timeout kicks.
 */
package com.g2806.modguard.checker;

import com.g2806.modguard.ModGuard;
import com.g2806.modguard.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class ModChecker {

    /**
     * The client replies on this same identifier, so the request and the reply share one channel.
     */
    public static final class_2960 MOD_LIST_PACKET = new class_2960("modguard", "mod_list");

    // Track players waiting for mod list response
    private static final ConcurrentHashMap<UUID, Boolean> pendingPlayers = new ConcurrentHashMap<>();
    
    // Timeout for client mod check (3 seconds)
    private static final long TIMEOUT_MS = 3000;

    /**
     * Installs the reply receiver and the join listener; both handlers work through pendingPlayers
     * together with checkTimeout and validateClientMods.
     */
    public static void register() {
        // Register packet handler
        ServerPlayNetworking.registerGlobalReceiver(MOD_LIST_PACKET, (server, player, handler, buf, responseSender) -> {
            // Read mod list from client
            int modCount = buf.readInt();
            // Every entry takes at least one byte, so the count cannot exceed what is left in the buffer
            if (modCount < 0 || modCount > buf.readableBytes()) {
                // For example, a count of 5 with only 3 readable bytes is rejected. The player
                // stays pending, so the timeout check later kicks them.
                ModGuard.LOGGER.warn("Player {} sent an invalid mod count: {}",
                        player.method_5477().getString(), modCount);
                return;
            }
            List<String> clientMods = new ArrayList<>();

            for (int i = 0; i < modCount; i++) {
                // Strings are read in the order the client wrote them.
                clientMods.add(buf.method_19772());
            }

            // Parsing happens off the server thread; validation and any kick are deferred to the
            // server thread through execute.
            server.execute(() -> validateClientMods(player, clientMods));
        });

        // Register player join to request mod list with timeout
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            // The UUID, not the player object, is what gets stored, so checkTimeout can look the
            // player up again later.
            UUID playerId = player.method_5667();
            
            // Mark player as pending validation
            pendingPlayers.put(playerId, true);

            // Check if client can receive the packet
            if (ServerPlayNetworking.canSend(player, MOD_LIST_PACKET)) {
                // Send request to client
                class_2540 buf = PacketByteBufs.create();
                // The request carries no data; its arrival alone prompts the client to reply.
                ServerPlayNetworking.send(player, MOD_LIST_PACKET, buf);
                
                // Start timeout thread
                new Thread(() -> {
                    try {
                        // Sleeping on a separate thread per join keeps the server thread free, and
                        // the check itself is queued back onto the server thread.
                        Thread.sleep(TIMEOUT_MS);
                        server.execute(() -> checkTimeout(playerId, server));
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; no timeout check is scheduled in this case.
                        Thread.currentThread().interrupt();
                    }
                }, "ModGuard-Timeout-" + player.method_5477().getString()).start();
            } else {
                // Client mod not installed - kick immediately
                server.execute(() -> kickPlayerNoMod(player));
            }
        });

        ModGuard.LOGGER.info("ModChecker registered");
    }

    private static void checkTimeout(UUID playerId, MinecraftServer server) {
        // If validateClientMods already removed the UUID, this does nothing. Otherwise the player
        // is looked up by UUID and kicked if found, and the mark is cleared either way.
        if (pendingPlayers.containsKey(playerId)) {
            // Player didn't respond in time - kick them
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null) {
                kickPlayerNoMod(player);
            }
            pendingPlayers.remove(playerId);
        }
    }

    private static void kickPlayerNoMod(class_3222 player) {
        // The § sequences are Minecraft formatting codes for colour and bold.
        String kickMessage = "§c§l[ModGuard] Connection Denied!\n\n" +
                "§eYou need the §lModGuard §eclient mod to join this server.\n\n" +
                "§7Please install the ModGuard mod and try again.";

        player.field_13987.method_52396(class_2561.method_43470(kickMessage));
        ModGuard.LOGGER.warn("Kicked player {} - ModGuard client mod not installed",
                player.method_5477().getString());
    }

    private static void validateClientMods(class_3222 player, List<String> clientMods) {
        try {
            UUID playerId = player.method_5667();
            
            // Remove from pending
            pendingPlayers.remove(playerId);
            
            List<String> allowedMods = ConfigManager.getAllowedMods();

            // Check for unauthorized mods
            List<String> unauthorizedMods = new ArrayList<>();
            for (String modId : clientMods) {
                // List.contains uses equals, so ids must match exactly, including case. System ids
                // pass whatever the config says.
                if (!allowedMods.contains(modId) && !isSystemMod(modId)) {
                    unauthorizedMods.add(modId);
                }
            }

            if (!unauthorizedMods.isEmpty()) {
                // Build kick message
                String modList = String.join("\n§c  • §f", unauthorizedMods);
                String kickMessage = "§c§l[ModGuard] Unauthorized Mods Detected!\n\n" +
                        "§eThe following mods are §lNOT ALLOWED §eon this server:\n" +
                        "§c  • §f" + modList + "\n\n" +
                        "§7Please remove these mods and use only the approved modpack.";

                player.field_13987.method_52396(class_2561.method_43470(kickMessage));
                ModGuard.LOGGER.warn("Kicked player {} for unauthorized mods: {}",
                        player.method_5477().getString(),
                        String.join(", ", unauthorizedMods));
            } else {
                ModGuard.LOGGER.info("✓ Player {} passed mod validation ({} mods checked)",
                        player.method_5477().getString(), clientMods.size());
            }
        } catch (Exception e) {
            // Any exception here still ends in a kick with a generic error rather than a pass.
            ModGuard.LOGGER.error("Error validating mods for player " + 
                    player.method_5477().getString(), e);
            
            String kickMessage = "§c§l[ModGuard] Validation Error!\n\n" +
                    "§eFailed to validate your mod list.\n" +
                    "§7Please try reconnecting.";
            
            player.field_13987.method_52396(class_2561.method_43470(kickMessage));
        }
    }

    private static boolean isSystemMod(String modId) {
        // "fabric-api-base" passes by prefix, and the other three ids pass only by exact match, so
        // "fabric" alone is not a system id.
        return modId.startsWith("fabric-") || 
               modId.equals("minecraft") || 
               modId.equals("java") ||
               modId.equals("fabricloader");
    }

    /**
     * Lists the mods loaded in this process, not the mods a client reported.
     */
    public static void logAllMods() {
        ModGuard.LOGGER.info("=== Loaded Mods ===");
        FabricLoader.getInstance().getAllMods().forEach(mod -> {
            ModGuard.LOGGER.info("  - {} ({})", 
                    mod.getMetadata().getId(), 
                    mod.getMetadata().getName());
        });
        ModGuard.LOGGER.info("===================");
    }
}
