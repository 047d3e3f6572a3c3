// Stand-in for Cloth Config's class of this name: the builder of an integer slider entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.network.chat.Component;

public final class IntSliderBuilder {
    private final Component label;
    private final int value;
    private final int min;
    private final int max;
    private int defaultValue;
    private Consumer<Integer> saveConsumer = value -> {
    };

    public IntSliderBuilder(Component label, int value, int min, int max) {
        this.label = label;
        this.value = value;
        this.min = min;
        this.max = max;
        // Defaults to the starting value here; in Cloth Config the default stays unset until
        // setDefaultValue.
        this.defaultValue = value;
    }

    public IntSliderBuilder setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntSliderBuilder setSaveConsumer(Consumer<Integer> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public IntegerSliderEntry build() {
        return new IntegerSliderEntry(this.label, this.value, this.min, this.max, this.defaultValue, this.saveConsumer);
    }
}
