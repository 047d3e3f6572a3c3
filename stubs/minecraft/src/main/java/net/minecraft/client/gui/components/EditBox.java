// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** Backspace deletes the last character; other printable characters are appended. */
    @Override
    public boolean charTyped(char character) {
        if (character == '\b') {
            this.value = this.value.isEmpty() ? "" : this.value.substring(0, this.value.length() - 1);
        } else if (character >= ' ' && character != 127) {
            // There is no length cap or cursor here, so each character goes on the end, while
            // Minecraft's EditBox inserts at the cursor and stops at 32 characters by default.
            this.value += character;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.x - 1, this.y - 1, this.x + this.width + 1, this.y + this.height + 1, 0xFFA0A0A0);
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF000000);
        String shown = this.value;
        while (this.font.width(shown) > this.width - 8) {
            shown = shown.substring(1);
        }
        graphics.drawString(this.font, shown + "_", this.x + 4, this.y + (this.height - 8) / 2, 0xFFE0E0E0);
    }
}
