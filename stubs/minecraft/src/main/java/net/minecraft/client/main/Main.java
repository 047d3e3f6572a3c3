// Stand-in for the Minecraft 26.1 client's main class: opens the window with the Direct Connect screen
// and runs the client thread until the game stops. The launcher passes --gameDir; the mod loader uses it.
package net.minecraft.client.main;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // The args array is never read here, while Minecraft's Main parses the launcher's options,
        // such as --gameDir, before the client starts.
        Minecraft minecraft = new Minecraft();
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                graphics.drawImage(minecraft.frame(), 0, 0, null);
            }
        };
        panel.setPreferredSize(new java.awt.Dimension(minecraft.frame().getWidth(), minecraft.frame().getHeight()));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                minecraft.execute(() -> minecraft.mouseClicked(gui(e.getX()), gui(e.getY())));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                minecraft.execute(() -> minecraft.mouseDragged(gui(e.getX()), gui(e.getY())));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                minecraft.execute(() -> minecraft.mouseMoved(gui(e.getX()), gui(e.getY())));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        JFrame window = new JFrame("Minecraft 26.1");
        window.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                minecraft.execute(() -> minecraft.charTyped(e.getKeyChar()));
            }
        });
        window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        window.add(panel);
        window.pack();
        window.setVisible(true);

        minecraft.openDirectConnect();
        while (minecraft.isRunning()) {
            minecraft.runFrame();
            panel.repaint();
            Thread.sleep(16L);
        }
        window.dispose();
        System.exit(0);
    }

    private static double gui(int windowPixel) {
        return (double) windowPixel / Minecraft.GUI_SCALE;
    }
}
