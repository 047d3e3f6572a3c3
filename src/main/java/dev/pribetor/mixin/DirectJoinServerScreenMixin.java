/*
 * Adds a list of recently used server addresses from DfmStorage to the Direct Connect screen. Each
 * row is a text button that fills in the address and joins, with a favicon drawn to its right. On
 * init the panel is laid out from DfmConfig and clamped to the screen. A row whose cached Base64
 * icon decodes is shown at once; otherwise a ping is queued on a small pool, and its icon bytes
 * are passed back to the client thread, stored and uploaded. Textures, lookups and ping markers
 * are cleared on each init and on removal, then the pool is shut down.
 */
package dev.pribetor.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import dev.pribetor.client.ClothConfigScreenProvider;
import dev.pribetor.client.DfmConfig;
import dev.pribetor.client.DfmStorage;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects favicon icon rendering next to history entries in the vanilla Direct Connect screen.
 */
@Mixin(DirectJoinServerScreen.class)
public abstract class DirectJoinServerScreenMixin extends Screen {
    @Unique
    private static final Logger DONTFORGETME_LOGGER = LoggerFactory.getLogger("pribetor-26_1");

    /**
     * Shadowed address box of the target; onSelect reads it, and pribetor$join writes it before
     * invoking onSelect.
     */
    @Shadow
    private EditBox ipEdit;

    /**
     * Shadowed server entry of the target: its ip is set on join, and its icon bytes are what gets
     * recorded on select.
     */
    @Shadow
    @Final
    private ServerData serverData;

    @Shadow
    @Final
    private BooleanConsumer callback;

    /**
     * Calls the target's private onSelect, which also fires the HEAD hook pribetor$recordOnSelect,
     * so joining from a history row records the address as well.
     */
    @Invoker("onSelect")
    protected abstract void pribetor$invokeOnSelect();

    /**
     * Each screen gets its own pool of two daemon threads, so at most two pings run at once and
     * none of them keeps the JVM alive. The pool is shut down when the screen is removed, and a
     * new one is made when init runs again on the same screen, as on coming back from settings.
     */
    @Unique
    private ExecutorService pribetor$pingExecutor = pribetor$newPingExecutor();

    @Unique
    private static ExecutorService pribetor$newPingExecutor() {
        return Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "PribeTor-ServerPing");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Holds every texture created for a row, so that pribetor$clearResources can close them all
     * before the lists are emptied.
     */
    @Unique
    private final List<FaviconTexture> pribetor$faviconTextures = new ArrayList<>();
    /**
     * Rows in display order, walked on every frame by the render hook.
     */
    @Unique
    private final List<RowData> pribetor$rows = new ArrayList<>();
    /**
     * Looks up a row when a ping result comes back; if history holds the same address twice, only
     * the last row built is reachable here.
     */
    @Unique
    private final Map<String, RowData> pribetor$rowsByAddress = new HashMap<>();
    /**
     * Addresses with a ping queued or running. Pool threads remove entries, so every access
     * synchronizes on the map itself; the Boolean value is only a marker.
     */
    @Unique
    private final Map<String, Boolean> pribetor$inFlightPings = new HashMap<>();

    protected DirectJoinServerScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void pribetor$initHistory(CallbackInfo ci) {
        // Init can run again on the same screen, so textures and rows from the previous layout are
        // released before new ones are built.
        pribetor$clearResources();
        // removed shuts the pool down, so a screen shown again needs a fresh pool before any ping
        // is queued.
        if (pribetor$pingExecutor.isShutdown()) {
            pribetor$pingExecutor = pribetor$newPingExecutor();
        }
        DfmConfig config = DfmStorage.getConfig();
        List<DfmStorage.HistoryEntry> history = DfmStorage.getHistory();
        // With no history only the config button is placed, at the configured position and width
        // without the clamping used below.
        if (history.isEmpty()) {
            pribetor$addConfigButton(config.panelX, config.panelY, config.panelWidth);
            return;
        }

        int rowHeight = config.rowHeight;
        // The width is capped by the screen width minus 12, and that cap never drops below 90: a
        // 200-wide screen with 250 configured gives min(250, max(90, 188)) = 188.
        int panelWidth = Math.min(config.panelWidth, Math.max(90, this.width - 12));
        // The inner Math.max keeps the upper bound at least 4 when the panel is as wide as the
        // screen, so the clamp's max is never below its min.
        int x = pribetor$clamp(config.panelX, 4, Math.max(4, this.width - panelWidth - 4));
        int y = pribetor$clamp(config.panelY, 4, Math.max(4, this.height - rowHeight - 4));
        // Each row takes rowHeight plus a 1-pixel gap: with height 240, y 40 and rowHeight 20,
        // (240 - 40 - 6) / 21 = 9 rows fit.
        int availableRows = Math.max(0, (this.height - y - 6) / (rowHeight + 1));
        // The smallest of the configured maximum, the rows that fit and the history length;
        // entries are taken from index 0 onward.
        int rowsToShow = Math.min(Math.min(config.maxServers, availableRows), history.size());

        int iconSize = Math.min(config.iconSize, rowHeight);
        // Text gets the panel width minus the icon and a 3-pixel gap, never less than 40: panel 90
        // with a 16-pixel icon leaves 71.
        int maxTextWidth = Math.max(40, panelWidth - iconSize - 3);
        for (int i = 0; i < rowsToShow; i++) {
            DfmStorage.HistoryEntry entry = history.get(i);
            int rowY = y + i * (rowHeight + 1);
            // The button is sized to the trimmed label, so the icon sits right after the visible
            // text rather than in a fixed column.
            String label = this.font.plainSubstrByWidth(entry.address(), maxTextWidth);
            int textWidth = this.font.width(label);
            PlainTextButton button = new PlainTextButton(
                x,
                rowY,
                textWidth,
                rowHeight,
                Component.literal(label),
                ignored -> pribetor$join(entry.address()),
                this.font
            );
            this.addRenderableWidget(button);
            // The texture stays undrawn until an image is uploaded, because RowData starts with
            // visible false.
            FaviconTexture favicon = FaviconTexture.forServer(this.minecraft.getTextureManager(), entry.address());
            pribetor$faviconTextures.add(favicon);
            int iconX = x + textWidth + 3;
            // Centres the icon vertically: rowHeight 20 and iconSize 16 give an offset of 2.
            int iconY = rowY + (rowHeight - iconSize) / 2;
            RowData row = new RowData(entry.address(), favicon, iconX, iconY, iconSize);
            pribetor$rows.add(row);
            pribetor$rowsByAddress.put(entry.address(), row);
            boolean hasCachedIcon = false;
            if (entry.faviconBase64() != null && !entry.faviconBase64().isBlank()) {
                hasCachedIcon = pribetor$applyBase64Icon(row, entry.faviconBase64());
            }
            DONTFORGETME_LOGGER.info("[PribeTor] History row {} cachedIcon={}", entry.address(), hasCachedIcon);
            // Without a usable cached icon the row stays hidden until a ping delivers one.
            if (!hasCachedIcon) {
                DONTFORGETME_LOGGER.info("[PribeTor] Scheduling favicon ping for {}", entry.address());
                pribetor$startPing(entry.address());
            }
        }
        pribetor$addConfigButton(x, y, panelWidth);
    }

    /**
     * Runs before the target's own join logic and records the current text of the address box with
     * whatever icon bytes serverData holds at that moment, possibly none.
     */
    @Inject(method = "onSelect", at = @At("HEAD"))
    private void pribetor$recordOnSelect(CallbackInfo ci) {
        DfmStorage.addRecentServer(this.ipEdit.getValue(), this.serverData.getIconBytes());
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void pribetor$renderIcons(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        for (RowData row : pribetor$rows) {
            // Rows whose image never uploaded are skipped, so no empty texture is drawn.
            if (!row.isVisible()) {
                continue;
            }

            // The 64 values describe the full favicon image, which is scaled into an iconSize
            // square at the row's position.
            extractor.blit(
                RenderPipelines.GUI_TEXTURED,
                row.favicon().textureLocation(),
                row.iconX(),
                row.iconY(),
                0.0F,
                0.0F,
                row.iconSize(),
                row.iconSize(),
                64,
                64,
                64,
                64
            );
        }
    }

    /**
     * Runs at HEAD, before the TAIL hook shuts the pool down. A worker that finishes later still
     * queues pribetor$applyPingIcon, which only updates storage because the row map is empty by
     * then.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void pribetor$removed(CallbackInfo ci) {
        pribetor$clearResources();
    }

    @Unique
    private void pribetor$join(String address) {
        // The box and serverData.ip are set together, since the HEAD hook on onSelect reads the
        // box to record the entry.
        this.ipEdit.setValue(address);
        this.serverData.ip = address;
        pribetor$invokeOnSelect();
    }

    @Unique
    private void pribetor$startPing(String address) {
        // Addresses that ServerAddress rejects are never pinged, and their rows stay without an
        // icon.
        if (!ServerAddress.isValidAddress(address)) {
            return;
        }

        // The check and the mark happen under one lock, so an address repeated in history starts a
        // single ping.
        synchronized (pribetor$inFlightPings) {
            if (pribetor$inFlightPings.containsKey(address)) {
                return;
            }
            pribetor$inFlightPings.put(address, Boolean.TRUE);
        }
        // With two threads, rows beyond the second wait in the pool's queue.
        pribetor$pingExecutor.execute(() -> {
            ServerData pingData = new ServerData(address, address, ServerData.Type.OTHER);
            ServerStatusPinger pinger = new ServerStatusPinger();
            AtomicBoolean callbackSeen = new AtomicBoolean(false);
            try {
                DONTFORGETME_LOGGER.info("[PribeTor] Starting ping for {}", address);
                // The second callback only notes that it ran and logs the icon size; the loop
                // below is what notices the icon.
                pinger.pingServer(pingData, () -> {
                }, () -> {
                    callbackSeen.set(true);
                    byte[] icon = pingData.getIconBytes();
                    DONTFORGETME_LOGGER.info("[PribeTor] Ping callback for {} iconBytes={}", address, icon == null ? 0 : icon.length);
                }, EventLoopGroupHolder.remote(true));

                // Poll the pinger until a favicon arrives or the timeout passes.
                long deadlineMillis = System.currentTimeMillis() + 7000L;
                boolean applied = false;
                // The 7000 ms deadline is checked every 50 ms, and each tick lets the pinger
                // advance its connection.
                while (System.currentTimeMillis() < deadlineMillis) {
                    pinger.tick();
                    byte[] icon = pingData.getIconBytes();
                    if (icon != null && icon.length > 0) {
                        DONTFORGETME_LOGGER.info("[PribeTor] Favicon bytes received for {} size={}", address, icon.length);
                        // The bytes are copied and handed to the client thread, because the
                        // texture upload and the row map are used there.
                        if (this.minecraft != null) {
                            byte[] copiedIcon = icon.clone();
                            this.minecraft.execute(() -> pribetor$applyPingIcon(address, copiedIcon));
                            applied = true;
                        }
                        break;
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag; shutdownNow interrupts workers, and this
                        // ends the loop early.
                        Thread.currentThread().interrupt();
                        DONTFORGETME_LOGGER.info("[PribeTor] Ping worker interrupted for {}", address);
                        break;
                    }
                }
                if (!applied) {
                    DONTFORGETME_LOGGER.info("[PribeTor] No favicon received for {} within timeout (callbackSeen={})", address, callbackSeen.get());
                }
            } catch (UnknownHostException ignored) {
                DONTFORGETME_LOGGER.info("[PribeTor] Unknown host while pinging {}", address);
            } catch (Throwable e) {
                DONTFORGETME_LOGGER.info("[PribeTor] Ping failed for {}: {}", address, e.toString());
            } finally {
                // Connections are closed and the marker is dropped whatever happened, so the
                // address can be pinged again later.
                try {
                    pinger.removeAll();
                } catch (Throwable ignored) {
                    // Ignore cleanup failures.
                }
                synchronized (pribetor$inFlightPings) {
                    pribetor$inFlightPings.remove(address);
                }
            }
        });
    }

    @Unique
    private void pribetor$applyPingIcon(String address, byte[] icon) {
        // Storage is updated before the row lookup, so the icon is saved even after the screen was
        // rebuilt or removed.
        DfmStorage.updateFavicon(address, icon);
        RowData row = pribetor$rowsByAddress.get(address);
        if (row == null) {
            return;
        }

        try {
            // Bytes that fail validation leave the row hidden and stop the upload.
            byte[] validated = ServerData.validateIcon(icon);
            if (validated == null || validated.length == 0) {
                DONTFORGETME_LOGGER.info("[PribeTor] Favicon validation failed for {}", address);
                return;
            }
            NativeImage image = NativeImage.read(validated);
            try {
                row.favicon().upload(image);
            } finally {
                // The image is closed even when upload throws.
                image.close();
            }
            // Marked visible only after a successful upload, so the render hook never draws a
            // texture without an image.
            row.markVisible();
            DONTFORGETME_LOGGER.info("[PribeTor] Applied live favicon for {}", address);
        } catch (Exception e) {
            DONTFORGETME_LOGGER.info("[PribeTor] Failed applying live favicon for {}: {}", address, e.toString());
        }
    }

    @Unique
    private boolean pribetor$applyBase64Icon(RowData row, String base64) {
        try {
            byte[] decoded = Base64.getDecoder().decode(base64);
            byte[] validated = ServerData.validateIcon(decoded);
            if (validated == null || validated.length == 0) {
                DONTFORGETME_LOGGER.info("[PribeTor] Cached favicon invalid for {}", row.address());
                return false;
            }
            NativeImage image = NativeImage.read(validated);
            try {
                row.favicon().upload(image);
            } finally {
                image.close();
            }
            row.markVisible();
            DONTFORGETME_LOGGER.info("[PribeTor] Applied cached favicon for {}", row.address());
            return true;
        } catch (Exception e) {
            DONTFORGETME_LOGGER.info("[PribeTor] Failed applying cached favicon for {}: {}", row.address(), e.toString());
            return false;
        }
    }

    /**
     * Clearing the ping markers lets the next layout ping an address while an older worker for it
     * may still be polling, so two workers can run for one address.
     */
    @Unique
    private void pribetor$clearResources() {
        for (FaviconTexture texture : pribetor$faviconTextures) {
            texture.close();
        }

        synchronized (pribetor$inFlightPings) {
            pribetor$inFlightPings.clear();
        }
        pribetor$faviconTextures.clear();
        pribetor$rows.clear();
        pribetor$rowsByAddress.clear();
    }

    @Inject(method = "removed", at = @At("TAIL"))
    private void pribetor$shutdownExecutor(CallbackInfo ci) {
        // Interrupts running workers and drops queued tasks.
        pribetor$pingExecutor.shutdownNow();
    }

    /**
     * Layout and texture of one row; only visible changes after construction, once an image has
     * been uploaded.
     */
    @Unique
    private static final class RowData {
        private final String address;
        private final FaviconTexture favicon;
        private final int iconX;
        private final int iconY;
        private final int iconSize;
        private boolean visible;

        private RowData(String address, FaviconTexture favicon, int iconX, int iconY, int iconSize) {
            this.address = address;
            this.favicon = favicon;
            this.iconX = iconX;
            this.iconY = iconY;
            this.iconSize = iconSize;
            this.visible = false;
        }

        // Mixin copies this class into the target but leaves direct field access naming the
        // original, which may not be loaded, so the mixin reaches the fields through these.
        private String address() {
            return this.address;
        }

        private FaviconTexture favicon() {
            return this.favicon;
        }

        private int iconX() {
            return this.iconX;
        }

        private int iconY() {
            return this.iconY;
        }

        private int iconSize() {
            return this.iconSize;
        }

        private boolean isVisible() {
            return this.visible;
        }

        private void markVisible() {
            this.visible = true;
        }
    }

    @Unique
    private void pribetor$addConfigButton(int panelX, int panelY, int panelWidth) {
        // Shown only when a Cloth Config mod id is loaded; the click checks again through
        // ClothConfigScreenProvider before opening its screen with this one as parent.
        if (!FabricLoader.getInstance().isModLoaded("cloth-config") && !FabricLoader.getInstance().isModLoaded("cloth-config2")) {
            return;
        }

        // Placed 4 pixels right of the panel, but at least 30 pixels from the right edge and 12
        // from the bottom.
        int buttonX = pribetor$clamp(panelX + panelWidth + 4, 4, Math.max(4, this.width - 30));
        int buttonY = pribetor$clamp(panelY, 4, Math.max(4, this.height - 12));
        this.addRenderableWidget(new PlainTextButton(
            buttonX,
            buttonY,
            this.font.width(Component.translatable("button.pribetor.config")),
            12,
            Component.translatable("button.pribetor.config"),
            ignored -> {
                if (ClothConfigScreenProvider.isAvailable()) {
                    this.minecraft.setScreen(ClothConfigScreenProvider.create(this));
                }
            },
            this.font
        ));
    }

    @Unique
    private int pribetor$clamp(int value, int min, int max) {
        // When max is below min the result is min, because the upper bound is applied first.
        return Math.max(min, Math.min(max, value));
    }
}
