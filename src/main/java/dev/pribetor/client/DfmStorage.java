/*
 * Keeps the config and a most-recent-first list of joined servers in one pretty-printed JSON file
 * in the Fabric config directory. Each public method is synchronized and first calls loadIfNeeded,
 * which reads and cleans the file once into the static data field and writes it back. Later calls
 * work on that in-memory data and save after each change. History is trimmed to config.maxServers,
 * and icons are stored as Base64 only after ServerData.validateIcon accepts them.
 */
package dev.pribetor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ServerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DfmStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("pribetor-26_1");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE_PATH = FabricLoader.getInstance().getConfigDir().resolve("pribetor_26_1.json");

    /**
     * Null until the first load, and touched only under the class lock.
     */
    private static RootData data;

    private DfmStorage() {
    }

    public static synchronized void bootstrap() {
        loadIfNeeded();
    }

    public static synchronized DfmConfig getConfig() {
        loadIfNeeded();
        return data.config.copy();
    }

    public static synchronized List<HistoryEntry> getHistory() {
        loadIfNeeded();
        trimHistoryToConfig();
        return new ArrayList<>(data.history);
    }

    public static synchronized void updateConfig(DfmConfig newConfig) {
        loadIfNeeded();
        // Normalizes the caller's object in place, then stores a copy, so later edits to newConfig
        // do not reach storage. Lowering maxServers drops the oldest entries.
        newConfig.normalize();
        data.config = newConfig.copy();
        trimHistoryToConfig();
        save();
    }

    public static synchronized void addRecentServer(String address, byte[] iconBytes) {
        loadIfNeeded();

        String normalizedAddress = normalizeAddress(address);
        // "localhost:25565" reduces to host localhost and is skipped.
        if (normalizedAddress.isEmpty() || isLoopbackAddress(normalizedAddress)) {
            return;
        }

        // A missing or rejected icon gives null, which replaces any icon the old entry had.
        String encodedIcon = encodeIcon(iconBytes);

        // Drops any earlier entry for the address, ignoring case, then inserts at index 0, keeping
        // the list newest first without repeats; trimming removes from the tail.
        data.history.removeIf(entry -> entry.address.equalsIgnoreCase(normalizedAddress));
        data.history.add(0, new HistoryEntry(normalizedAddress, encodedIcon, System.currentTimeMillis()));
        trimHistoryToConfig();
        save();
    }

    public static synchronized void updateFavicon(String address, byte[] iconBytes) {
        loadIfNeeded();

        String normalizedAddress = normalizeAddress(address);
        if (normalizedAddress.isEmpty() || isLoopbackAddress(normalizedAddress)) {
            return;
        }

        String encoded = encodeIcon(iconBytes);
        // A null icon leaves the stored one unchanged, unlike in addRecentServer.
        if (encoded == null) {
            return;
        }

        for (int i = 0; i < data.history.size(); i++) {
            HistoryEntry entry = data.history.get(i);
            if (!entry.address.equalsIgnoreCase(normalizedAddress)) {
                continue;
            }

            // Keeps the address, timestamp and position, replaces only the first match, and saves
            // only when a match exists.
            data.history.set(i, new HistoryEntry(entry.address, encoded, entry.lastJoinedEpochMillis));
            save();
            return;
        }
    }

    private static void loadIfNeeded() {
        if (data != null) {
            return;
        }

        data = new RootData();
        // A missing file is written out with defaults at once.
        if (!Files.exists(FILE_PATH)) {
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(FILE_PATH)) {
            RootData loaded = GSON.fromJson(reader, RootData.class);
            // Gson returns null for an empty file, and a parse failure is logged; in both cases
            // the defaults set above stay.
            if (loaded != null) {
                data = loaded;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load config from {}. Using defaults.", FILE_PATH, e);
        }

        // JSON that omits these fields or sets them to null is refilled here.
        if (data.config == null) {
            data.config = new DfmConfig();
        }

        if (data.history == null) {
            data.history = new ArrayList<>();
        }

        data.config.normalize();

        // Drops null entries and blank addresses, lowercases each address and re-validates each
        // icon.
        List<HistoryEntry> cleaned = new ArrayList<>();
        for (HistoryEntry entry : data.history) {
            if (entry == null) {
                continue;
            }

            String normalizedAddress = normalizeAddress(entry.address);
            if (normalizedAddress.isEmpty()) {
                continue;
            }

            cleaned.add(new HistoryEntry(
                    normalizedAddress,
                    sanitizeBase64(entry.faviconBase64),
                    entry.lastJoinedEpochMillis
            ));
        }

        data.history = cleaned;
        trimHistoryToConfig();
        save();
    }

    private static void trimHistoryToConfig() {
        // normalize keeps maxServers at least 1, so subList is valid; the new ArrayList detaches
        // it from the old list.
        int max = data.config.maxServers;
        if (data.history.size() > max) {
            data.history = new ArrayList<>(data.history.subList(0, max));
        }
    }

    private static void save() {
        try {
            Files.createDirectories(FILE_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE_PATH)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            // Write failures are only logged, so memory can differ from disk.
            LOGGER.warn("Failed to save config to {}", FILE_PATH, e);
        }
    }

    private static String normalizeAddress(String address) {
        if (address == null) {
            return "";
        }
        // Locale.ROOT keeps lowercasing independent of the user's locale.
        return address.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Strips a port, or the brackets of an IPv6 literal such as "[::1]:25565", before comparing
     * the host; a bare IPv6 literal such as "::1" has no port.
     */
    private static boolean isLoopbackAddress(String normalizedAddress) {
        String host = normalizedAddress;
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            if (end > 0) {
                host = host.substring(1, end);
            }
        } else {
            int colon = host.indexOf(':');
            if (colon >= 0 && colon == host.lastIndexOf(':')) {
                host = host.substring(0, colon);
            }
        }

        // Only these three spellings match; another 127.x address does not.
        return host.equals("localhost") || host.equals("127.0.0.1") || host.equals("::1");
    }

    private static String encodeIcon(byte[] iconBytes) {
        if (iconBytes == null || iconBytes.length == 0) {
            return null;
        }

        try {
            // A null or empty result, or an exception, yields null.
            byte[] validated = ServerData.validateIcon(iconBytes);
            if (validated == null || validated.length == 0) {
                return null;
            }

            return Base64.getEncoder().encodeToString(validated);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String sanitizeBase64(String maybeBase64) {
        if (maybeBase64 == null || maybeBase64.isBlank()) {
            return null;
        }

        try {
            // Stored icons pass the same validation as new ones, so a bad icon becomes null while
            // its entry is kept.
            byte[] decoded = Base64.getDecoder().decode(maybeBase64);
            byte[] validated = ServerData.validateIcon(decoded);
            if (validated == null || validated.length == 0) {
                return null;
            }

            return Base64.getEncoder().encodeToString(validated);
        } catch (Exception ignored) {
            return null;
        }
    }

    public record HistoryEntry(String address, String faviconBase64, long lastJoinedEpochMillis) {
    }

    private static final class RootData {
        private DfmConfig config = new DfmConfig();
        private List<HistoryEntry> history = new ArrayList<>();
    }
}
