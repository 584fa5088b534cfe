/*
 * Server-side startup that brings ModGuard's parts up in a fixed order: configuration, then
 * violation tracking, then the mod-list checker, the X-ray detector and the command hook. A
 * configuration failure stops startup before anything else is registered. A tracker failure is
 * only logged, and startup carries on. A progress line is logged after each step so the server log
 * shows how far startup got.
 */
package com.g2806.modguard;

import com.g2806.modguard.checker.ModChecker;
import com.g2806.modguard.command.ModGuardCommand;
import com.g2806.modguard.config.ConfigManager;
import com.g2806.modguard.xray.ViolationTracker;
import com.g2806.modguard.xray.XrayDetector;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModGuard implements DedicatedServerModInitializer {

    /**
     * MOD_ID also names the shared LOGGER that the other classes write to.
     */
    public static final String MOD_ID = "modguard";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeServer() {
        LOGGER.info("=================================");
        LOGGER.info("  ModGuard - Server Protection  ");
        LOGGER.info("=================================");

        // Initialize config first
        try {
            // Config loads first because ModChecker reads the allowed-mod list from ConfigManager
            // when it validates a player.
            ConfigManager.init(FabricLoader.getInstance().getConfigDir().toFile());
            LOGGER.info("✓ Configuration loaded");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize config", e);
            // Returning here leaves the checker, the X-ray detector and the commands all
            // unregistered.
            return;
        }

        // Initialize violation tracker
        try {
            // Reads from the same Fabric config directory as ConfigManager.
            ViolationTracker.init(FabricLoader.getInstance().getConfigDir().toFile());
            LOGGER.info("✓ Violation tracker loaded");
        } catch (Exception e) {
            // Unlike the config step, there is no return here, so the later steps still register.
            LOGGER.error("Failed to initialize violation tracker", e);
        }

        // Register mod checker
        ModChecker.register();
        LOGGER.info("✓ Mod checker active");

        // Register X-ray detector
        XrayDetector.register();
        LOGGER.info("✓ X-ray detector active");

        // Register commands
        CommandRegistrationCallback.EVENT.register(ModGuardCommand::register);
        LOGGER.info("✓ Commands registered");

        LOGGER.info("=================================");
        LOGGER.info("ModGuard is now protecting your server!");
        // The path shown is fixed text and is not derived from the config directory used above.
        LOGGER.info("Edit config at: config/modguard_config.json");
        LOGGER.info("=================================");
    }
}
