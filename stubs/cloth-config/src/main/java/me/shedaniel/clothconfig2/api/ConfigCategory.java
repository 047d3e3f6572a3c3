// Stand-in for Cloth Config's interface of this name: a titled group of entries.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.network.chat.Component;

public final class ConfigCategory {
    private final Component name;
    private final List<IntegerSliderEntry> entries = new ArrayList<>();

    ConfigCategory(Component name) {
        this.name = name;
    }

    /**
     * Takes only integer sliders here; Cloth Config's addEntry takes any list entry.
     */
    public ConfigCategory addEntry(IntegerSliderEntry entry) {
        this.entries.add(entry);
        return this;
    }

    public Component getName() {
        return this.name;
    }

    public List<IntegerSliderEntry> getEntries() {
        return this.entries;
    }
}
