// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a decoded image held in memory.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** Decodes a PNG; anything that is not a readable image throws. */
    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("Not an image");
        }
        return new NativeImage(image);
    }

    public BufferedImage image() {
        if (this.image == null) {
            throw new IllegalStateException("Image is closed");
        }
        return this.image;
    }

    @Override
    public void close() {
        this.image = null;
    }
}
