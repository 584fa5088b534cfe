/*
 * Breaks ore blocks as joined players and checks the detector. Once a player breaks the threshold
 * count of one enabled ore within its window, a violation is recorded, saved to
 * modguard_violations.json and logged. It is also shown only to players of level 2, after which
 * counting starts over. Deepslate and nether variants count toward their base ore. Detector and
 * tracker state is static and shared, so each test sets its own ores and starts with no records.
 */
package com.g2806.modguard.xray;

import static com.g2806.modguard.TestHost.GAME_DIR;
import static com.g2806.modguard.TestHost.join;
import static com.g2806.modguard.TestHost.log;
import static com.g2806.modguard.TestHost.runTasks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.modguard.TestHost.Player;
import com.g2806.modguard.config.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class XrayDetectorTest {

    @BeforeEach
    void noViolations() {
        // Tasks left over from earlier tests run first, so nothing they record lands after the
        // clear.
        runTasks();
        ViolationTracker.clearAll();
    }

    private static int violations(String player) {
        ViolationTracker.PlayerViolations pv = ViolationTracker.getPlayerViolations(player);
        // A player with no entry has zero violations.
        return pv == null ? 0 : pv.totalViolations;
    }

    @Test
    void thresholdRecordsTheViolationAndAlertsOnlyOps() throws IOException {
        ConfigManager.setOreSettings("diamond", 3, 60, true);
        Player miner = join("Miner");
        Player op = join("Watcher");
        op.entity().permissionLevel = 2;
        miner.send("break diamond_ore");
        miner.send("break deepslate_diamond_ore");
        // Two breaks, with deepslate_diamond_ore counted as diamond, stay under the threshold of
        // 3.
        assertEquals(0, violations("Miner"));

        String logged = log(() -> miner.send("break diamond_ore"));
        assertTrue(logged.contains("[X-RAY ALERT] Player Miner mined 3 Diamond in 60 seconds at (0, 64, 0)"));
        // The op's line holds the newline as the two characters backslash and n, keeping the
        // protocol line on one line.
        assertTrue(op.last().contains("Miner §fmined §b3 Diamond §fin §a60s§f!\\n§7Location: §f0, 64, 0"));
        assertTrue(op.last().contains("[👁 SPECTATE]  [📍 TP]"));
        // The miner was never raised to level 2 and gets no alert line.
        assertFalse(String.join("", miner.lines()).contains("X-RAY"));
        String saved = Files.readString(GAME_DIR.resolve("config/modguard_violations.json"));
        assertTrue(saved.contains("\"Miner\"") && saved.contains("\"count\": 3") && saved.contains("\"location\": \"0, 64, 0\""));
    }

    @Test
    void disabledOreAndOtherBlocksAreNotCounted() {
        ConfigManager.setOreSettings("gold", 2, 60, false);
        ConfigManager.setOreSettings("diamond", 1, 60, true);
        Player digger = join("Digger");
        // gold_ore and nether_gold_ore are skipped while gold is disabled, and stone is no ore.
        // After gold is enabled, the single deepslate_gold_ore break stays below the threshold of
        // 2.
        digger.send("break gold_ore");
        digger.send("break nether_gold_ore");
        digger.send("break stone");
        ConfigManager.setOreEnabled("gold", true);
        digger.send("break deepslate_gold_ore");
        assertEquals(0, violations("Digger"));
    }

    @Test
    void countingStartsAgainAfterAnAlert() {
        ConfigManager.setOreSettings("emerald", 2, 60, true);
        Player miner = join("Repeat");
        miner.send("break emerald_ore");
        miner.send("break emerald_ore");
        // The second break reaches the threshold of 2, and this third one starts a new count at 1.
        miner.send("break emerald_ore");
        assertEquals(1, violations("Repeat"));
        // The deepslate break makes the new count 2, so a second violation is recorded.
        miner.send("break deepslate_emerald_ore");
        assertEquals(2, violations("Repeat"));
    }

    @Test
    void negativeCoordinatesAreFloored() {
        ConfigManager.setOreSettings("iron", 1, 60, true);
        Player miner = join("Deep");
        // Coordinates are floored, not truncated: -0.5 gives -1, -3.2 gives -4 and -7.9 gives -8.
        miner.send("move -0.5 -3.2 -7.9");
        miner.send("break iron_ore");
        assertEquals("-1, -4, -8", ViolationTracker.getPlayerViolations("Deep").recentViolations.get(0).location);
    }

    @Test
    void windowLongerThanTheIntRangeStillCounts() {
        // In milliseconds, 3,000,000 seconds would be 3,000,000,000, above Integer.MAX_VALUE of
        // 2,147,483,647. Both breaks must still fall in one window.
        ConfigManager.setOreSettings("diamond", 2, 3_000_000, true);
        Player miner = join("Patient");
        miner.send("break diamond_ore");
        miner.send("break diamond_ore");
        assertEquals(1, violations("Patient"));
    }

    @Test
    void playerWhoLeavesLosesTheirWindows() {
        ConfigManager.setOreSettings("diamond", 2, 60, true);
        Player miner = join("Leaver");
        miner.send("break diamond_ore");
        // Disconnecting and running the queued tasks drops Leaver's window. The break before and
        // the break after rejoining then never add up to 2.
        miner.handler().onDisconnected();
        runTasks();
        join("Leaver").send("break diamond_ore");
        assertEquals(0, violations("Leaver"));
    }

    @Test
    void historyReloadsFromTheFileWithTheLastTenRecords() {
        for (int i = 1; i <= 12; i++) {
            // Counts 1 to 12 are saved under one player; init then re-reads the file from the
            // config folder.
            ViolationTracker.recordViolation("Hoarder", "Diamond", i, "0, 0, 0");
        }
        ViolationTracker.init(GAME_DIR.resolve("config").toFile());
        ViolationTracker.PlayerViolations pv = ViolationTracker.getPlayerViolations("Hoarder");
        assertEquals(12, pv.totalViolations);
        assertEquals(12, pv.violationsByOre.get("Diamond"));
        // The totals survive the reload but only the last ten records do, so the oldest record
        // kept has count 3.
        assertEquals(10, pv.recentViolations.size());
        assertEquals(3, pv.recentViolations.get(0).count);
    }

    @Test
    void brokenHistoryFileIsKeptWhenTheNextViolationIsSaved() throws IOException {
        Path config = GAME_DIR.resolve("config");
        // A truncated object that init cannot parse; log swallows what init prints about it.
        String broken = "{\"Steve\": {\"totalViolations\": 5, \"recentViolations\": [";
        Files.writeString(config.resolve("modguard_violations.json"), broken);
        log(() -> ViolationTracker.init(config.toFile()));
        ViolationTracker.recordViolation("Bob", "Diamond", 3, "0, 64, 0");
        boolean kept = false;
        // One matching .bak in the folder is enough.
        for (File f : config.toFile().listFiles((dir, name) -> name.endsWith(".bak"))) {
            kept |= Files.readString(f.toPath()).equals(broken);
        }
        assertTrue(kept);
    }
}
