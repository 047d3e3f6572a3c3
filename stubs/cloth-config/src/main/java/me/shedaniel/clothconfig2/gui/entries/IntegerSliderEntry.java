// Stand-in for Cloth Config's class of this name: a slider over [min, max]; a click or drag picks the
// value. The screen draws its label and value.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * This stub is itself the clickable slider widget, whereas Cloth Config's entry is a list entry
 * that holds its own slider and Reset button.
 */
public final class IntegerSliderEntry extends AbstractWidget {
    private final int min;
    private final int max;
    private final int defaultValue;
    private final Consumer<Integer> saveConsumer;
    private int value;

    public IntegerSliderEntry(Component label, int value, int min, int max, int defaultValue, Consumer<Integer> saveConsumer) {
        super(0, 0, 150, 18, label);
        this.value = value;
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getValue() {
        return this.value;
    }

    public void resetToDefault() {
        this.value = this.defaultValue;
    }

    public void save() {
        this.saveConsumer.accept(this.value);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onDrag(mouseX, mouseY);
    }

    @Override
    public void onDrag(double mouseX, double mouseY) {
        double fraction = Math.max(0.0, Math.min(1.0, (mouseX - this.x) / this.width));
        this.value = this.min + (int) Math.round(fraction * (this.max - this.min));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF404040);
        int knob = this.x + (this.width - 6) * (this.value - this.min) / Math.max(1, this.max - this.min);
        graphics.fill(knob, this.y, knob + 6, this.y + this.height, 0xFFC0C0C0);
    }
}
