// Stand-in for the Minecraft 26.1 class of this name (Mojang names): the uploaded textures by name.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class TextureManager {
    private final Map<Identifier, BufferedImage> textures = new HashMap<>();

    public void register(Identifier location, BufferedImage image) {
        this.textures.put(location, image);
    }

    public void release(Identifier location) {
        this.textures.remove(location);
    }

    /**
     * Unknown names give null here, whereas the game loads the texture.
     */
    public BufferedImage getTexture(Identifier location) {
        return this.textures.get(location);
    }
}
