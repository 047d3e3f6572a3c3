// Stand-in for the Minecraft 26.1 class of this name (Mojang names): the GUI font, measured in GUI pixels.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;

public final class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(this.awtFont);

    /**
     * AWT metrics here, not the game's glyph widths.
     */
    public int width(String text) {
        return this.metrics.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that is no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = text.length();
        while (end > 0 && width(text.substring(0, end)) > maxWidth) {
            end--;
        }
        return text.substring(0, end);
    }
}
