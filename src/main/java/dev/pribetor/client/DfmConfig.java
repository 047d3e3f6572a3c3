/*
 * Holds the six user settings with their defaults and allowed ranges. normalize clamps each field
 * into its range, and copy makes an independent copy that DfmStorage hands out and stores.
 */
package dev.pribetor.client;

public final class DfmConfig {
    public static final int MIN_SERVER_COUNT = 1;
    public static final int MAX_SERVER_COUNT = 30;
    public static final int MIN_PANEL_WIDTH = 120;
    public static final int MAX_PANEL_WIDTH = 340;
    public static final int MIN_ROW_HEIGHT = 12;
    public static final int MAX_ROW_HEIGHT = 22;
    public static final int MIN_ICON_SIZE = 8;
    public static final int MAX_ICON_SIZE = 18;
    public static final int MIN_PANEL_POSITION = 0;
    public static final int MAX_PANEL_POSITION = 2000;

    public int maxServers = 8;
    public int panelX = 6;
    public int panelY = 6;
    public int panelWidth = 170;
    public int rowHeight = 12;
    public int iconSize = 10;

    /**
     * Copies field by field, so a newly added field must also be copied here or it falls back to
     * its default on every getConfig or updateConfig.
     */
    public DfmConfig copy() {
        DfmConfig copy = new DfmConfig();
        copy.maxServers = this.maxServers;
        copy.panelX = this.panelX;
        copy.panelY = this.panelY;
        copy.panelWidth = this.panelWidth;
        copy.rowHeight = this.rowHeight;
        copy.iconSize = this.iconSize;
        return copy;
    }

    /**
     * Used on loaded and saved values; a hand-edited maxServers of 50 becomes 30, and -3 becomes
     * 1.
     */
    public void normalize() {
        this.maxServers = clamp(this.maxServers, MIN_SERVER_COUNT, MAX_SERVER_COUNT);
        this.panelX = clamp(this.panelX, MIN_PANEL_POSITION, MAX_PANEL_POSITION);
        this.panelY = clamp(this.panelY, MIN_PANEL_POSITION, MAX_PANEL_POSITION);
        this.panelWidth = clamp(this.panelWidth, MIN_PANEL_WIDTH, MAX_PANEL_WIDTH);
        this.rowHeight = clamp(this.rowHeight, MIN_ROW_HEIGHT, MAX_ROW_HEIGHT);
        this.iconSize = clamp(this.iconSize, MIN_ICON_SIZE, MAX_ICON_SIZE);
    }

    private static int clamp(int value, int min, int max) {
        // Caps at max, then raises to min; clamp(500, 120, 340) gives 340.
        return Math.max(min, Math.min(max, value));
    }
}
