// Stand-in for the Minecraft 26.1 client (Mojang names): the current screen, the client thread's task
// queue, input and the frame that each call of runFrame draws into an image (GUI scale 2).
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.TextureManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    /**
     * Fixed here; the game derives the GUI scale from the window size and its options.
     */
    public static final int GUI_SCALE = 2;
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    public final Font font = new Font();
    public Screen screen;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final BufferedImage frame = new BufferedImage(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE, BufferedImage.TYPE_INT_RGB);
    private volatile boolean running = true;
    private int mouseX;
    private int mouseY;

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        // A null screen stays null here; the game opens the title screen instead when no world is
        // loaded.
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Queues work for the client thread, which runs it at the start of the next frame. */
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    /**
     * The game's way into Direct Connect: a join connects (logged here) and, as when the player
     * comes back from that server, opens Direct Connect again; Cancel stops the game.
     */
    public void openDirectConnect() {
        ServerData serverData = new ServerData("Minecraft Server", "", ServerData.Type.OTHER);
        setScreen(new DirectJoinServerScreen(null, joined -> {
            if (joined) {
                LOGGER.info("Connecting to {}", serverData.ip);
                openDirectConnect();
            } else {
                this.running = false;
            }
        }, serverData));
    }

    /** Runs the queued tasks, then draws the current screen into the frame. */
    public void runFrame() {
        for (Runnable task; (task = this.tasks.poll()) != null; ) {
            task.run();
        }
        if (this.screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this.frame, GUI_SCALE, this.textureManager);
            this.screen.extractRenderState(graphics, this.mouseX, this.mouseY, 0.0F);
            graphics.close();
        }
    }

    public BufferedImage frame() {
        return this.frame;
    }

    public boolean isRunning() {
        return this.running;
    }

    // Input, in GUI pixels, on the client thread.

    public void mouseMoved(double x, double y) {
        this.mouseX = (int) x;
        this.mouseY = (int) y;
    }

    public void mouseClicked(double x, double y) {
        mouseMoved(x, y);
        if (this.screen != null) {
            this.screen.mouseClicked(x, y);
        }
    }

    public void mouseDragged(double x, double y) {
        mouseMoved(x, y);
        if (this.screen != null) {
            this.screen.mouseDragged(x, y);
        }
    }

    public void charTyped(char character) {
        if (this.screen != null) {
            this.screen.charTyped(character);
        }
    }
}
