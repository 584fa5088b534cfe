// Stand-in for Fabric Loader's FabricLoader: finds the mods of a game dir and starts the
// entrypoints of a side.
package net.fabricmc.loader.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public class FabricLoader {
    private static final Gson GSON = new Gson();
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final ClassLoader classLoader;

    /**
     * Knows its own mods, then every fabric.mod.json on the class path and in gameDir/mods/*.jar;
     * the first mod of an id wins.
     */
    private FabricLoader(Path gameDir) throws IOException {
        this.gameDir = gameDir;
        add(new ModMetadata("java", System.getProperty("java.vm.name")));
        add(new ModMetadata("minecraft", "Minecraft"));
        add(new ModMetadata("fabricloader", "Fabric Loader"));

        List<URL> jars = new ArrayList<>();
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(modsDir, "*.jar")) {
                for (Path jar : files) {
                    jars.add(jar.toUri().toURL());
                }
            }
        }
        classLoader = new URLClassLoader(jars.toArray(new URL[0]), FabricLoader.class.getClassLoader());
        for (URL modJson : Collections.list(classLoader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
                add(GSON.fromJson(reader, ModMetadata.class));
            }
        }
    }

    private void add(ModMetadata metadata) {
        mods.putIfAbsent(metadata.getId(), new ModContainer(metadata));
    }

    /**
     * Loads the mods of gameDir; this loader is then the instance.
     */
    public static FabricLoader load(Path gameDir) throws IOException {
        instance = new FabricLoader(gameDir);
        return instance;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Collection<ModContainer> getAllMods() {
        return mods.values();
    }

    /**
     * Creates each class named by the mods' entrypoints of side ("server" or "client") and starts
     * it.
     */
    public void runEntrypoints(String side) throws ReflectiveOperationException {
        // Only this side's entrypoints run; Fabric Loader runs every "main" entrypoint before the
        // client or server ones.
        for (ModContainer mod : mods.values()) {
            for (String className : mod.getMetadata().getEntrypoints(side)) {
                Object entrypoint = Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
                if (side.equals("server")) {
                    ((DedicatedServerModInitializer) entrypoint).onInitializeServer();
                } else {
                    ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
    }
}
