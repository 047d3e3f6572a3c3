// Stand-in for the Minecraft 26.1 class of this name (Mojang names): draws straight into the frame
// image at the GUI scale instead of collecting render state for the GPU.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final TextureManager textureManager;

    public GuiGraphicsExtractor(BufferedImage frame, int guiScale, TextureManager textureManager) {
        this.graphics = frame.createGraphics();
        this.graphics.scale(guiScale, guiScale);
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.textureManager = textureManager;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        this.graphics.setColor(new Color(argb, true));
        this.graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void drawString(Font font, String text, int x, int y, int argb) {
        this.graphics.setFont(font.awtFont);
        this.graphics.setColor(new Color(argb, true));
        this.graphics.drawString(text, x, y + font.lineHeight - 2);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int argb) {
        drawString(font, text.getString(), centerX - font.width(text) / 2, y, argb);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a texture of the given size into (x, y, width, height). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        BufferedImage image = this.textureManager.getTexture(texture);
        if (image == null) {
            return;
        }
        double sx = (double) image.getWidth() / textureWidth;
        double sy = (double) image.getHeight() / textureHeight;
        this.graphics.drawImage(image, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy),
                (int) ((u + regionWidth) * sx), (int) ((v + regionHeight) * sy), null);
    }

    public void close() {
        this.graphics.dispose();
    }
}
