// Stand-in for Fabric Loader's class of this name: what the launcher found, for the mods to ask.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> modIds;

    /** Made by the launcher once it has read the mods; from then on it is the instance. */
    public FabricLoader(Path gameDir, Set<String> modIds) {
        this.gameDir = gameDir;
        this.modIds = Set.copyOf(modIds);
        instance = this;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    /** True for the ids of the loaded mods' fabric.mod.json. */
    public boolean isModLoaded(String id) {
        return this.modIds.contains(id);
    }

    /**
     * Unlike Fabric Loader, never creates the folder.
     */
    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }
}
