/*
 * Adds to class_420 a clickable list of recently used server addresses, each row able to show a
 * favicon, plus a settings link when Cloth Config is loaded. Init builds the rows from DfmStorage
 * history and config and fits them to the screen, and pings, on a two-thread daemon pool, each
 * address with no stored favicon. A ping result is passed back through field_22787.execute to
 * applyPingFavicon, which stores it and attaches an icon. Each render ticks the shared pinger
 * under pingerLock and draws the rows. Removal closes the pinger, shuts the pool and frees the
 * textures, and a later init makes a new pool.
 */
package dev.pribetor.mixin.client;

import dev.pribetor.client.ClothConfigScreenProvider;
import dev.pribetor.client.DfmConfig;
import dev.pribetor.client.DfmStorage;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_12239;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_420;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_644;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_420.class)
@Environment(EnvType.CLIENT)
public abstract class DirectConnectScreenMixin extends class_437 {
    @Shadow
    private class_342 field_2463;

    @Shadow
    @Final
    private BooleanConsumer field_19235;

    @Shadow
    @Final
    private class_642 field_2460;

    @Invoker("method_2167")
    protected abstract void pribetor$invokeSaveAndClose();

    /**
     * Rows in history order, drawn each render; cleared on init and removal, and changed by
     * applyPingFavicon only when that runs through field_22787.execute, not on a ping thread.
     */
    @Unique
    private final List<HistoryRow> pribetor$rows = new ArrayList<>();

    /**
     * Every texture that decodeTexture registers, kept so clearTextures can close each one.
     */
    @Unique
    private final Map<class_2960, class_1043> pribetor$textures = new LinkedHashMap<>();

    @Unique
    private ConfigLink pribetor$configLink;

    @Unique
    private final class_644 pribetor$pinger = new class_644();

    /**
     * Guards the method_3000 and method_3004 calls on the shared pinger, but not the blocking
     * method_3003 call.
     */
    @Unique
    private final Object pribetor$pingerLock = new Object();

    /**
     * Replaced in init once onRemoved has shut it down, since a shut-down executor cannot run new
     * tasks.
     */
    @Unique
    private ExecutorService pribetor$pingExecutor = pribetor$newPingExecutor();

    @Unique
    private static ExecutorService pribetor$newPingExecutor() {
        // Daemon threads, so pings still pending do not keep the JVM running at exit.
        return Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "PribeTor-ServerPing");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Addresses with a ping queued or running; locked on the set itself because worker threads
     * remove entries from their finally blocks.
     */
    @Unique
    private final Set<String> pribetor$inFlightPings = new HashSet<>();

    /**
     * Lookup for ping results. If history holds an address twice, put keeps the later row, so only
     * that row gets a pinged icon.
     */
    @Unique
    private final Map<String, HistoryRow> pribetor$rowsByAddress = new HashMap<>();

    protected DirectConnectScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void pribetor$initHistory(CallbackInfo ci) {
        // A repeated init starts from an empty state, so earlier rows and registered textures are
        // not kept.
        pribetor$clearTextures();
        pribetor$rows.clear();
        pribetor$rowsByAddress.clear();
        if (pribetor$pingExecutor.isShutdown()) {
            pribetor$pingExecutor = pribetor$newPingExecutor();
        }
        DfmConfig config = DfmStorage.getConfig();
        List<DfmStorage.HistoryEntry> history = DfmStorage.getHistory();

        // With no history, only the settings link is placed, at a fixed 6,6.
        if (history.isEmpty()) {
            pribetor$addConfigButton(config, 6, 6);
            return;
        }

        // Example: config.panelWidth 200 and field_22789 150 give min(200, max(90, 138)) = 138;
        // panelX 20 then clamps to the range 4..8, giving x = 8.
        int panelWidth = Math.min(config.panelWidth, Math.max(90, this.field_22789 - 12));
        int x = pribetor$clamp(config.panelX, 4, Math.max(4, this.field_22789 - panelWidth - 4));
        int startY = pribetor$clamp(config.panelY, 4, Math.max(4, this.field_22790 - config.rowHeight - 4));

        // Example: field_22790 240 and startY 40 leave 194; if field_2000 is 9 and
        // config.rowHeight 10, rowHeight is 12 and 16 rows fit.
        int availableHeight = Math.max(0, this.field_22790 - startY - 6);
        int rowHeight = Math.max(config.rowHeight, this.field_22793.field_2000 + 3);
        int rowsByHeight = Math.max(0, availableHeight / rowHeight);

        // A zero or negative maxServers, or no room, gives no rows, and only the settings link is
        // placed.
        int rowsToShow = Math.min(Math.min(config.maxServers, rowsByHeight), history.size());
        if (rowsToShow <= 0) {
            pribetor$addConfigButton(config, x, startY);
            return;
        }

        int textHeight = this.field_22793.field_2000;
        // Capped at textHeight + 2, which equals bgHeight, so iconY below is never above the row.
        int iconSize = Math.min(config.iconSize, textHeight + 2);
        int iconPadding = 2;
        // Never under 30, even when a narrow panel leaves less room.
        int maxTextWidth = Math.max(30, panelWidth - iconSize - iconPadding - 4);

        for (int i = 0; i < rowsToShow; i++) {
            DfmStorage.HistoryEntry entry = history.get(i);
            int rowY = startY + i * rowHeight;

            // The label is cut to maxTextWidth by method_27523; the full address is still kept for
            // joining and as the map key.
            String trimmedAddress = this.field_22793.method_27523(entry.address(), maxTextWidth);
            int textWidth = this.field_22793.method_1727(trimmedAddress);

            int bgX = x;
            int bgY = rowY;
            // Each background is as wide as its own label plus 2 on each side, so rows differ in
            // width.
            int bgWidth = textWidth + 4;
            int bgHeight = textHeight + 2;

            int textX = bgX + 2;
            int textY = bgY + 1;

            int iconX = bgX + bgWidth + iconPadding;
            int iconY = bgY + (bgHeight - iconSize) / 2;

            // The row index goes into the texture id so rows with the same address hash get
            // different ids.
            class_2960 iconTexture = pribetor$loadIcon(entry, i);
            // Includes the icon, so the click target and hover test cover it as well.
            int fullWidth = iconTexture != null ? (bgWidth + iconPadding + iconSize) : bgWidth;

            // The widget is invisible; it only catches clicks over the row and joins the full
            // address.
            this.method_37063(pribetor$createClickTarget(bgX, bgY, fullWidth, bgHeight, () -> pribetor$join(entry.address())));

            HistoryRow row = new HistoryRow(entry.address(), trimmedAddress, bgX, bgY, bgWidth, bgHeight, textX, textY, fullWidth,
                iconTexture, iconX, iconY, iconSize);

            pribetor$rows.add(row);
            pribetor$rowsByAddress.put(entry.address(), row);

            // No stored favicon yet: ping the server to fetch one
            if (iconTexture == null) {
                // The worker clears inFlightPings when it ends, so a later init can ping the same
                // address again.
                pribetor$startPing(entry.address());
            }
        }

        // Placed beside the panel, level with its first row.
        pribetor$addConfigButton(config, x, startY);
    }

    @Inject(method = "method_2167", at = @At("HEAD"))
    private void pribetor$recordDirectConnect(CallbackInfo ci) {
        // Runs before method_2167's own code, so it also records addresses joined from a row,
        // since join fills this field first.
        String address = this.field_2463.method_1882();
        DfmStorage.addRecentServer(address, this.field_2460.method_49306());
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void pribetor$onRemoved(CallbackInfo ci) {
        // The pinger is closed under the same lock that tick calls use, so it never closes in
        // the middle of a tick.
        synchronized (pribetor$pingerLock) {
            pribetor$pinger.method_3004();
        }
        // shutdownNow interrupts running pings and drops queued ones. The executor cannot be
        // restarted, so init makes a new one when it runs again, as on coming back from settings.
        pribetor$pingExecutor.shutdownNow();
        synchronized (pribetor$inFlightPings) {
            pribetor$inFlightPings.clear();
        }

        pribetor$clearTextures();
        pribetor$rows.clear();
        pribetor$rowsByAddress.clear();
        pribetor$configLink = null;
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void pribetor$renderIcons(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        // The tick runs every frame, under the same lock that removal uses to close the pinger.
        synchronized (pribetor$pingerLock) {
            pribetor$pinger.method_3000();
        }

        // Hover uses fullWidth so pointing at the icon highlights the row, while the box and
        // borders span only width.
        for (HistoryRow row : pribetor$rows) {
            boolean hovered = pribetor$contains(row.x, row.y, row.fullWidth, row.height, mouseX, mouseY);
            int borderColor = hovered ? 0xCCAAAAAA : 0xAA6A6A6A;
            int textColor = hovered ? 0xFFE8E8E8 : 0xFFD0D0D0;

            context.method_25294(row.x, row.y, row.x + row.width, row.y + row.height, 0x99202020);
            // Four 1-pixel fills on top of the background make the top, bottom, left and right
            // borders.
            context.method_25294(row.x, row.y, row.x + row.width, row.y + 1, borderColor);
            context.method_25294(row.x, row.y + row.height - 1, row.x + row.width, row.y + row.height, borderColor);
            context.method_25294(row.x, row.y, row.x + 1, row.y + row.height, borderColor);
            context.method_25294(row.x + row.width - 1, row.y, row.x + row.width, row.y + row.height, borderColor);
            context.method_25303(this.field_22793, row.label, row.textX, row.textY, textColor);

            if (row.iconTexture != null) {
                context.method_25302(class_10799.field_56883, row.iconTexture, row.iconX, row.iconY, 0.0F, 0.0F,
                    row.iconSize, row.iconSize, 64, 64, 64, 64);
            }
        }

        if (pribetor$configLink != null) {
            int color = pribetor$contains(pribetor$configLink.x, pribetor$configLink.y,
                pribetor$configLink.width, pribetor$configLink.height, mouseX, mouseY) ? 0xFFFFFFFF : 0xFFB8B8B8;
            context.method_25303(this.field_22793, pribetor$configLink.label, pribetor$configLink.x,
                pribetor$configLink.y, color);
        }
    }

    @Unique
    private void pribetor$join(String address) {
        // The field is filled first because recordDirectConnect and method_2167 read the address
        // from it.
        this.field_2463.method_1852(address);
        this.pribetor$invokeSaveAndClose();
    }

    @Unique
    private class_2960 pribetor$loadIcon(DfmStorage.HistoryEntry entry, int index) {
        return pribetor$decodeTexture(entry.address(), entry.faviconBase64(), index);
    }

    @Unique
    private class_2960 pribetor$decodeTexture(String address, String faviconBase64, int index) {
        // No favicon gives null, and init then starts a ping for that row.
        if (faviconBase64 == null || faviconBase64.isBlank()) {
            return null;
        }

        try {
            byte[] raw = Base64.getDecoder().decode(faviconBase64);
            class_1011 image = class_1011.method_49277(raw);
            // Example: an address hash of -1 becomes 4294967295, so row 0 gets
            // history/0/4294967295.
            class_2960 id = class_2960.method_60655("pribetor", "history/" + index + "/" + Long.toUnsignedString(Integer.toUnsignedLong(address.hashCode())));
            class_1043 texture = new class_1043(() -> id.toString(), image);
            this.field_22787.method_1531().method_4616(id, texture);
            pribetor$textures.put(id, texture);
            return id;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Unique
    private void pribetor$startPing(String address) {
        // Addresses that class_639.method_36224 rejects are never pinged.
        if (!class_639.method_36224(address)) {
            return;
        }

        synchronized (pribetor$inFlightPings) {
            // add returns false when a ping for this address is already pending, so none is queued
            // twice.
            if (!pribetor$inFlightPings.add(address)) {
                return;
            }
        }

        pribetor$pingExecutor.execute(() -> {
            class_642 pingInfo = new class_642(address, address, class_642.class_8678.field_45611);
            try {
                // One pinger is shared by two worker threads, the render tick and screen removal.
                // The ping connects and may block, so it is made without pingerLock, which would
                // otherwise stall the render tick until the connect ends.
                pribetor$pinger.method_3003(pingInfo, () -> {
                }, () -> {
                    // The favicon is handed to field_22787.execute so storage, texture
                    // registration and row changes do not run on this worker thread.
                    byte[] favicon = pingInfo.method_49306();
                    if (favicon != null && favicon.length > 0 && this.field_22787 != null) {
                        this.field_22787.execute(() -> pribetor$applyPingFavicon(address, favicon));
                    }
                }, class_12239.method_75867(true));
            } catch (UnknownHostException ignored) {
            } catch (Throwable ignored) {
            } finally {
                synchronized (pribetor$inFlightPings) {
                    pribetor$inFlightPings.remove(address);
                }
            }
        });
    }

    @Unique
    private void pribetor$applyPingFavicon(String address, byte[] favicon) {
        // Stored before the row check, so a favicon that arrives after removal still shows on the
        // next init.
        DfmStorage.updateFavicon(address, favicon);

        HistoryRow row = pribetor$rowsByAddress.get(address);
        // A missing row, as after a new init or removal, or one that already has an icon, is left
        // as it is.
        if (row == null || row.iconTexture != null) {
            return;
        }

        try {
            // Only bytes that class_642.method_53885 returns as non-empty are drawn.
            byte[] validated = class_642.method_53885(favicon);
            if (validated == null || validated.length == 0) {
                return;
            }

            String encoded = Base64.getEncoder().encodeToString(validated);
            // Offset by 999 so ids differ from init's; row 2 gives history/1001/hash. indexOf's -1
            // is raised to 0.
            class_2960 id = pribetor$decodeTexture(address, encoded, 999 + Math.max(0, this.pribetor$rows.indexOf(row)));
            if (id == null) {
                return;
            }

            row.iconTexture = id;
            // Widened by iconPadding 2 plus iconSize so hover covers the new icon.
            row.fullWidth = row.width + 2 + row.iconSize;
        } catch (Exception ignored) {
        }
    }

    @Unique
    private void pribetor$addConfigButton(DfmConfig config, int panelX, int panelY) {
        // Cleared first so a link from an earlier init is not drawn when the mod is missing.
        pribetor$configLink = null;

        if (!FabricLoader.getInstance().isModLoaded("cloth-config") && !FabricLoader.getInstance().isModLoaded("cloth-config2")) {
            return;
        }

        // Uses config.panelWidth, not the width fitted in init, then keeps at least 30 pixels from
        // the right edge.
        int buttonX = pribetor$clamp(panelX + config.panelWidth + 4, 4, Math.max(4, this.field_22789 - 30));
        int buttonY = pribetor$clamp(panelY, 4, Math.max(4, this.field_22790 - this.field_22793.field_2000 - 2));
        String label = class_2561.method_43471("button.pribetor.config").getString();

        this.method_37063(pribetor$createClickTarget(buttonX, buttonY, this.field_22793.method_1727(label), this.field_22793.field_2000,
            () -> {
                // Checked again at click time; if it fails the click does nothing.
                if (ClothConfigScreenProvider.isAvailable()) {
                    this.field_22787.method_1507(ClothConfigScreenProvider.create(this));
                }
            }));

        // Holds the same box as the click target, for drawing and the hover color.
        pribetor$configLink = new ConfigLink(buttonX, buttonY, this.field_22793.method_1727(label), this.field_22793.field_2000, label);
    }

    @Unique
    private int pribetor$clamp(int value, int min, int max) {
        // If min exceeds max, min wins: clamp(5, 4, 2) gives 4. Callers wrap max in Math.max(4,
        // ...) to avoid that.
        return Math.max(min, Math.min(max, value));
    }

    @Unique
    private boolean pribetor$contains(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Half-open: x 10 and width 5 cover 10 to 14, not 15.
        return mouseX >= x && mouseX < (x + width) && mouseY >= y && mouseY < (y + height);
    }

    @Unique
    private class_339 pribetor$createClickTarget(int x, int y, int width, int height, Runnable onClick) {
        // Both overrides are empty, so the widget adds nothing in them; renderIcons draws what it
        // covers, and a click only runs onClick.
        return new class_339(x, y, width, height, class_2561.method_43473()) {
            @Override
            protected void method_47399(class_6382 builder) {
            }

            @Override
            protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
            }

            @Override
            public void method_25348(class_11909 click, boolean doubled) {
                onClick.run();
            }
        };
    }

    @Unique
    private void pribetor$clearTextures() {
        for (class_1043 texture : pribetor$textures.values()) {
            // Each registered texture is closed before the map is emptied, so none stays open.
            texture.close();
        }
        pribetor$textures.clear();
    }

    @Unique
    @Environment(EnvType.CLIENT)
    private static final class HistoryRow {
        private final String address;
        private final String label;
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final int textX;
        private final int textY;
        private int fullWidth;
        private class_2960 iconTexture;
        private final int iconX;
        private final int iconY;
        private final int iconSize;

        private HistoryRow(String address, String label, int x, int y, int width, int height,
                           int textX, int textY, int fullWidth, class_2960 iconTexture,
                           int iconX, int iconY, int iconSize) {
            this.address = address;
            this.label = label;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.textX = textX;
            this.textY = textY;
            this.fullWidth = fullWidth;
            this.iconTexture = iconTexture;
            this.iconX = iconX;
            this.iconY = iconY;
            this.iconSize = iconSize;
        }
    }

    @Unique
    @Environment(EnvType.CLIENT)
    private record ConfigLink(int x, int y, int width, int height, String label) {
    }
}
