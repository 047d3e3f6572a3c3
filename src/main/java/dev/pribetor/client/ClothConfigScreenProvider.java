/*
 * Builds a Cloth Config settings screen for the panel and history options, and reports whether a
 * Cloth Config mod is loaded so callers can decide whether to offer the screen. create takes a
 * copy of the stored config and lets six integer sliders write into that copy through their save
 * consumers. On save, it hands the copy to DfmStorage.updateConfig, which clamps and persists it.
 */
package dev.pribetor.client;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ClothConfigScreenProvider {
    private ClothConfigScreenProvider() {
    }

    public static boolean isAvailable() {
        FabricLoader loader = FabricLoader.getInstance();
        // Either mod id counts as present.
        return loader.isModLoaded("cloth-config") || loader.isModLoaded("cloth-config2");
    }

    public static Screen create(Screen parent) {
        // getConfig returns a copy, so slider edits never touch the stored config until the saving
        // runnable runs, and leaving the screen without saving changes nothing in storage.
        DfmConfig config = DfmStorage.getConfig();

        var builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("title.pribetor.config"));

        // The lambda captures the same copy the save consumers below write into. What gets stored
        // is whatever those consumers left in it, and updateConfig then normalizes it and trims
        // history to the new maxServers.
        builder.setSavingRunnable(() -> DfmStorage.updateConfig(config));

        ConfigEntryBuilder entries = builder.entryBuilder();
        ConfigCategory category = builder.getOrCreateCategory(Component.translatable("category.pribetor.direct_connect"));

        // Slider bounds reuse DfmConfig's ranges, so a slider value already lies inside what
        // normalize allows. Each default mirrors the matching field initializer in DfmConfig, so
        // the two must change together or reset will disagree with a fresh config.
        category.addEntry(entries.startIntSlider(
                        Component.translatable("option.pribetor.max_servers"),
                        config.maxServers,
                        DfmConfig.MIN_SERVER_COUNT,
                        DfmConfig.MAX_SERVER_COUNT
                )
                .setDefaultValue(8)
                .setSaveConsumer(value -> config.maxServers = value)
                .build());

        // X and Y share the 0 to 2000 position range.
        category.addEntry(entries.startIntSlider(
                        Component.translatable("option.pribetor.panel_x"),
                        config.panelX,
                        DfmConfig.MIN_PANEL_POSITION,
                        DfmConfig.MAX_PANEL_POSITION
                )
                .setDefaultValue(6)
                .setSaveConsumer(value -> config.panelX = value)
                .build());

        category.addEntry(entries.startIntSlider(
                        Component.translatable("option.pribetor.panel_y"),
                        config.panelY,
                        DfmConfig.MIN_PANEL_POSITION,
                        DfmConfig.MAX_PANEL_POSITION
                )
                .setDefaultValue(6)
                .setSaveConsumer(value -> config.panelY = value)
                .build());

        category.addEntry(entries.startIntSlider(
                        Component.translatable("option.pribetor.panel_width"),
                        config.panelWidth,
                        DfmConfig.MIN_PANEL_WIDTH,
                        DfmConfig.MAX_PANEL_WIDTH
                )
                .setDefaultValue(170)
                .setSaveConsumer(value -> config.panelWidth = value)
                .build());

        // Default 12 equals MIN_ROW_HEIGHT, so resetting puts the slider at its lowest stop.
        category.addEntry(entries.startIntSlider(
                        Component.translatable("option.pribetor.row_height"),
                        config.rowHeight,
                        DfmConfig.MIN_ROW_HEIGHT,
                        DfmConfig.MAX_ROW_HEIGHT
                )
                .setDefaultValue(12)
                .setSaveConsumer(value -> config.rowHeight = value)
                .build());

        category.addEntry(entries.startIntSlider(
                        Component.translatable("option.pribetor.icon_size"),
                        config.iconSize,
                        DfmConfig.MIN_ICON_SIZE,
                        DfmConfig.MAX_ICON_SIZE
                )
                .setDefaultValue(10)
                .setSaveConsumer(value -> config.iconSize = value)
                .build());

        return builder.build();
    }
}
