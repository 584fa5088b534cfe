/*
 * Registers the /modguard command tree with Brigadier and implements each subcommand as a static
 * handler. A handler reads its arguments from the context, calls ConfigManager, ViolationTracker,
 * XrayDetector or ModChecker, and passes styled text built from chained pieces back to the source.
 * Every subcommand sits under one root, so that root's requires predicate is checked before any
 * child runs. Handlers return 1 on success and 0 on their failure paths, and half of them catch
 * exceptions so a failure becomes a logged error plus a message carrying its text. ORE_TYPES
 * drives both tab completion and the fixed order of the status listing.
 */
package com.g2806.modguard.command;

import com.g2806.modguard.ModGuard;
import com.g2806.modguard.checker.ModChecker;
import com.g2806.modguard.config.ConfigManager;
import com.g2806.modguard.xray.ViolationTracker;
import com.g2806.modguard.xray.XrayDetector;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7157;

public class ModGuardCommand {

    // Ore type suggestions for autocomplete
    private static final String[] ORE_TYPES = {
            "diamond", "ancient_debris", "emerald", "gold", "iron",
            "lapis", "redstone", "copper", "coal"
    };

    // Autocomplete provider for ore types
    private static final SuggestionProvider<class_2168> ORE_SUGGESTIONS = (context, builder) -> {
        // The typed prefix is lowercased before matching, so "DIA" still suggests "diamond". An
        // empty prefix matches all nine entries. Suggestions only help completion: the ore
        // argument is a plain word, so names outside this array still reach the handlers.
        for (String ore : ORE_TYPES) {
            if (ore.startsWith(builder.getRemaining().toLowerCase())) {
                builder.suggest(ore);
            }
        }
        // Brigadier expects a future of suggestions, and building it here returns whatever
        // matched, possibly none.
        return builder.buildFuture();
    };

    /**
     * registryAccess and environment are accepted but not read, so the same tree is registered
     * regardless of their values.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher,
                                class_7157 registryAccess,
                                class_2170.class_5364 environment) {

        // Brigadier checks the integer ranges declared here before any handler runs. A threshold
        // of 0 or a window of 5 seconds is rejected by the parser, so setXrayValues never sees it.
        // The enable and disable literals sit under the ore argument, so setOreEnabled receives
        // its boolean from the branch taken rather than from parsed text.
        dispatcher.register(
                class_2170.method_9247("modguard")
                        .requires(source -> source.method_9259(2))

                        // ==================== SPECTATE ====================

                        .then(class_2170.method_9247("spectate")
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .executes(ModGuardCommand::spectatePlayer)))

                        // ==================== RELOAD ====================

                        .then(class_2170.method_9247("reload")
                                .executes(ModGuardCommand::reloadConfig))

                        // ==================== LIST MODS ====================

                        .then(class_2170.method_9247("listmods")
                                .executes(ModGuardCommand::listMods))

                        // ==================== XRAY LIST ====================

                        .then(class_2170.method_9247("xraylist")
                                .executes(ModGuardCommand::showXrayList))

                        // ==================== XRAY VALUES ====================

                        .then(class_2170.method_9247("xrayvalues")
                                .then(class_2170.method_9244("ore", StringArgumentType.word())
                                        .suggests(ORE_SUGGESTIONS)
                                        .then(class_2170.method_9244("threshold", IntegerArgumentType.integer(1, 100))
                                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(10, 3600))
                                                        .executes(ModGuardCommand::setXrayValues)))))

                        // ==================== XRAY (Enable/Disable) ====================

                        .then(class_2170.method_9247("xray")
                                .then(class_2170.method_9244("ore", StringArgumentType.word())
                                        .suggests(ORE_SUGGESTIONS)
                                        .then(class_2170.method_9247("enable")
                                                .executes(context -> setOreEnabled(context, true)))
                                        .then(class_2170.method_9247("disable")
                                                .executes(context -> setOreEnabled(context, false)))))

                        // ==================== XRAY LOG ====================

                        .then(class_2170.method_9247("xraylog")
                                .executes(ModGuardCommand::showViolationLog)
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .executes(ModGuardCommand::showPlayerViolations)))

                        // ==================== CLEAR VIOLATIONS ====================

                        .then(class_2170.method_9247("clear")
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .executes(ModGuardCommand::clearPlayerViolations))
                                .then(class_2170.method_9247("all")
                                        .executes(ModGuardCommand::clearAllViolations)))
        );

        // The log line is written only after dispatcher.register returns, so an exception while
        // building the tree skips it.
        ModGuard.LOGGER.info("ModGuard commands registered");
    }

    /**
     * Spectate a player
     */
    private static int spectatePlayer(CommandContext<class_2168> context) {
        // Any exception in the lookup or the calls on admin is caught below, logged with its stack
        // trace, and echoed with its message.
        try {
            class_2168 source = context.getSource();
            String targetPlayerName = StringArgumentType.getString(context, "player");

            // The entity behind the source must be a class_3222; any other source, such as one
            // with no entity, gets the rejection text and a 0 result.
            if (!(source.method_9228() instanceof class_3222)) {
                source.method_9213(class_2561.method_43470("This command can only be used by players"));
                return 0;
            }

            class_3222 admin = (class_3222) source.method_9228();
            // The name is passed exactly as typed. A null result is treated as "not found", which
            // the check below handles before any state on admin is touched.
            class_3222 targetPlayer = source.method_9211().method_3760().method_14566(targetPlayerName);

            if (targetPlayer == null) {
                source.method_9213(class_2561.method_43470("Player not found: " + targetPlayerName));
                return 0;
            }

            // The three calls on admin run in this order, with the middle one taking six values
            // read from targetPlayer at this moment. Later movement of the target is not tracked
            // by this method.
            admin.method_7336(class_1934.field_9219);
            admin.method_14251(
                    targetPlayer.method_51469(),
                    targetPlayer.method_23317(),
                    targetPlayer.method_23318(),
                    targetPlayer.method_23321(),
                    targetPlayer.method_36454(),
                    targetPlayer.method_36455()
            );
            admin.method_14224(targetPlayer);

            admin.method_7353(
                    class_2561.method_43470("Now spectating " + targetPlayerName)
                            .method_27692(class_124.field_1060),
                    false
            );

            ModGuard.LOGGER.info("{} is now spectating {}", admin.method_5477().getString(), targetPlayerName);
            // Returns 1 only after all three calls on admin and the confirmation have completed
            // without throwing.
            return 1;

        } catch (Exception e) {
            ModGuard.LOGGER.error("Error in spectate command", e);
            context.getSource().method_9213(class_2561.method_43470("Error executing command: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Reload config
     */
    private static int reloadConfig(CommandContext<class_2168> context) {
        try {
            // If the reload throws, the success text is never built and the catch reports the
            // exception message instead.
            ConfigManager.reloadConfig();
            context.getSource().method_9226(
                    () -> class_2561.method_43470("✓ Config reloaded successfully!")
                            .method_27692(class_124.field_1060),
                    true
            );
            // The value from method_9214 is passed straight into the log placeholder, so the line
            // shows whatever that value prints as.
            ModGuard.LOGGER.info("Config reloaded by {}", context.getSource().method_9214());
            return 1;
        } catch (Exception e) {
            ModGuard.LOGGER.error("Error reloading config", e);
            context.getSource().method_9213(class_2561.method_43470("Error reloading config: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Show X-Ray detection status
     */
    private static int showXrayList(CommandContext<class_2168> context) {
        // Lookups below go through ORE_TYPES rather than this map's keys, so a config whose key is
        // not in the array is never shown.
        Map<String, ConfigManager.OreConfig> oreConfigs = ConfigManager.getAllOreConfigs();

        // Build message
        class_5250 message = class_2561.method_43470("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n")
                .method_10852(class_2561.method_43470("§6§l     ⛏ X-Ray Detection Status\n"))
                .method_10852(class_2561.method_43470("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n\n"));

        // Separate enabled and disabled ores
        class_5250 enabledSection = class_2561.method_43470("§a§l✓ ENABLED:\n");
        // Both section headers are always appended. A section with no ores still shows its header,
        // for example an empty DISABLED block when every ore is enabled.
        class_5250 disabledSection = class_2561.method_43470("\n§c§l✗ DISABLED:\n");

        for (String oreType : ORE_TYPES) {
            ConfigManager.OreConfig config = oreConfigs.get(oreType);
            // An ore listed in ORE_TYPES but absent from the map is skipped rather than shown with
            // defaults.
            if (config == null) continue;

            String displayName = XrayDetector.getDisplayName(oreType);
            String color = XrayDetector.getOreColor(oreType);
            // The window goes through formatTime, so 300 displays as "5m" while 90 stays "90s".
            String timeStr = formatTime(config.timeWindowSeconds);

            class_5250 oreLine = class_2561.method_43470("  " + color + "■ " + displayName + " §7→ ")
                    .method_10852(class_2561.method_43470("§b" + config.threshold + " §7blocks in §e" + timeStr))
                    .method_10852(class_2561.method_43470("\n"));

            // Each ore line goes to exactly one section, chosen by its enabled flag, and keeps
            // ORE_TYPES order within that section.
            if (config.enabled) {
                enabledSection.method_10852(oreLine);
            } else {
                disabledSection.method_10852(oreLine);
            }
        }

        // Enabled entries always come before disabled ones, whatever the array order.
        message.method_10852(enabledSection);
        message.method_10852(disabledSection);

        // Add footer
        message.method_10852(class_2561.method_43470("\n§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));
        message.method_10852(class_2561.method_43470("§7Commands:\n"));
        message.method_10852(class_2561.method_43470("§7• §f/modguard xrayvalues <ore> <threshold> <seconds>\n"));
        message.method_10852(class_2561.method_43470("§7• §f/modguard xray <ore> enable/disable\n"));
        message.method_10852(class_2561.method_43470("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));

        // The lambda captures the finished message, so nothing appended after this call would be
        // shown.
        context.getSource().method_9226(() -> message, false);
        return 1;
    }

    /**
     * Change X-Ray values
     */
    private static int setXrayValues(CommandContext<class_2168> context) {
        try {
            // The ore name is lowercased so "Diamond" and "diamond" address the same config entry,
            // matching the lowercase keys in ORE_TYPES.
            String oreType = StringArgumentType.getString(context, "ore").toLowerCase();
            int threshold = IntegerArgumentType.getInteger(context, "threshold");
            int seconds = IntegerArgumentType.getInteger(context, "seconds");

            // Get current enabled status
            ConfigManager.OreConfig currentConfig = ConfigManager.getOreConfig(oreType);
            // The current enabled flag is read before writing so that changing threshold and
            // window leaves the on/off state untouched. Swapping the order would write before the
            // flag is known. If getOreConfig throws or returns something unusable, the catch below
            // reports it.
            boolean currentlyEnabled = currentConfig.enabled;

            // Update config
            ConfigManager.setOreSettings(oreType, threshold, seconds, currentlyEnabled);

            // Build success message
            String displayName = XrayDetector.getDisplayName(oreType);
            String color = XrayDetector.getOreColor(oreType);
            // The status reflects the flag captured before the write, which is the same value just
            // passed to setOreSettings.
            String status = currentlyEnabled ? "§a[ENABLED]" : "§c[DISABLED]";

            // threshold and seconds are shown exactly as entered. For example, 5 and 120 show "5
            // blocks" and "120 seconds", not the shortened "2m" form used by showXrayList.
            context.getSource().method_9226(() ->
                    class_2561.method_43470("§a✓ §7Updated " + color + displayName + " §7detection:\n")
                            .method_10852(class_2561.method_43470("  §7Threshold: §b" + threshold + " §7blocks\n"))
                            .method_10852(class_2561.method_43470("  §7Time window: §e" + seconds + " §7seconds\n"))
                            .method_10852(class_2561.method_43470("  §7Status: " + status)),
                    true);

            ModGuard.LOGGER.info("{} detection values updated by {}: {} blocks in {} seconds",
                    displayName, context.getSource().method_9214(), threshold, seconds);
            // 1 is reached only when setOreSettings returned without throwing.
            return 1;

        } catch (Exception e) {
            ModGuard.LOGGER.error("Error setting xray values", e);
            context.getSource().method_9213(class_2561.method_43470("§c✗ Error: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Enable/disable ore detection
     */
    private static int setOreEnabled(CommandContext<class_2168> context, boolean enabled) {
        try {
            // Lowercased for the same reason as in setXrayValues, so mixed-case input targets the
            // lowercase entry.
            String oreType = StringArgumentType.getString(context, "ore").toLowerCase();

            // Any exception here is caught below, and no confirmation is built.
            ConfigManager.setOreEnabled(oreType, enabled);

            String displayName = XrayDetector.getDisplayName(oreType);
            String color = XrayDetector.getOreColor(oreType);
            String status = enabled ? "§aenabled" : "§cdisabled";

            context.getSource().method_9226(
                    () -> class_2561.method_43470("§a✓ " + color + displayName + " §adetection " + status),
                    true
            );

            // The enabled flag selects the plain log word independently of the styled status
            // string above.
            ModGuard.LOGGER.info("{} detection {} by {}", displayName, enabled ? "enabled" : "disabled", context.getSource().method_9214());
            return 1;

        } catch (Exception e) {
            ModGuard.LOGGER.error("Error toggling ore detection", e);
            context.getSource().method_9213(class_2561.method_43470("Error: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Point the sender to the console and log the mod list there
     */
    private static int listMods(CommandContext<class_2168> context) {
        try {
            // The console pointer is handed over before logAllMods runs. If logging then throws,
            // the sender sees this text followed by the error message.
            context.getSource().method_9226(
                    () -> class_2561.method_43470("Check server console for mod list")
                            .method_27692(class_124.field_1054),
                    false
            );

            ModChecker.logAllMods();
            return 1;
        } catch (Exception e) {
            ModGuard.LOGGER.error("Error listing mods", e);
            context.getSource().method_9213(class_2561.method_43470("Error listing mods: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Show violation log
     */
    private static int showViolationLog(CommandContext<class_2168> context) {
        // An empty map takes the early branch below and produces no header or footer.
        Map<String, ViolationTracker.PlayerViolations> allViolations = ViolationTracker.getAllViolations();

        if (allViolations.isEmpty()) {
            context.getSource().method_9226(
                    () -> class_2561.method_43470("§a✓ No violations recorded yet!")
                            .method_27692(class_124.field_1060),
                    false
            );
            return 1;
        }

        // Build violation log message
        class_5250 message = class_2561.method_43470("§c§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n")
                .method_10852(class_2561.method_43470("§c§l    ⚠ X-Ray Violation Log\n"))
                .method_10852(class_2561.method_43470("§c§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n\n"));

        // Sort players by violations, top 10
        List<class_5250> playerLines = new ArrayList<>();

        // Entries are sorted by totalViolations from highest to lowest and cut to ten. With twelve
        // tracked players, the two lowest counts are left out of this log, but they can still be
        // viewed by name with the per-player form.
        allViolations.entrySet().stream()
                .sorted((e1, e2) -> Integer.compare(e2.getValue().totalViolations, e1.getValue().totalViolations))
                .limit(10)
                .forEach(entry -> {
                    String playerName = entry.getKey();
                    ViolationTracker.PlayerViolations pv = entry.getValue();

                    // Each player's block starts with the name and total, followed by one indented
                    // line per ore from violationsByOre in that map's iteration order.
                    class_5250 playerLine = class_2561.method_43470("§7• §f" + playerName + " §c[" + pv.totalViolations + " violations]\n");

                    // Add ore breakdown
                    pv.violationsByOre.forEach((ore, count) -> {
                        // The count is printed with an "x" suffix, so an ore seen 3 times reads
                        // "3x".
                        playerLine.method_10852(class_2561.method_43470("  §8└ " + ore + ": §7" + count + "x\n"));
                    });

                    // Add clickable actions
                    playerLine.method_10852(class_2561.method_43470("  §8[")
                            .method_10852(class_2561.method_43470("View Details")
                                    .method_10862(class_2583.field_24360
                                            .method_10977(class_124.field_1054)
                                            .method_10958(new class_2558(class_2558.class_2559.field_11750, "/modguard xraylog " + playerName))
                                            .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                                    class_2561.method_43470("Click to see detailed violations for " + playerName)))))
                            .method_10852(class_2561.method_43470("§8] §8[")
                                    .method_10852(class_2561.method_43470("Clear")
                                            .method_10862(class_2583.field_24360
                                                    .method_10977(class_124.field_1061)
                                                    .method_10958(new class_2558(class_2558.class_2559.field_11745, "/modguard clear " + playerName))
                                                    .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                                            class_2561.method_43470("Click to clear violations for " + playerName)))))
                                    .method_10852(class_2561.method_43470("§8]\n\n"))));

                    // Lines are collected in sorted order and appended afterwards, so the message
                    // keeps the highest-first order.
                    playerLines.add(playerLine);
                });

        // Add all player lines to message
        for (class_5250 line : playerLines) {
            // Appending in list order keeps the ranking produced by the sort.
            message.method_10852(line);
        }

        // The closing rule is added whether ten players or one were listed.
        message.method_10852(class_2561.method_43470("§c§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));

        // Sent once as a single composed message, not as one message per player.
        context.getSource().method_9226(() -> message, false);
        return 1;
    }

    /**
     * Show detailed violations for a specific player
     */
    private static int showPlayerViolations(CommandContext<class_2168> context) {
        // The name is not lowercased here, so it is looked up exactly as typed or clicked.
        String playerName = StringArgumentType.getString(context, "player");

        ViolationTracker.PlayerViolations pv = ViolationTracker.getPlayerViolations(playerName);
        // A missing record and a record with a zero total both produce the same "no violations"
        // text and return 1, not an error.
        if (pv == null || pv.totalViolations == 0) {
            context.getSource().method_9226(
                    () -> class_2561.method_43470("§a✓ No violations found for player: " + playerName),
                    false
            );
            return 1;
        }

        // Build detailed message
        class_5250 message = class_2561.method_43470("§c§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n")
                .method_10852(class_2561.method_43470("§c§l  Violations for §f" + playerName + "\n"))
                .method_10852(class_2561.method_43470("§c§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n\n"))
                .method_10852(class_2561.method_43470("§7Total Violations: §c" + pv.totalViolations + "\n\n"));

        // Breakdown by ore
        message.method_10852(class_2561.method_43470("§e§lBreakdown by Ore:\n"));
        // Unlike showViolationLog, every ore entry is listed here with no cap.
        for (Map.Entry<String, Integer> entry : pv.violationsByOre.entrySet()) {
            message.method_10852(class_2561.method_43470("  §7• " + entry.getKey() + ": §c" + entry.getValue() + "x\n"));
        }

        // Recent violations, newest first
        if (!pv.recentViolations.isEmpty()) {
            message.method_10852(class_2561.method_43470("\n§e§lRecent Violations:\n"));
            // The loop walks the list from its end to its start, and the label is size minus
            // index. With three records, index 2 is labelled "1." and index 0 is labelled "3.".
            for (int i = pv.recentViolations.size() - 1; i >= 0; i--) {
                ViolationTracker.ViolationRecord vr = pv.recentViolations.get(i);
                // The subtraction treats vr.timestamp as whole seconds since the epoch. A
                // timestamp in the future yields a negative value, which formatTimeAgo prints as,
                // for example, "-5s ago".
                long timeAgo = (System.currentTimeMillis() / 1000) - vr.timestamp;
                String timeStr = formatTimeAgo(timeAgo);

                message.method_10852(class_2561.method_43470("  §8" + (pv.recentViolations.size() - i) + ". §7" +
                        vr.oreType + " §8[§c" + vr.count + "x§8] §7at " + vr.location +
                        " §8(" + timeStr + ")\n"));
            }
        }

        message.method_10852(class_2561.method_43470("\n§c§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));

        // As elsewhere, the lambda returns the already built message.
        context.getSource().method_9226(() -> message, false);
        return 1;
    }

    /**
     * Clear violations for a specific player
     */
    private static int clearPlayerViolations(CommandContext<class_2168> context) {
        String playerName = StringArgumentType.getString(context, "player");

        // Called with the name as typed, whether or not that player has any records.
        ViolationTracker.clearPlayer(playerName);

        // The success text is sent unconditionally, so clearing an unknown name still reports
        // success.
        context.getSource().method_9226(
                () -> class_2561.method_43470("§a✓ Cleared violations for player: " + playerName),
                true
        );

        ModGuard.LOGGER.info("Violations cleared for {} by {}", playerName, context.getSource().method_9214());
        return 1;
    }

    /**
     * Clear all violations
     */
    private static int clearAllViolations(CommandContext<class_2168> context) {
        // Every record is dropped in one call, so showViolationLog afterwards takes its empty
        // branch.
        ViolationTracker.clearAll();

        context.getSource().method_9226(
                () -> class_2561.method_43470("§a✓ Cleared all violation records!"),
                true
        );

        // The value from method_9214 is logged so each clear is attributed in the log.
        ModGuard.LOGGER.info("All violations cleared by {}", context.getSource().method_9214());
        return 1;
    }

    /**
     * Format time ago string
     */
    private static String formatTimeAgo(long seconds) {
        // Each branch uses integer division, which truncates. For example, 150 gives "2m ago",
        // 7199 gives "1h ago", and 90000 gives "1d ago". Any negative input falls into this first
        // branch.
        if (seconds < 60) {
            return seconds + "s ago";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m ago";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h ago";
        } else {
            return (seconds / 86400) + "d ago";
        }
    }

    /**
     * Format time (helper)
     */
    private static String formatTime(int seconds) {
        // Whole hours are shown as hours and whole minutes as minutes; everything else stays in
        // seconds. For example, 45 gives "45s", 120 gives "2m", 3600 gives "1h", 5400 gives "90m"
        // because 90 minutes is not a whole hour, and 90 gives "90s".
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds % 60 == 0) {
            int minutes = seconds / 60;
            if (minutes < 60) {
                return minutes + "m";
            } else if (minutes % 60 == 0) {
                int hours = minutes / 60;
                return hours + "h";
            } else {
                return minutes + "m";
            }
        } else {
            // A value of 60 or more that is not a whole minute, such as 125, falls through to here
            // and stays in raw seconds.
            return seconds + "s";
        }
    }
}
