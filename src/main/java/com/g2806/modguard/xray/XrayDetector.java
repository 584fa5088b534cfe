/*
 * Watches server-side block breaks and counts, per player and per ore type, how many ore blocks
 * were broken within a sliding time window read from ConfigManager at each break. When a count
 * reaches its threshold, it stores a violation through ViolationTracker, logs a warning and sends
 * a chat alert with spectate and teleport buttons to each player passing method_5687(2), then
 * empties that window. register must be called to hook the break and disconnect events; the
 * windows live only in memory and are dropped when a player disconnects.
 */
package com.g2806.modguard.xray;

import com.g2806.modguard.ModGuard;
import com.g2806.modguard.config.ConfigManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public class XrayDetector {
    /**
     * Holds a System.currentTimeMillis value taken at the break.
     */
    private static class MiningRecord {
        long timestamp;

        MiningRecord(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Plain HashMaps, held in memory only; a player's entries are dropped by clearPlayerData when
     * the player leaves.
     */
    private static final Map<UUID, Map<String, LinkedList<MiningRecord>>> playerOreMining = new HashMap<>();
    /**
     * Several blocks map to one type, so class_2246.field_10442 and field_29029 feed the same
     * "diamond" window. The values must match ConfigManager's ore keys, since they are looked up
     * there.
     */
    private static final Map<class_2248, String> ORE_TYPES = new HashMap<>();
    /**
     * Used for chat and log text, and also stored in ViolationTracker records.
     */
    private static final Map<String, String> ORE_DISPLAY_NAMES = new HashMap<>();
    /**
     * The § codes are Minecraft chat formatting codes, joined straight into message strings.
     */
    private static final Map<String, String> ORE_COLORS = new HashMap<>();

    static {
        // Ore blocks mapped to their ore type
        ORE_TYPES.put(class_2246.field_10442, "diamond");
        ORE_TYPES.put(class_2246.field_29029, "diamond");
        ORE_TYPES.put(class_2246.field_22109, "ancient_debris");

        ORE_TYPES.put(class_2246.field_10013, "emerald");
        ORE_TYPES.put(class_2246.field_29220, "emerald");

        ORE_TYPES.put(class_2246.field_10571, "gold");
        ORE_TYPES.put(class_2246.field_29026, "gold");
        ORE_TYPES.put(class_2246.field_23077, "gold");

        ORE_TYPES.put(class_2246.field_10212, "iron");
        ORE_TYPES.put(class_2246.field_29027, "iron");

        ORE_TYPES.put(class_2246.field_10090, "lapis");
        ORE_TYPES.put(class_2246.field_29028, "lapis");

        ORE_TYPES.put(class_2246.field_10080, "redstone");
        ORE_TYPES.put(class_2246.field_29030, "redstone");

        ORE_TYPES.put(class_2246.field_27120, "copper");
        ORE_TYPES.put(class_2246.field_29221, "copper");

        ORE_TYPES.put(class_2246.field_10418, "coal");
        ORE_TYPES.put(class_2246.field_29219, "coal");

        // Display names with proper capitalization
        ORE_DISPLAY_NAMES.put("diamond", "Diamond");
        ORE_DISPLAY_NAMES.put("ancient_debris", "Ancient Debris");
        ORE_DISPLAY_NAMES.put("emerald", "Emerald");
        ORE_DISPLAY_NAMES.put("gold", "Gold");
        ORE_DISPLAY_NAMES.put("iron", "Iron");
        ORE_DISPLAY_NAMES.put("lapis", "Lapis Lazuli");
        ORE_DISPLAY_NAMES.put("redstone", "Redstone");
        ORE_DISPLAY_NAMES.put("copper", "Copper");
        ORE_DISPLAY_NAMES.put("coal", "Coal");

        // Ore colors
        ORE_COLORS.put("diamond", "§b"); // Cyan
        ORE_COLORS.put("ancient_debris", "§4"); // Dark Red
        ORE_COLORS.put("emerald", "§a"); // Green
        ORE_COLORS.put("gold", "§6"); // Gold
        ORE_COLORS.put("iron", "§f"); // White
        ORE_COLORS.put("lapis", "§9"); // Blue
        ORE_COLORS.put("redstone", "§c"); // Red
        // Copper reuses gold's code.
        ORE_COLORS.put("copper", "§6"); // Gold/Orange
        ORE_COLORS.put("coal", "§8"); // Dark Gray
    }

    public static void register() {
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Acts only when world.field_9236 is false and the breaker is a class_3222. Blocks
            // absent from ORE_TYPES are ignored.
            if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
                class_2248 block = state.method_26204();
                String oreType = ORE_TYPES.get(block);

                if (oreType != null) {
                    checkForXray(serverPlayer, oreType);
                }
            }
        });

        // A player who leaves loses their mining windows
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                clearPlayerData(handler.field_14140.method_5667()));

        // Both listeners are registered on every call, so calling register twice would count each
        // break twice.
        ModGuard.LOGGER.info("XrayDetector registered");
    }

    private static void checkForXray(class_3222 player, String oreType) {
        ConfigManager.OreConfig oreConfig = ConfigManager.getOreConfig(oreType);
        // A disabled ore leaves its existing window untouched; it is neither pruned nor cleared
        // until a later enabled break or a disconnect.
        if (!oreConfig.enabled) {
            return; // This ore type detection is disabled
        }

        UUID playerId = player.method_5667();
        long currentTime = System.currentTimeMillis();
        // Multiplying by 1000L keeps the math in long; 300 seconds gives 300000 ms.
        long timeWindowMs = oreConfig.timeWindowSeconds * 1000L;
        // With a threshold of 1 or less, every break of that ore raises an alert.
        int threshold = oreConfig.threshold;

        // Track mining records for this player and ore
        Map<String, LinkedList<MiningRecord>> playerRecords =
                playerOreMining.computeIfAbsent(playerId, k -> new HashMap<>());

        // Each ore has its own list, so diamonds and emeralds never add up together. The new
        // record is added before pruning and is always kept, since its age is 0; a record exactly
        // timeWindowMs old also stays, because pruning needs strictly greater.
        LinkedList<MiningRecord> records =
                playerRecords.computeIfAbsent(oreType, k -> new LinkedList<>());

        // Add current mining record
        records.add(new MiningRecord(currentTime));

        // Remove old records outside time window
        records.removeIf(record -> (currentTime - record.timestamp) > timeWindowMs);

        // Check if player has mined too many within the time window
        if (records.size() >= threshold) {
            // The count passed is the list size, which is at least the threshold. Clearing
            // afterwards means the next alert needs a full threshold of new breaks, for example
            // ten more diamonds.
            handleSuspiciousActivity(player, oreType, records.size(), oreConfig.timeWindowSeconds);
            // Clear the records after alerting to avoid spam
            records.clear();
        }
    }

    private static void handleSuspiciousActivity(class_3222 player,
                                                 String oreType, int count, int timeWindow) {
        // This name is the key under which ViolationTracker stores the alert.
        String playerName = player.method_5477().getString();
        // Floored to the block the player is in, so negative coordinates like -0.5 become -1.
        int x = (int) Math.floor(player.method_23317());
        int y = (int) Math.floor(player.method_23318());
        int z = (int) Math.floor(player.method_23321());

        // Ores without a display name fall back to their raw key.
        String displayName = ORE_DISPLAY_NAMES.getOrDefault(oreType, oreType);
        // This string is stored with the violation. The display name, not the key, is passed next,
        // so ViolationTracker's per-ore counts use keys such as "Ancient Debris".
        String locationStr = x + ", " + y + ", " + z;

        // Record the violation
        ViolationTracker.recordViolation(playerName, displayName, count, locationStr);

        // Unknown ores are shown in "§f".
        String color = ORE_COLORS.getOrDefault(oreType, "§f");

        // Log to console
        ModGuard.LOGGER.warn("[X-RAY ALERT] Player {} mined {} {} in {} seconds at ({}, {}, {})",
                playerName, count, displayName, timeWindow, x, y, z);

        // Format alert message for in-game
        class_5250 header = class_2561.method_43470("⚠ ")
                .method_27695(class_124.field_1061, class_124.field_1067)
                .method_10852(class_2561.method_43470("[X-RAY ALERT]")
                        .method_27695(class_124.field_1061, class_124.field_1067));

        // For a player P with 10 diamonds in 300 s this gives "\n§eP §fmined §b10 Diamond §fin
        // §a300s§f!".
        class_5250 playerInfo = class_2561.method_43470("\n§e" + playerName + " §fmined " + color + count + " " + displayName + " §fin §a" + timeWindow + "s§f!");

        // Uses the same floored coordinates as locationStr and the teleport button.
        class_5250 location = class_2561.method_43470("\n§7Location: §f" + x + ", " + y + ", " + z);

        // Create clickable spectate button
        class_5250 spectateButton = class_2561.method_43470("\n\n")
                .method_10852(class_2561.method_43470("[👁 SPECTATE]")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1060).method_10982(true)
                                .method_10958(new class_2558(class_2558.class_2559.field_11750,
                                        "/modguard spectate " + playerName))
                                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                        class_2561.method_43470("Click to teleport and spectate " + playerName)
                                                .method_27692(class_124.field_1054)))));

        // Create clickable TP button
        class_5250 tpButton = class_2561.method_43470("  ")
                .method_10852(class_2561.method_43470("[📍 TP]")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1075).method_10982(true)
                                .method_10958(new class_2558(class_2558.class_2559.field_11750,
                                        "/tp @s " + x + " " + y + " " + z))
                                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                        class_2561.method_43470("Click to teleport to " + x + ", " + y + ", " + z)
                                                .method_27692(class_124.field_1054)))));

        // Parts are appended in order: header, player line, location, spectate button, then
        // teleport button. The buttons carry "/modguard spectate <name>" and "/tp @s x y z" built
        // from the floored coordinates.
        class_5250 fullMessage = header.method_10852(playerInfo).method_10852(location).method_10852(spectateButton).method_10852(tpButton);

        // Send to all admins (permission level 2+)
        player.method_5682().method_3760().method_14571().forEach(admin -> {
            // Only players passing method_5687(2) receive the alert, including the miner if they
            // pass it.
            if (admin.method_5687(2)) {
                admin.method_7353(fullMessage, false);
            }
        });
    }

    public static String getDisplayName(String oreType) {
        // Lowercases before lookup; an unknown ore returns the input unchanged.
        return ORE_DISPLAY_NAMES.getOrDefault(oreType.toLowerCase(), oreType);
    }

    public static String getOreColor(String oreType) {
        // Lowercases before lookup and falls back to "§f".
        return ORE_COLORS.getOrDefault(oreType.toLowerCase(), "§f");
    }

    /**
     * Drops a player's in-memory windows; register() calls it when the player disconnects.
     */
    public static void clearPlayerData(UUID playerId) {
        playerOreMining.remove(playerId);
    }
}
