package dev.pribetor;

import static dev.pribetor.Game.call;
import static dev.pribetor.Game.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The panel's jobs through the mixin as Mixin applies it, without Cloth Config. */
class PanelIT {
    static final String SERVER = "127.0.0.2:25581";
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path icon = Files.write(Files.createTempFile("icon", ".png"), StorageIT.png(64));
        // A daemon thread, so the server never keeps the JVM alive; the icon file is the 64-pixel
        // PNG that the favicon test later finds stored from the ping.
        Thread server = new Thread(() -> {
            try {
                net.minecraft.server.Main.main(new String[] {"127.0.0.2", "25581", icon.toString()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        game = Game.start(false, null);
        call(game.minecraft, "openDirectConnect");
        game.frame();
    }

    @Test
    void joiningRecordsTheHistory() throws Exception {
        // Expected: the padded mixed-case address is stored trimmed and lower-cased, localhost is
        // dropped as loopback, and the second SERVER moves to the front rather than being added
        // twice, giving SERVER then play.example.invalid.
        for (String address : List.of(SERVER, " Play.Example.INVALID ", "localhost:25565", SERVER)) {
            game.typeAndEnter(address);
        }
        List<String> history = history();
        assertEquals(List.of(SERVER, "play.example.invalid"), history.subList(0, 2));
        assertEquals(1, history.stream().filter(SERVER::equals).count());
    }

    @Test
    void panelShowsTheEntriesAtTheConfiguredPlaceCutToItsWidth() throws Exception {
        String longName = "a-name-too-long-for-the-panel-of-170-pixels.example.invalid";
        // Nine entries against the default maxServers of 8: entry 0 falls off, and row i shows
        // entry 8 - i, newest first.
        for (int i = 0; i < 9; i++) {
            game.typeAndEnter(i + longName);
        }
        List<Object> rows = game.widgets("PlainTextButton");
        assertEquals(8, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String label = Game.label(rows.get(i));
            assertEquals(6, get(rows.get(i), "getX"));
            // Rows step by 13 pixels from panelY 6: the default rowHeight of 12 plus one.
            assertEquals(6 + i * 13, get(rows.get(i), "getY"));
            String address = (8 - i) + longName;
            assertTrue(address.startsWith(label) && label.length() < address.length(), label);
            // 170 is the default panel width; 10 and 3 leave room for the default 10-pixel icon
            // and the gap before it.
            assertTrue(get(rows.get(i), "getWidth") <= 170 - 10 - 3);
        }
        // Without Cloth Config the panel offers no Config link.
        assertTrue(game.widget("Config") == null);
    }

    @Test
    void faviconIsDrawnFromThePingThenFromTheStoredCopy() throws Exception {
        // Port 1 has no server, so this row's ping fails; SERVER, typed last, becomes row 0.
        game.typeAndEnter("127.0.0.2:1");
        game.typeAndEnter(SERVER);
        Object row = game.widgets("PlainTextButton").get(0);
        int iconX = get(row, "getX") + get(row, "getWidth") + 3 + 5;
        // The icon appears only once the ping has answered, so frames run until it does, for up to
        // ten seconds.
        assertTrue(game.frameUntil(() -> game.rgb(iconX, 6 + 1 + 5) == 0xFFFFFF));
        assertEquals(StorageIT.base64(StorageIT.png(64)),
                game.file().getAsJsonArray("history").get(0).getAsJsonObject().get("faviconBase64").getAsString());
        Object refusedRow = game.widgets("PlainTextButton").get(1);
        // The failed ping leaves no favicon, so the same spot one row lower (6 + 13) shows
        // 0x202020 instead of white.
        assertEquals(0x202020, game.rgb(get(refusedRow, "getX") + get(refusedRow, "getWidth") + 3 + 5, 6 + 13 + 1 + 5));

        // A fresh screen has pinged nothing yet, so white after a single frame can only come from
        // the favicon stored in the file.
        call(game.minecraft, "openDirectConnect");
        game.frame();
        assertEquals(0xFFFFFF, game.rgb(iconX, 6 + 1 + 5));
    }

    @Test
    void clickOnARowJoinsItAgain() throws Exception {
        game.typeAndEnter("first.example");
        game.typeAndEnter("second.example");
        Object screen = game.screen();
        // The edit box is the screen's first child; it is kept to check that the click copies the
        // address into it.
        Object editBox = game.widgets().get(0);
        game.click(game.widget("first.example"));
        assertEquals("first.example", call(editBox, "getValue"));
        // Joining leaves the direct-connect screen, and the joined row moves to the front of the
        // history.
        assertNotSame(screen, game.screen());
        assertEquals("first.example", history().get(0));
    }

    static List<String> history() throws Exception {
        JsonArray entries = game.file().getAsJsonArray("history");
        List<String> addresses = new ArrayList<>();
        entries.forEach(entry -> addresses.add(entry.getAsJsonObject().get("address").getAsString()));
        return addresses;
    }
}
