// Stand-in for Cloth Config's settings screen: the title, each category with its sliders (label,
// value and a Reset button each), and Cancel and Save, which both return to the parent screen.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.Screen;

public final class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void init() {
        // Entries sit in one fixed column with no scrolling or tabs, unlike Cloth Config's screen,
        // which puts them in a scrolling list.
        int y = 22;
        for (ConfigCategory category : this.categories) {
            y += 14;
            for (IntegerSliderEntry entry : category.getEntries()) {
                entry.setPosition(this.width - 230, y);
                this.addRenderableWidget(entry);
                this.addRenderableWidget(new Button(this.width - 74, y, 50, 18, Component.literal("Reset"), button -> entry.resetToDefault(), this.font));
                y += 22;
            }
        }
        this.addRenderableWidget(new Button(this.width / 2 - 155, this.height - 26, 150, 20, Component.literal("Cancel"),
                button -> this.minecraft.setScreen(this.parent), this.font));
        this.addRenderableWidget(new Button(this.width / 2 + 5, this.height - 26, 150, 20, Component.literal("Save"), button -> {
            this.categories.forEach(category -> category.getEntries().forEach(IntegerSliderEntry::save));
            this.savingRunnable.run();
            this.minecraft.setScreen(this.parent);
        }, this.font));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        for (ConfigCategory category : this.categories) {
            IntegerSliderEntry first = category.getEntries().isEmpty() ? null : category.getEntries().get(0);
            graphics.drawCenteredString(this.font, category.getName(), this.width / 2, first == null ? 24 : first.getY() - 12, 0xFFFFFF55);
            for (IntegerSliderEntry entry : category.getEntries()) {
                graphics.drawString(this.font, entry.getMessage().getString(), 24, entry.getY() + 5, 0xFFE0E0E0);
                graphics.drawCenteredString(this.font, Component.literal(Integer.toString(entry.getValue())),
                        entry.getX() + entry.getWidth() / 2, entry.getY() + 5, 0xFFFFFFFF);
            }
        }
    }
}
