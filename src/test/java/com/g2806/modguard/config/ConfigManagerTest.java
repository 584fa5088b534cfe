/*
 * Rewrites the shared config file and reloads it. A partial file keeps its own values, gains the
 * missing ores and allowed mods, and is saved back. An empty or unparsable file stays untouched
 * while the defaults take effect.
 */
package com.g2806.modguard.config;

import static com.g2806.modguard.TestHost.GAME_DIR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {
    private static final Path CONFIG_FILE = GAME_DIR.resolve("config/modguard_config.json");

    @Test
    void missingOreKeysAreAddedAndSaved() throws IOException {
        // Only diamond is given. After the reload, coal, ancient_debris and modguard must appear
        // in the saved file, and diamond's 4 and 50 must survive.
        Files.writeString(CONFIG_FILE, "{\"oreDetection\":{\"diamond\":{\"threshold\":4,\"timeWindowSeconds\":50,\"enabled\":true}}}");
        ConfigManager.reloadConfig();
        String saved = Files.readString(CONFIG_FILE);
        assertTrue(saved.contains("\"coal\"") && saved.contains("\"ancient_debris\"") && saved.contains("\"modguard\""));
        assertEquals(4, ConfigManager.getXrayDiamondThreshold());
        assertEquals(50, ConfigManager.getXrayTimeWindowSeconds());
    }

    @Test
    void emptyOrBrokenFileIsLeftAloneAndDefaultsAreUsed() throws IOException {
        for (String content : new String[] {"", "{\"oreDetection\": ["}) {
            Files.writeString(CONFIG_FILE, content);
            // Both the empty string and the truncated JSON leave the file byte for byte as
            // written, and diamond falls back to its default threshold of 10.
            ConfigManager.reloadConfig();
            assertEquals(content, Files.readString(CONFIG_FILE));
            assertEquals(10, ConfigManager.getXrayDiamondThreshold());
        }
    }
}
