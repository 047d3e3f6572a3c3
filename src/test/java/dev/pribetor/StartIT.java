package dev.pribetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

/** Client start: the loader stand-in calls the mod's entrypoint, which writes the config file. */
class StartIT {
    @Test
    void startOnEmptyGameDirWritesDefaults() throws Exception {
        // With no config file, the entrypoint writes these defaults, which PanelIT counts from: 8
        // rows, 170 pixels and 10-pixel icons.
        JsonObject file = Game.start(false, null).file();
        assertEquals("{\"maxServers\":8,\"panelX\":6,\"panelY\":6,\"panelWidth\":170,\"rowHeight\":12,\"iconSize\":10}",
                file.get("config").toString());
        assertEquals(0, file.getAsJsonArray("history").size());
    }
}
