// Stand-in for Cloth Config's interface of this name: collects a settings screen's parts, then builds it.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private Screen parent;
    private Component title = Component.literal("Config");
    private Runnable savingRunnable = () -> {
    };

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return this.entryBuilder;
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return this.categories.computeIfAbsent(name.getString(), key -> new ConfigCategory(name));
    }

    /**
     * With no categories, this stub still builds a screen, whereas Cloth Config's build throws
     * when no category was created.
     */
    public Screen build() {
        return new ClothConfigScreen(this.parent, this.title, List.copyOf(this.categories.values()), this.savingRunnable);
    }
}
