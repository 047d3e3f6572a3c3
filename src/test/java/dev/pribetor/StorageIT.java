/*
 * Checks DfmStorage's rules directly. start boots the game once with an out-of-range config and an
 * untidy history, keeps the file as the mod rewrote it at start, and loads DfmStorage through the
 * game's class loader so that Game.call can invoke its static methods by name. The later tests
 * share that one storage and its history, so each compares only the entries it added, or the
 * history before and after.
 */
package dev.pribetor;

import static dev.pribetor.Game.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DfmStorage's rules, on the mod's classes as the loader stand-in loads them. */
class StorageIT {
    /**
     * A 64-pixel PNG is a favicon that the storage keeps; the 32-pixel one is dropped, as
     * startCleansTheFile and anInvalidFaviconLeavesTheStoredOne show.
     */
    static final byte[] ICON = png(64);
    static final byte[] SMALL_ICON = png(32);
    static JsonObject fileAtStart;
    static Class<?> storage;

    @BeforeAll
    static void start() throws Exception {
        // Every config value except panelY lies outside the range the mod keeps, and the three
        // entries cover a blank address, a padded mixed-case one with the small icon, and one with
        // a valid icon.
        Game game = Game.start(false, """
                {"config": {"maxServers": 50, "panelX": -5, "panelY": 6, "panelWidth": 100, "rowHeight": 40, "iconSize": 3},
                 "history": [{"address": "  ", "lastJoinedEpochMillis": 1},
                             {"address": " Keep.Example ", "faviconBase64": "%s", "lastJoinedEpochMillis": 2},
                             {"address": "icon.example", "faviconBase64": "%s", "lastJoinedEpochMillis": 3}]}
                """.formatted(base64(SMALL_ICON), base64(ICON)));
        fileAtStart = game.file();
        // Loaded by name from the game's loader, which defines the mod's classes child-first; a
        // DfmStorage from the test class path would be a separate class with its own static state.
        storage = game.loader.loadClass("dev.pribetor.client.DfmStorage");
    }

    @Test
    void startCleansTheFile() {
        // Each value is clamped into its range: maxServers 50 to 30, panelX -5 to 0, panelWidth
        // 100 to 120, rowHeight 40 to 22 and iconSize 3 to 8, while panelY 6 is kept.
        assertEquals("{\"maxServers\":30,\"panelX\":0,\"panelY\":6,\"panelWidth\":120,\"rowHeight\":22,\"iconSize\":8}",
                fileAtStart.get("config").toString());
        // The blank entry is dropped, Keep.Example is trimmed, lower-cased and loses its 32-pixel
        // favicon, and the order and lastJoinedEpochMillis stay as written.
        assertEquals("[{\"address\":\"keep.example\",\"lastJoinedEpochMillis\":2},"
                + "{\"address\":\"icon.example\",\"faviconBase64\":\"" + base64(ICON) + "\",\"lastJoinedEpochMillis\":3}]",
                fileAtStart.get("history").toString());
    }

    @Test
    void loopbackAddressesAreNotRecorded() throws Exception {
        List<String> before = addresses();
        for (String address : List.of("localhost", " LocalHost:25565", "127.0.0.1:25566", "[::1]:25565", "::1")) {
            // Passing the Class makes Game.call invoke the static method; the null favicon records
            // an address with no icon.
            call(storage, "addRecentServer", address, null);
        }
        assertEquals(before, addresses());
    }

    @Test
    void anAddressIsRecordedOnceLowerCasedAtTheFront() throws Exception {
        call(storage, "addRecentServer", "Dup.Example:1", null);
        call(storage, "addRecentServer", " dup.example:1 ", null);
        List<String> addresses = addresses();
        assertEquals("dup.example:1", addresses.get(0));
        // The second call differs only by case and padding, so it moves the one entry to the front
        // rather than adding another.
        assertEquals(1, addresses.stream().filter("dup.example:1"::equals).count());
    }

    @Test
    void lowerMaxServersTrimsTheHistory() throws Exception {
        call(storage, "addRecentServer", "one.example", null);
        call(storage, "addRecentServer", "two.example", null);
        call(storage, "addRecentServer", "three.example", null);
        Object config = call(storage, "getConfig");
        // maxServers is set through a public field, and updateConfig then applies it; with 2, only
        // the two newest of the three remain.
        config.getClass().getField("maxServers").set(config, 2);
        call(storage, "updateConfig", config);
        assertEquals(List.of("three.example", "two.example"), addresses());
    }

    @Test
    void anInvalidFaviconLeavesTheStoredOne() throws Exception {
        call(storage, "addRecentServer", "icon2.example", ICON);
        // A 32-pixel image is rejected, so the 64-pixel favicon stored by addRecentServer stays;
        // index 0 is the newest entry.
        call(storage, "updateFavicon", "icon2.example", SMALL_ICON);
        Object entry = ((List<?>) call(storage, "getHistory")).get(0);
        assertEquals(base64(ICON), call(entry, "faviconBase64"));
    }

    private static List<String> addresses() throws Exception {
        List<String> addresses = new ArrayList<>();
        for (Object entry : (List<?>) call(storage, "getHistory")) {
            addresses.add((String) call(entry, "address"));
        }
        return addresses;
    }

    /**
     * A square filled in the Graphics' default colour, which PanelIT reads back as white; an
     * IOException is rethrown unchecked so that static field initialisers can call this.
     */
    static byte[] png(int size) {
        try {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(0, 0, size, size);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
