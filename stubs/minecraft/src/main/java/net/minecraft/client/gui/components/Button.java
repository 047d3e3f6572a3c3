// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a click calls its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;
    protected final Font font;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress, Font font) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.font = font;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.onPress.onPress(this);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Two flat colours stand in for Minecraft's button sprites, and only hover picks between
        // them, not focus or an inactive state.
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, isMouseOver(mouseX, mouseY) ? 0xFF8080A0 : 0xFF6F6F6F);
        graphics.drawCenteredString(this.font, this.message, this.x + this.width / 2, this.y + (this.height - 8) / 2, 0xFFFFFFFF);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
