// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a screen and its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen: drops the old widgets and builds the screen anew. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.children.clear();
        this.focused = null;
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    protected void setFocused(AbstractWidget widget) {
        this.focused = widget;
    }

    public List<AbstractWidget> children() {
        return this.children;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF202020);
        for (AbstractWidget widget : this.children) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The topmost widget under the mouse gets the focus and the click. */
    public void mouseClicked(double mouseX, double mouseY) {
        // The list is walked from its end, so the last widget added wins; Minecraft asks children
        // in the order they were added and stops at the first that takes the click.
        for (int i = this.children.size() - 1; i >= 0; i--) {
            AbstractWidget widget = this.children.get(i);
            if (widget.isMouseOver(mouseX, mouseY)) {
                this.focused = widget;
                widget.onClick(mouseX, mouseY);
                return;
            }
        }
    }

    public void mouseDragged(double mouseX, double mouseY) {
        if (this.focused != null) {
            this.focused.onDrag(mouseX, mouseY);
        }
    }

    public boolean charTyped(char character) {
        return this.focused != null && this.focused.charTyped(character);
    }
}
