package dev.pribetor;

import static dev.pribetor.Game.call;
import static dev.pribetor.Game.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings job: the Config link, the Cloth Config stand-in's screen and coming back from it. */
class SettingsIT {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // iconSize 14 differs from the default of 10, so pressing Reset shows up in the saved
        // file.
        game = Game.start(true, """
                {"config": {"maxServers": 8, "panelX": 6, "panelY": 6, "panelWidth": 170, "rowHeight": 12, "iconSize": 14},
                 "history": [{"address": "a.invalid"}, {"address": "b.invalid"}, {"address": "c.invalid"}]}
                """);
        call(game.minecraft, "openDirectConnect");
        game.frame();
    }

    @Test
    void savedSettingsTakeEffectOnTheSameScreen() throws Exception {
        Object screen = game.screen();
        game.click(game.widget("Config"));
        List<Object> sliders = game.widgets("IntegerSliderEntry");
        List<String> labels = new ArrayList<>();
        for (Object slider : sliders) {
            labels.add(Game.label(slider));
        }
        assertEquals(List.of("Max servers", "Panel X", "Panel Y", "Panel width", "Row height", "Icon size"), labels);
        assertEquals(14, get(sliders.get(5), "getValue"));

        // A click sets a slider by its fraction of the 150-pixel width: 5 pixels in lands on
        // maxServers 2, and 149 pixels is the right end, giving panelWidth 339 and rowHeight 22.
        game.clickAt(get(sliders.get(0), "getX") + 5, get(sliders.get(0), "getY") + 1);
        game.clickAt(get(sliders.get(3), "getX") + 149, get(sliders.get(3), "getY") + 1);
        game.clickAt(get(sliders.get(4), "getX") + 149, get(sliders.get(4), "getY") + 1);
        // Icon size's Reset button, which follows its slider.
        game.click(game.widgets().get(game.widgets().indexOf(sliders.get(5)) + 1));
        game.click(game.widget("Save"));

        // Save returns to the very screen that opened the settings, not to a new one.
        assertSame(screen, game.screen());
        assertEquals("{\"maxServers\":2,\"panelX\":6,\"panelY\":6,\"panelWidth\":339,\"rowHeight\":22,\"iconSize\":10}",
                game.file().get("config").toString());
        // The new maxServers of 2 trims the three stored entries as soon as the settings are
        // saved.
        assertEquals(2, game.file().getAsJsonArray("history").size());
        List<Object> rows = game.widgets("PlainTextButton");
        assertEquals(3, rows.size());
        // Two history rows, then the Config link, which comes last.
        assertEquals("Config", Game.label(rows.get(2)));
        // Row 1 starts at panelY 6 plus one step: rowHeight 22 and one pixel.
        assertEquals(6 + 23, get(rows.get(1), "getY"));
        assertEquals(22, get(rows.get(1), "getHeight"));
    }

    @Test
    void cancelChangesNothingAndTheScreenStillPings() throws Exception {
        Object screen = game.screen();
        String file = game.file().toString();
        game.click(game.widget("Config"));
        Object maxServers = game.widgets("IntegerSliderEntry").get(0);
        // Max servers is moved to its top value before Cancel, so any leak into the file would
        // show in the comparison.
        game.clickAt(get(maxServers, "getX") + 149, get(maxServers, "getY") + 1);
        game.click(game.widget("Cancel"));
        assertSame(screen, game.screen());
        assertEquals(file, game.file().toString());
    }
}
