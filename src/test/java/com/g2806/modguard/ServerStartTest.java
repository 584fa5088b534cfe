/*
 * Checks what the single shared server start leaves behind. The config file that TestHost read
 * right after the start must hold the default diamond settings, gold turned off, and modguard in
 * the allowed mods. The dispatcher must also offer modguard for an empty console line. Other tests
 * rewrite the file later, so the copy taken at start is parsed here instead of the file itself.
 */
package com.g2806.modguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ServerStartTest {

    @Test
    void startWritesTheDefaultConfigAndRegistersModguard() {
        JsonObject config = JsonParser.parseString(TestHost.CONFIG_AT_START).getAsJsonObject();
        JsonObject ores = config.getAsJsonObject("oreDetection");
        JsonObject diamond = ores.getAsJsonObject("diamond");
        assertEquals(10, diamond.get("threshold").getAsInt());
        assertEquals(300, diamond.get("timeWindowSeconds").getAsInt());
        assertTrue(diamond.get("enabled").getAsBoolean());
        assertFalse(ores.getAsJsonObject("gold").get("enabled").getAsBoolean());
        assertTrue(config.getAsJsonArray("allowedMods").contains(new JsonPrimitive("modguard")));

        // An empty input has no space, so the dispatcher completes from its root node, where
        // top-level literals such as modguard are found.
        assertTrue(TestHost.SERVER.dispatcher.getCompletionSuggestions("", TestHost.console(new ArrayList<>()))
                .contains("modguard"));
    }
}
