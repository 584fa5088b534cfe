/*
 * Runs the client entrypoint against a temporary game dir whose mods folder holds one extra jar,
 * then logs in and answers an empty mod_list request. The reply is decoded as an int count
 * followed by that many strings. Those strings must be the loader's mods in order, ending with the
 * jar's id.
 */
package com.g2806.modguard.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModGuardClientTest {

    @Test
    void clientStartAnswersTheRequestWithItsLoadersMods(@TempDir Path gameDir) throws Exception {
        // A client whose mods/ holds one more mod, a jar with only its fabric.mod.json
        Files.createDirectories(gameDir.resolve("mods"));
        // The jar holds nothing but a fabric.mod.json with an id. That is enough for the loader to
        // list it as xray.
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("mods/xray.jar")))) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"id\":\"xray\"}".getBytes(StandardCharsets.UTF_8));
        }
        FabricLoader.load(gameDir).runEntrypoints("client");
        class_310 client = new class_310();
        List<String> sent = new ArrayList<>();
        class_634 connection = new class_634(client, sent::add, text -> {});
        connection.login("Alice");
        // The login line announces the modguard:mod_list channel, which is what lets the server
        // send this client a request.
        assertEquals("login Alice modguard:mod_list", sent.get(0));

        connection.handle("packet modguard:mod_list ");
        while (client.runTask(0)) {
            // the answer is sent from the client's thread
        }
        String[] packet = sent.get(1).split(" ");
        assertEquals("modguard:mod_list", packet[1]);
        class_2540 buf = class_2540.fromBase64(packet[2]);
        List<String> mods = new ArrayList<>();
        // The count comes first and bounds how many strings are read, as in TestHost.modList.
        for (int i = buf.readInt(); i > 0; i--) {
            mods.add(buf.method_19772());
        }
        // The mods come in the loader's order, with the extra jar's xray last.
        assertEquals(List.of("java", "minecraft", "fabricloader", "modguard", "xray"), mods);
    }
}
