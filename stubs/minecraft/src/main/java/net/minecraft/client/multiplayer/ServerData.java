// Stand-in for the Minecraft 26.1 class of this name (Mojang names): a server's address and icon.
package net.minecraft.client.multiplayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;

/**
 * Keeps only name, address, type and icon bytes, unlike the game's class, which also holds the
 * status message, ping and player counts.
 */
public class ServerData {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    public String name;
    public String ip;
    public final Type type;
    private byte[] iconBytes;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public byte[] getIconBytes() {
        return this.iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    /** Returns the bytes when they are a 64x64 PNG, otherwise null. */
    public static byte[] validateIcon(byte[] bytes) {
        if (bytes == null || bytes.length < PNG_SIGNATURE.length
                || !Arrays.equals(Arrays.copyOf(bytes, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image != null && image.getWidth() == 64 && image.getHeight() == 64 ? bytes : null;
        } catch (Exception e) {
            return null;
        }
    }

    public enum Type {
        LAN,
        REALM,
        OTHER
    }
}
