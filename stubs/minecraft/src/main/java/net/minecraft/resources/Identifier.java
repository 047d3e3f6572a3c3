// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a namespaced resource name.
package net.minecraft.resources;

/**
 * Nothing is checked here, whereas the game rejects invalid namespace or path characters.
 */
public record Identifier(String namespace, String path) {
    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }
}
