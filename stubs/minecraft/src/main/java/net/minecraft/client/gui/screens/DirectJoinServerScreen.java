// Stand-in for the Minecraft 26.1 class of this name (Mojang names): the Direct Connect screen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class DirectJoinServerScreen extends Screen {
    private final Screen lastScreen;
    private final BooleanConsumer callback;
    private final ServerData serverData;
    private EditBox ipEdit;

    public DirectJoinServerScreen(Screen lastScreen, BooleanConsumer callback, ServerData serverData) {
        super(Component.literal("Direct Connection"));
        this.lastScreen = lastScreen;
        this.callback = callback;
        this.serverData = serverData;
    }

    @Override
    protected void init() {
        this.ipEdit = new EditBox(this.font, this.width / 2 - 100, 116, 200, 20, Component.literal("Server Address"));
        this.addRenderableWidget(this.ipEdit);
        this.setFocused(this.ipEdit);
        this.addRenderableWidget(new Button(this.width / 2 - 100, this.height / 4 + 96 + 12, 200, 20,
                Component.literal("Join Server"), button -> this.onSelect(), this.font));
        this.addRenderableWidget(new Button(this.width / 2 - 100, this.height / 4 + 120 + 12, 200, 20,
                Component.literal("Cancel"), button -> this.callback.accept(false), this.font));
    }

    /** Enter joins, like the Join button. */
    @Override
    public boolean charTyped(char character) {
        if (character == '\n' || character == '\r') {
            this.onSelect();
            return true;
        }
        return super.charTyped(character);
    }

    private void onSelect() {
        // Any text, empty included, is joined, whereas Minecraft lets Join and Enter through only
        // for a valid address.
        this.serverData.ip = this.ipEdit.getValue();
        this.callback.accept(true);
    }

    @Override
    public void removed() {
        // Minecraft saves the typed address to its options here; this stub keeps nothing, so the
        // box starts empty each time.
        super.removed();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        graphics.drawString(this.font, "Server Address", this.width / 2 - 100, 104, 0xFFA0A0A0);
    }
}
