// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a text, plain or translated.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translate;

    private Component(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    /** A translated text is looked up in en_us; an unknown key shows as itself, as in the game. */
    public String getString() {
        return this.translate ? language().getOrDefault(this.text, this.text) : this.text;
    }

    /** Reads assets/<id>/lang/en_us.json of every loaded mod, once. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            ClassLoader loader = Component.class.getClassLoader();
            try {
                // Only the en_us files of jars that have a fabric.mod.json are read here, whereas
                // the game translates into the player's chosen language.
                for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                    String id = read(mod).get("id").getAsString();
                    for (URL lang : Collections.list(loader.getResources("assets/" + id + "/lang/en_us.json"))) {
                        read(lang).entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return language;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
