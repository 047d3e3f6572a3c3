package dev.pribetor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.fabricmc.loader.launch.Launcher;

/**
 * Starts the game stand-in the way start.sh does, through the loader stand-in, with the built mod
 * in a fresh game dir. Game and mod classes live in the launcher's class loader, so the tests reach
 * them by name and act as a player would: typing, clicking, and looking at the frame.
 */
final class Game {
    final Path dir;
    final ClassLoader loader;
    final Object minecraft;
    /**
     * Null until the first frame(), so rgb needs a frame first.
     */
    private BufferedImage lastFrame;

    private Game(Path dir, ClassLoader loader) throws Exception {
        this.dir = dir;
        this.loader = loader;
        // Made by name through the launcher's loader, because the Minecraft class on the test
        // class path is a different copy that has not passed through Mixin.
        this.minecraft = loader.loadClass("net.minecraft.client.Minecraft").getConstructor().newInstance();
    }

    /** Once a JVM: Mixin's state is global. A non-null configJson is the config file found at start. */
    static Game start(boolean withClothConfig, String configJson) throws Exception {
        // A fresh directory on each start, so no config file or mod from an earlier start is seen.
        Path dir = Files.createTempDirectory("pribetor-game");
        Files.createDirectories(dir.resolve("mods"));
        Files.createDirectories(dir.resolve("config"));
        // The pribetor.jar system property must name the built mod jar; without it Path.of gets
        // null and throws.
        Files.copy(Path.of(System.getProperty("pribetor.jar")), dir.resolve("mods/pribetor.jar"));
        if (withClothConfig) {
            // Cloth Config is whichever jar on the test class path holds that class; it is copied
            // into mods so the launcher loads it as a mod.
            Files.copy(jarOf("me/shedaniel/clothconfig2/api/ConfigBuilder.class"), dir.resolve("mods/cloth-config.jar"));
        }
        if (configJson != null) {
            Files.writeString(dir.resolve("config/pribetor_26_1.json"), configJson);
        }
        return new Game(dir, Launcher.launch(List.of(jarOf("net/minecraft/client/Minecraft.class")), dir));
    }

    private static Path jarOf(String classFile) throws Exception {
        // Works only for a class inside a jar: a missing class gives null here, and a class in a
        // directory gives a connection that is not a JarURLConnection.
        JarURLConnection jar = (JarURLConnection) ClassLoader.getSystemResource(classFile).openConnection();
        return Path.of(jar.getJarFileURL().toURI());
    }

    JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(this.dir.resolve("config/pribetor_26_1.json"))).getAsJsonObject();
    }

    /** Calls the public method of that name and arity; a Class target means a static method. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // The first public method with a matching name and argument count wins; parameter types
        // are not compared, so overloads of equal arity cannot be told apart.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the called method's own exception, not the reflection wrapper.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object screen() throws Exception {
        return this.minecraft.getClass().getField("screen").get(this.minecraft);
    }

    @SuppressWarnings("unchecked")
    List<Object> widgets() throws Exception {
        return (List<Object>) call(screen(), "children");
    }

    /** The screen's widgets of the class with that simple name. */
    List<Object> widgets(String className) throws Exception {
        // A copy, so the filtering never changes the list the screen returned.
        List<Object> widgets = new ArrayList<>(widgets());
        widgets.removeIf(widget -> !widget.getClass().getSimpleName().equals(className));
        return widgets;
    }

    static String label(Object widget) throws Exception {
        return (String) call(call(widget, "getMessage"), "getString");
    }

    static int get(Object widget, String getter) throws Exception {
        return (Integer) call(widget, getter);
    }

    /**
     * The first widget whose text equals the label exactly, or null.
     */
    Object widget(String label) throws Exception {
        for (Object widget : widgets()) {
            if (label(widget).equals(label)) {
                return widget;
            }
        }
        return null;
    }

    /** A click one pixel inside the widget's top left corner, then a frame. */
    void click(Object widget) throws Exception {
        clickAt(get(widget, "getX") + 1, get(widget, "getY") + 1);
    }

    void clickAt(double x, double y) throws Exception {
        call(this.minecraft, "mouseClicked", x, y);
        frame();
    }

    /** Types the text into the focused widget, then presses Enter. */
    void typeAndEnter(String text) throws Exception {
        // Enter goes in as a '\n' character through charTyped, not as a key press. Only one frame
        // follows all the characters.
        for (char c : (text + "\n").toCharArray()) {
            call(this.minecraft, "charTyped", c);
        }
        frame();
    }

    void frame() throws Exception {
        call(this.minecraft, "runFrame");
        this.lastFrame = (BufferedImage) call(this.minecraft, "frame");
    }

    /** The colour at a GUI pixel of the last frame. */
    int rgb(int x, int y) {
        // Each GUI pixel is two frame pixels each way, and 2x+1 reads the lower right one of its
        // block, so GUI (3, 4) reads frame (7, 9). The mask drops alpha.
        return this.lastFrame.getRGB(x * 2 + 1, y * 2 + 1) & 0xFFFFFF;
    }

    /** Runs frames until the condition holds, for at most ten seconds. */
    boolean frameUntil(BooleanSupplier condition) throws Exception {
        // Runs at least one frame and checks after each one, 50 ms apart. Returns false on timeout
        // rather than failing.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            frame();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
