// Stand-in for the Minecraft 26.1 class of this name (Mojang names): host and port of a server.
package net.minecraft.client.multiplayer.resolver;

import java.net.IDN;

public final class ServerAddress {
    private final String host;
    private final int port;

    private ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    /** Reads host, host:port or [ipv6]:port; the port is 25565 when none is given. */
    public static ServerAddress parseString(String text) {
        String host = text;
        String port = null;
        int colon = text.indexOf(':');
        if (text.startsWith("[")) {
            int end = text.indexOf(']');
            if (end < 0 || end + 1 < text.length() && text.charAt(end + 1) != ':') {
                // A bad address throws here and at the port check below in this stub, unlike the
                // game, which returns a fixed invalid address instead.
                throw new IllegalArgumentException("Bad address: " + text);
            }
            host = text.substring(1, end);
            port = end + 1 < text.length() ? text.substring(end + 2) : null;
        } else if (colon >= 0 && colon == text.lastIndexOf(':')) {
            host = text.substring(0, colon);
            port = text.substring(colon + 1);
        }
        int portNumber = port == null ? 25565 : Integer.parseInt(port);
        if (host.isEmpty() || portNumber < 0 || portNumber > 65535) {
            throw new IllegalArgumentException("Bad address: " + text);
        }
        return new ServerAddress(host, portNumber);
    }

    public static boolean isValidAddress(String text) {
        try {
            IDN.toASCII(parseString(text).getHost());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
