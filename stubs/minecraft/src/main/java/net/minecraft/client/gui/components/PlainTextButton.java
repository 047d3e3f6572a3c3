// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a button drawn as its text alone.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class PlainTextButton extends Button {
    public PlainTextButton(int x, int y, int width, int height, Component message, OnPress onPress, Font font) {
        super(x, y, width, height, message, onPress, font);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int color = isMouseOver(mouseX, mouseY) ? 0xFFFFFF55 : 0xFFFFFFFF;
        graphics.drawString(this.font, this.font.plainSubstrByWidth(this.message.getString(), this.width), this.x, this.y + (this.height - 8) / 2, color);
    }
}
