/*
 * Keeps ModGuard's settings, a list of allowed mod ids and per-ore detection rules, in one static
 * ModGuardConfig that is read from and written to modguard_config.json with Gson. init must run
 * first: it sets the file path and loads. If the file is absent, loading creates it from defaults;
 * otherwise it reads the file, fills in any of the nine ore keys it lacks and rewrites it. Getters
 * return live objects from the loaded config, or fresh defaults while config is still null. Each
 * setter changes the in-memory config and then rewrites the whole file through saveConfig.
 */
package com.g2806.modguard.config;

import com.g2806.modguard.ModGuard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    /**
     * Pretty printing writes the JSON indented, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until init; loadConfig calls exists() on it outside its try, so reloadConfig before
     * init throws NullPointerException.
     */
    private static File configFile;
    /**
     * Null until loadConfig finishes, which is why the getters and setters test it before use.
     */
    private static ModGuardConfig config;

    public static class OreConfig {
        /**
         * Compared with records.size() >= threshold in XrayDetector, so with 10 the tenth matching
         * break inside the window raises the alert.
         */
        public int threshold = 10;
        /**
         * Multiplied by 1000 into a long in XrayDetector, so large windows do not overflow.
         */
        public int timeWindowSeconds = 300; // Time window to measure over (5 minutes)
        /**
         * When false, XrayDetector returns before adding a mining record, so nothing is counted
         * for that ore.
         */
        public boolean enabled = true;

        /**
         * Gson builds objects through this constructor, so an ore entry whose JSON omits a field
         * keeps 10, 300 or true for it.
         */
        public OreConfig() {}

        public OreConfig(int threshold, int timeWindowSeconds, boolean enabled) {
            this.threshold = threshold;
            this.timeWindowSeconds = timeWindowSeconds;
            this.enabled = enabled;
        }
    }

    /**
     * Gson creates this through the no-arg constructor and then overwrites only the fields present
     * in the JSON. A JSON allowedMods array replaces the default list rather than merging with it,
     * and a partial oreDetection object replaces the whole map; ensureAllOreTypes then fills in
     * the missing keys.
     */
    public static class ModGuardConfig {
        public List<String> allowedMods = new ArrayList<>();
        public Map<String, OreConfig> oreDetection = new HashMap<>();

        public ModGuardConfig() {
            // Default allowed mods
            allowedMods.add("minecraft");
            allowedMods.add("java");
            allowedMods.add("fabricloader");
            allowedMods.add("fabric-api");
            allowedMods.add("modguard");
            allowedMods.add("mixinextras");

            // Default ore configurations: blocks mined within the time window
            oreDetection.put("diamond", new OreConfig(10, 300, true));
            oreDetection.put("ancient_debris", new OreConfig(5, 300, true));
            oreDetection.put("emerald", new OreConfig(15, 300, true));
            oreDetection.put("gold", new OreConfig(20, 300, false));
            oreDetection.put("iron", new OreConfig(30, 300, false));
            oreDetection.put("lapis", new OreConfig(20, 300, false));
            oreDetection.put("redstone", new OreConfig(25, 300, false));
            oreDetection.put("copper", new OreConfig(30, 300, false));
            oreDetection.put("coal", new OreConfig(40, 300, false));
        }
    }

    /**
     * configDir need not exist yet; saveConfig creates it with mkdirs.
     */
    public static void init(File configDir) {
        configFile = new File(configDir, "modguard_config.json");
        loadConfig();
    }

    private static void loadConfig() {
        if (!configFile.exists()) {
            config = new ModGuardConfig();
            // Saved before logging, so the first run leaves a full default file on disk.
            saveConfig();
            ModGuard.LOGGER.info("Created default ModGuard configuration file at: " + configFile.getAbsolutePath());
        } else {
            try (FileReader reader = new FileReader(configFile)) {
                // An empty file makes fromJson return null, so ensureAllOreTypes then throws
                // NullPointerException and the catch below falls back to defaults.
                config = GSON.fromJson(reader, ModGuardConfig.class);
                ensureAllOreTypes();
                ModGuard.LOGGER.info("Loaded ModGuard configuration from: " + configFile.getAbsolutePath());
            } catch (Exception e) {
                ModGuard.LOGGER.error("Failed to load config, using defaults", e);
                // The defaults live only in memory; the unreadable file stays as it is until a
                // setter calls saveConfig, which overwrites it with these defaults plus that
                // change.
                config = new ModGuardConfig();
            }
        }
    }

    /**
     * Adds only keys that are absent. Entries already present keep their own values, and keys
     * outside these nine are left in the map.
     */
    private static void ensureAllOreTypes() {
        if (config.oreDetection == null) {
            // Covers a JSON file that sets oreDetection to null.
            config.oreDetection = new HashMap<>();
        }

        // Ensure all ore types exist with default settings
        if (!config.oreDetection.containsKey("diamond")) {
            config.oreDetection.put("diamond", new OreConfig(10, 300, true));
        }
        if (!config.oreDetection.containsKey("ancient_debris")) {
            config.oreDetection.put("ancient_debris", new OreConfig(5, 300, true));
        }
        if (!config.oreDetection.containsKey("emerald")) {
            config.oreDetection.put("emerald", new OreConfig(15, 300, true));
        }
        if (!config.oreDetection.containsKey("gold")) {
            config.oreDetection.put("gold", new OreConfig(20, 300, false));
        }
        if (!config.oreDetection.containsKey("iron")) {
            config.oreDetection.put("iron", new OreConfig(30, 300, false));
        }
        if (!config.oreDetection.containsKey("lapis")) {
            config.oreDetection.put("lapis", new OreConfig(20, 300, false));
        }
        if (!config.oreDetection.containsKey("redstone")) {
            config.oreDetection.put("redstone", new OreConfig(25, 300, false));
        }
        if (!config.oreDetection.containsKey("copper")) {
            config.oreDetection.put("copper", new OreConfig(30, 300, false));
        }
        if (!config.oreDetection.containsKey("coal")) {
            config.oreDetection.put("coal", new OreConfig(40, 300, false));
        }

        // Runs on every load, so keys filled in here are written back to the file.
        saveConfig();
    }

    public static void saveConfig() {
        try {
            // Errors are logged and not rethrown, so callers cannot tell whether the write
            // succeeded.
            configFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(config, writer);
            }
            ModGuard.LOGGER.info("Saved ModGuard configuration");
        } catch (Exception e) {
            ModGuard.LOGGER.error("Failed to save config", e);
        }
    }

    public static ModGuardConfig getConfig() {
        return config;
    }

    public static List<String> getAllowedMods() {
        // The fallback is a new empty list, so anything added to it is not kept; otherwise the
        // live list is returned.
        return config != null ? config.allowedMods : new ArrayList<>();
    }

    public static OreConfig getOreConfig(String oreType) {
        if (config != null && config.oreDetection != null) {
            // Keys are lowercased, so "Diamond" finds "diamond". An unknown ore gets 10, 300,
            // false, which is disabled, so checkForXray ignores it.
            return config.oreDetection.getOrDefault(oreType.toLowerCase(), new OreConfig(10, 300, false));
        }
        return new OreConfig(10, 300, false);
    }

    public static Map<String, OreConfig> getAllOreConfigs() {
        // Returns the live map, so changes made through it alter the config without being saved.
        return config != null ? config.oreDetection : new HashMap<>();
    }

    public static void setOreSettings(String oreType, int threshold, int seconds, boolean enabled) {
        if (config != null) {
            // Replaces any existing entry whole, or adds a new key, then saves. If config is still
            // null, the call does nothing.
            config.oreDetection.put(oreType.toLowerCase(), new OreConfig(threshold, seconds, enabled));
            saveConfig();
        }
    }

    public static void setOreEnabled(String oreType, boolean enabled) {
        // Only changes an ore already in the map; an unknown name is ignored and nothing is saved.
        if (config != null && config.oreDetection.containsKey(oreType.toLowerCase())) {
            config.oreDetection.get(oreType.toLowerCase()).enabled = enabled;
            saveConfig();
        }
    }

    public static void reloadConfig() {
        // Replaces config with a new object, so maps or lists fetched earlier from getConfig or
        // getAllOreConfigs keep pointing at the old one.
        loadConfig();
    }

    public static int getXrayDiamondThreshold() {
        // Reads the diamond entry, so it returns 10 when that entry is missing.
        return getOreConfig("diamond").threshold;
    }

    public static int getXrayTimeWindowSeconds() {
        // Reads the diamond entry; other ores may have their own windows.
        return getOreConfig("diamond").timeWindowSeconds;
    }
}
