/*
 * Keeps a persistent record of x-ray alerts per player name: a running total, a count per ore and
 * the last ten alerts with their location and time. The record lives in a ConcurrentHashMap that
 * init fills from modguard_violations.json. recordViolation, clearPlayer and clearAll each rewrite
 * the whole file after changing the map. A file that fails to parse is renamed aside with a
 * timestamped .bak suffix, and tracking starts empty.
 */
package com.g2806.modguard.xray;

import com.g2806.modguard.ModGuard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViolationTracker {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File violationsFile;
    /**
     * Keyed by player name, not UUID, so a renamed player starts a new entry. loadViolations
     * replaces the whole map.
     */
    private static Map<String, PlayerViolations> violations = new ConcurrentHashMap<>();

    public static class ViolationRecord {
        public String oreType;
        public int count;
        public String location;
        /**
         * Epoch seconds, taken when the record is built.
         */
        public long timestamp;

        public ViolationRecord(String oreType, int count, String location) {
            this.oreType = oreType;
            this.count = count;
            this.location = location;
            this.timestamp = Instant.now().getEpochSecond();
        }
    }

    public static class PlayerViolations {
        public String playerName;
        public int totalViolations = 0;
        /**
         * Counts alerts per ore, not blocks: each alert adds 1 whatever its count.
         */
        public Map<String, Integer> violationsByOre = new HashMap<>();
        public List<ViolationRecord> recentViolations = new ArrayList<>(); // Last 10 violations

        /**
         * Used by Gson when it reads records back from the file.
         */
        public PlayerViolations() {}

        public PlayerViolations(String playerName) {
            this.playerName = playerName;
        }

        public void addViolation(String oreType, int count, String location) {
            totalViolations++;
            violationsByOre.put(oreType, violationsByOre.getOrDefault(oreType, 0) + 1);

            // Keep only recent 10 violations
            if (recentViolations.size() >= 10) {
                // Drops the oldest entry, so an eleventh alert removes the first and the list
                // stays at ten.
                recentViolations.remove(0);
            }
            recentViolations.add(new ViolationRecord(oreType, count, location));
        }
    }

    public static void init(File configDir) {
        violationsFile = new File(configDir, "modguard_violations.json");
        loadViolations();
    }

    private static void loadViolations() {
        if (violationsFile.exists()) {
            try (FileReader reader = new FileReader(violationsFile)) {
                Type type = new TypeToken<Map<String, PlayerViolations>>(){}.getType();
                Map<String, PlayerViolations> loaded = GSON.fromJson(reader, type);
                if (loaded != null) {
                    // Copied into a ConcurrentHashMap because Gson builds its own map type. An
                    // empty file yields null, which leaves the current map in place.
                    violations = new ConcurrentHashMap<>(loaded);
                }
                ModGuard.LOGGER.info("Loaded {} player violation records", violations.size());
            } catch (Exception e) {
                // Moved aside so the next save does not overwrite the history it holds.
                File kept = new File(violationsFile.getPath() + "." + Instant.now().getEpochSecond() + ".bak");
                // The epoch-second suffix keeps backups from separate failed loads apart.
                violationsFile.renameTo(kept);
                ModGuard.LOGGER.error("Failed to load violations, kept the file as {}", kept.getName(), e);
            }
        }
    }

    private static void saveViolations() {
        try {
            violationsFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(violationsFile)) {
                GSON.toJson(violations, writer);
            }
        } catch (Exception e) {
            ModGuard.LOGGER.error("Failed to save violations", e);
        }
    }

    public static void recordViolation(String playerName, String oreType, int count, String location) {
        // Creates the entry with the name on first use. The next line also sets the name on
        // entries loaded from JSON that lack it.
        PlayerViolations pv = violations.computeIfAbsent(playerName, PlayerViolations::new);
        pv.playerName = playerName;
        pv.addViolation(oreType, count, location);
        // Every alert rewrites the whole file.
        saveViolations();

        ModGuard.LOGGER.info("Recorded violation for {}: {} {} ore at {}",
                playerName, count, oreType, location);
    }

    public static Map<String, PlayerViolations> getAllViolations() {
        // A shallow copy: the map is new, but the PlayerViolations objects are the live ones.
        return new HashMap<>(violations);
    }

    public static PlayerViolations getPlayerViolations(String playerName) {
        // Returns null for a name with no record.
        return violations.get(playerName);
    }

    public static void clearPlayer(String playerName) {
        violations.remove(playerName);
        saveViolations();
    }

    public static void clearAll() {
        violations.clear();
        saveViolations();
    }
}
