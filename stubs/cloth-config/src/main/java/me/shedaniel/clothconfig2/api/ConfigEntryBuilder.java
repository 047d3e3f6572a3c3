// Stand-in for Cloth Config's interface of this name: starts the builder of an entry.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public IntSliderBuilder startIntSlider(Component label, int value, int min, int max) {
        return new IntSliderBuilder(label, value, min, max);
    }
}
