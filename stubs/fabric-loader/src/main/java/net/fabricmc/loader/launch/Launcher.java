// Stand-in for Fabric Loader's launcher: finds the mods in <game dir>/mods, registers their mixin
// configs with the Mixin library, loads game and mod classes through Mixin's transformer, calls the
// client entrypoints and starts the game.
package net.fabricmc.loader.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    static GameClassLoader gameLoader;

    private Launcher() {
    }

    /** Arguments: the game's jar, then the game's own arguments, among them --gameDir DIR. */
    public static void main(String[] args) throws Exception {
        String[] gameArgs = List.of(args).subList(1, args.length).toArray(String[]::new);
        int dirIndex = List.of(gameArgs).indexOf("--gameDir");
        Path gameDir = Path.of(dirIndex >= 0 ? gameArgs[dirIndex + 1] : ".");
        ClassLoader loader = launch(List.of(Path.of(args[0])), gameDir);
        // Named only through the game's loader, so that the game's classes pass through Mixin.
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) gameArgs);
    }

    /** Everything before the game's main; returns the loader of game and mod classes. Once a JVM. */
    public static ClassLoader launch(List<Path> gameClassPath, Path gameDir) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (Path path : gameClassPath) {
            urls.add(path.toUri().toURL());
        }
        List<JsonObject> mods = new ArrayList<>();
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(path -> path.toString().endsWith(".jar")).sorted().toList()) {
                    try (JarFile file = new JarFile(jar.toFile())) {
                        if (file.getEntry("fabric.mod.json") == null) {
                            continue;
                        }
                        try (Reader reader = new InputStreamReader(file.getInputStream(file.getEntry("fabric.mod.json")), StandardCharsets.UTF_8)) {
                            mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                        }
                    }
                    urls.add(jar.toUri().toURL());
                }
            }
        }
        // Dependencies and versions in fabric.mod.json are not checked here, unlike in Fabric
        // Loader.
        Set<String> ids = new LinkedHashSet<>();
        mods.forEach(mod -> ids.add(mod.get("id").getAsString()));
        LOGGER.info("Loading {} mods: {}", ids.size(), ids);
        new FabricLoader(gameDir, ids);

        gameLoader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(gameLoader);
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : mods) {
            // Each mixins entry must be a plain config name here; Fabric Loader also accepts an
            // object with a config and an environment, which getAsString rejects.
            for (JsonElement config : array(mod, "mixins")) {
                Mixins.addConfiguration(config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            // Only client entrypoints run, each a class name built by its no-argument constructor;
            // Fabric Loader runs main entrypoints first and also accepts field and method
            // references.
            for (JsonElement entrypoint : array(entrypoints, "client")) {
                LOGGER.info("Calling client entrypoint {} of {}", entrypoint.getAsString(), mod.get("id").getAsString());
                Class<?> type = gameLoader.loadClass(entrypoint.getAsString());
                ((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
            }
        }
        return gameLoader;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}
