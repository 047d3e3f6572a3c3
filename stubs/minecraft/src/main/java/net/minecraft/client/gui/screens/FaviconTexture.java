// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a server's icon as a texture.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;
import java.util.Locale;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public final class FaviconTexture implements AutoCloseable {
    private final TextureManager textureManager;
    private final Identifier textureLocation;

    private FaviconTexture(TextureManager textureManager, Identifier textureLocation) {
        this.textureManager = textureManager;
        this.textureLocation = textureLocation;
    }

    public static FaviconTexture forServer(TextureManager textureManager, String address) {
        String name = Integer.toHexString(address.toLowerCase(Locale.ROOT).hashCode());
        return new FaviconTexture(textureManager, Identifier.withDefaultNamespace("servers/" + name + "/icon"));
    }

    /** Copies the image, so the caller may close it afterwards. */
    public void upload(NativeImage image) {
        // Any size is taken here, while Minecraft's upload rejects an image that is not 64 by 64.
        BufferedImage source = image.image();
        BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(source, 0, 0, null);
        this.textureManager.register(this.textureLocation, copy);
    }

    public Identifier textureLocation() {
        return this.textureLocation;
    }

    @Override
    public void close() {
        this.textureManager.release(this.textureLocation);
    }
}
