/*
 * Runs /modguard subcommands on the shared server, mostly as a level-4 console whose feedback
 * lands in output. Each test checks both the text and the files in the game dir's config folder.
 * ConfigManager and ViolationTracker are static and shared with other test classes, so each test
 * first sets the ores or clears the records it reads. Joined players get the command only after a
 * test raises their level to 2.
 */
package com.g2806.modguard.command;

import static com.g2806.modguard.TestHost.GAME_DIR;
import static com.g2806.modguard.TestHost.SERVER;
import static com.g2806.modguard.TestHost.join;
import static com.g2806.modguard.TestHost.log;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.modguard.TestHost;
import com.g2806.modguard.TestHost.Player;
import com.g2806.modguard.config.ConfigManager;
import com.g2806.modguard.xray.ViolationTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class ModGuardCommandTest {
    /**
     * These are the files written by the server start; tests read them back to prove that a value
     * was saved and not only held in memory.
     */
    private static final Path CONFIG_FILE = GAME_DIR.resolve("config/modguard_config.json");
    private static final Path VIOLATIONS_FILE = GAME_DIR.resolve("config/modguard_violations.json");
    /**
     * Filled by the console source below; run clears it before each command.
     */
    private final List<String> output = new ArrayList<>();
    private final class_2168 console = TestHost.console(output);

    /**
     * Runs line on the console and returns what the console was told.
     */
    private String run(String line) {
        // The field lives across all runs within one test, so clearing first keeps only this
        // command's feedback in the result.
        output.clear();
        SERVER.runCommand(console, line);
        return String.join("\n", output);
    }

    /**
     * Reads the ore's section straight from disk, unlike ConfigManager.getOreConfig, so it shows
     * what was saved.
     */
    private static JsonObject savedOre(String ore) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG_FILE)).getAsJsonObject()
                .getAsJsonObject("oreDetection").getAsJsonObject(ore);
    }

    @Test
    void playersBelowLevelTwoDoNotHaveTheCommand() {
        Player guest = join("Guest");
        guest.send("command modguard reload");
        // Without level 2 the line gets the dispatcher's unknown-command error, and completing mod
        // does not offer modguard.
        assertTrue(guest.last().contains("Unknown or incomplete command"));
        guest.send("complete mod");
        assertFalse(guest.last().contains("modguard"));
    }

    @Test
    void spectate() {
        // From the console the subcommand refuses, because it needs a player as its source.
        assertTrue(run("modguard spectate Target").contains("This command can only be used by players"));
        Player admin = join("Admin");
        // Raising the level after the join is enough, because the requirement is checked on each
        // command line.
        admin.entity().permissionLevel = 2;
        admin.send("command modguard spectate Nobody");
        assertTrue(admin.last().contains("Player not found: Nobody"));

        Player target = join("Target");
        target.send("move 10.5 70 -3.25");
        // Yaw and pitch are set on the entity so the test can check that the view angles are
        // copied along with the position.
        target.entity().yaw = 90;
        target.entity().pitch = 15;
        admin.send("command modguard spectate Target");
        class_3222 spectator = admin.entity();
        // The spectator gets game mode field_9219, the target's exact position and angles, and the
        // target's entity as camera.
        assertEquals(class_1934.field_9219, spectator.gameMode);
        assertEquals(List.of(10.5, 70.0, -3.25, 90f, 15f),
                List.of(spectator.x, spectator.y, spectator.z, spectator.yaw, spectator.pitch));
        assertSame(target.entity(), spectator.camera);
        assertTrue(admin.last().contains("Now spectating Target"));
    }

    @Test
    void reloadReadsTheEditedFile() throws IOException {
        // Only coal is in the edited file; reload must pick up its threshold of 7 from disk.
        Files.writeString(CONFIG_FILE, "{\"oreDetection\":{\"coal\":{\"threshold\":7,\"timeWindowSeconds\":20,\"enabled\":true}}}");
        assertTrue(run("modguard reload").contains("Config reloaded successfully!"));
        assertEquals(7, ConfigManager.getOreConfig("coal").threshold);
        assertTrue(ConfigManager.getOreConfig("coal").enabled);
    }

    @Test
    void listmodsLogsEveryModOnTheConsole() {
        // The console only gets a pointer to the log. The list itself goes to the loggers, which
        // log captures from System.err.
        String logged = log(() -> assertTrue(run("modguard listmods").contains("Check server console for mod list")));
        assertTrue(logged.contains("- minecraft (Minecraft)") && logged.contains("- modguard (ModGuard)"));
    }

    @Test
    void xraylistShowsEachOreUnderItsSectionWithItsWindow() {
        // The windows are chosen to exercise each unit. 45 stays 45s, 120 becomes 2m, 3600 becomes
        // 1h, 5400 becomes 90m rather than 1h, and 90 stays 90s. So a larger unit is used only
        // when the smaller one divides evenly.
        ConfigManager.setOreSettings("diamond", 10, 45, true);
        ConfigManager.setOreSettings("emerald", 15, 120, true);
        ConfigManager.setOreSettings("gold", 20, 3600, false);
        ConfigManager.setOreSettings("iron", 30, 5400, false);
        ConfigManager.setOreSettings("lapis", 20, 90, false);
        String list = run("modguard xraylist");
        // Enabled ores are listed before the DISABLED: heading and disabled ones after it, each
        // under a display name, so lapis shows as Lapis Lazuli.
        int disabled = list.indexOf("DISABLED:");
        assertTrue(list.indexOf("Diamond §7→ §b10 §7blocks in §e45s") < disabled);
        assertTrue(list.indexOf("Emerald §7→ §b15 §7blocks in §e2m") < disabled);
        assertTrue(list.indexOf("Gold §7→ §b20 §7blocks in §e1h") > disabled);
        assertTrue(list.indexOf("Iron §7→ §b30 §7blocks in §e90m") > disabled);
        assertTrue(list.indexOf("Lapis Lazuli §7→ §b20 §7blocks in §e90s") > disabled);
    }

    @Test
    void xrayvaluesSavesTheValuesAndKeepsTheFlag() throws IOException {
        ConfigManager.setOreSettings("redstone", 25, 300, false);
        // REDSTONE is accepted for the lowercase key. The threshold and window change while the
        // disabled flag set above is kept, on disk as well.
        assertTrue(run("modguard xrayvalues REDSTONE 5 30").contains("Status: §c[DISABLED]"));
        JsonObject redstone = savedOre("redstone");
        assertEquals(5, redstone.get("threshold").getAsInt());
        assertEquals(30, redstone.get("timeWindowSeconds").getAsInt());
        assertFalse(redstone.get("enabled").getAsBoolean());

        // The argument bounds are a threshold of 1 to 100 and a window of at least 10. Each
        // rejected line leaves the threshold at the 5 saved before.
        assertTrue(run("modguard xrayvalues redstone 0 30").contains("Integer must not be less than 1, found 0"));
        assertTrue(run("modguard xrayvalues redstone 101 30").contains("Integer must not be more than 100, found 101"));
        assertTrue(run("modguard xrayvalues redstone 8 5").contains("Integer must not be less than 10, found 5"));
        assertEquals(5, ConfigManager.getOreConfig("redstone").threshold);
    }

    @Test
    void xrayEnableAndDisableSaveTheFlag() throws IOException {
        // enable writes true to the file and disable writes false; savedOre reads the file each
        // time.
        assertTrue(run("modguard xray copper enable").contains("Copper §adetection §aenabled"));
        assertTrue(savedOre("copper").get("enabled").getAsBoolean());
        run("modguard xray copper disable");
        assertFalse(savedOre("copper").get("enabled").getAsBoolean());
    }

    @Test
    void xraylogListsTheTopTenPlayers() {
        // Records are static and shared, so clearing them is the only way to reach the empty
        // message, whatever earlier tests recorded.
        ViolationTracker.clearAll();
        assertTrue(run("modguard xraylog").contains("No violations recorded yet!"));
        // Player n gets n violations for n from 1 to 11. The top ten by count are P11 down to P2,
        // so P1 is left out.
        for (int player = 1; player <= 11; player++) {
            for (int i = 0; i < player; i++) {
                ViolationTracker.recordViolation("P" + player, "Diamond", 10, "0, 0, 0");
            }
        }
        String log = run("modguard xraylog");
        assertTrue(log.indexOf("P11 §c[11 violations]") < log.indexOf("P10 §c[10 violations]"));
        // Each player line is followed by one line per ore, here 2 diamond violations for P2.
        assertTrue(log.contains("P2 §c[2 violations]\n  §8└ Diamond: §72x"));
        assertFalse(log.contains("P1 §c"));
        assertTrue(log.contains("[View Details§8] §8[Clear§8]"));
    }

    @Test
    void xraylogOfAPlayerListsNewestFirstWithTheirAge() {
        // Only Old is cleared; records that other players keep from earlier tests do not affect
        // this player's view.
        ViolationTracker.clearPlayer("Old");
        long[] ages = {90000, 7200, 90, 0};
        for (long age : ages) {
            // The age is put into the location so each output line can be found. The ages read as
            // seconds: 90 shows as 1m, 7200 as 2h and 90000 (25 hours) as 1d, each rounded down to
            // its largest whole unit.
            ViolationTracker.recordViolation("Old", "Emerald", 15, "1, 2, " + age);
            List<ViolationTracker.ViolationRecord> records = ViolationTracker.getPlayerViolations("Old").recentViolations;
            // Pulling back the timestamp of the record just added makes that record age seconds
            // old.
            records.get(records.size() - 1).timestamp -= age;
        }
        String log = run("modguard xraylog Old");
        assertTrue(log.contains("Total Violations: §c4"));
        // Newest first, so the 0-second record is number 1 and the day-old one is number 4.
        assertTrue(log.indexOf("1. §7Emerald §8[§c15x§8] §7at 1, 2, 0 §8(0s ago)") < log.indexOf("at 1, 2, 90 §8(1m ago)"));
        assertTrue(log.indexOf("(1m ago)") < log.indexOf("at 1, 2, 7200 §8(2h ago)"));
        assertTrue(log.indexOf("(2h ago)") < log.indexOf("4. §7Emerald §8[§c15x§8] §7at 1, 2, 90000 §8(1d ago)"));
        // A player with no records gets its own message instead of an empty list.
        assertTrue(run("modguard xraylog Clean").contains("No violations found for player: Clean"));
    }

    @Test
    void clearDropsThePlayerOrAllAndSaves() throws IOException {
        ViolationTracker.recordViolation("Red", "Gold", 20, "0, 0, 0");
        ViolationTracker.recordViolation("Blue", "Gold", 20, "0, 0, 0");
        assertTrue(run("modguard clear Red").contains("Cleared violations for player: Red"));
        // clear Red rewrites the file without Red but still with Blue; clear all leaves an empty
        // JSON object.
        assertFalse(Files.readString(VIOLATIONS_FILE).contains("\"Red\""));
        assertTrue(Files.readString(VIOLATIONS_FILE).contains("\"Blue\""));
        assertTrue(run("modguard clear all").contains("Cleared all violation records!"));
        assertEquals("{}", Files.readString(VIOLATIONS_FILE));
    }

    @Test
    void oreArgumentSuggestsMatchingOres() {
        // DI in upper case still gives diamond, so the matching ignores case.
        assertEquals(List.of("diamond"), SERVER.dispatcher.getCompletionSuggestions("modguard xray DI", console));
        // With nothing typed, every ore is suggested in this fixed order, which is not
        // alphabetical.
        assertEquals(List.of("diamond", "ancient_debris", "emerald", "gold", "iron", "lapis", "redstone", "copper", "coal"),
                SERVER.dispatcher.getCompletionSuggestions("modguard xrayvalues ", console));
    }
}
