// Stand-in for the Minecraft 26.1 class of this name (Mojang names). It asks a server for its status
// in a plain protocol shared with the server stand-in (net.minecraft.server.Main), not the game's:
// the client sends the line "status", the server answers one line, its PNG favicon in Base64.
package net.minecraft.client.multiplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.server.network.EventLoopGroupHolder;

public class ServerStatusPinger {
    private final List<Connection> connections = new ArrayList<>();

    /**
     * Resolves the host at once (UnknownHostException when it does not resolve), then connects and
     * reads the status on the group's threads; tick hands the answer to the ServerData.
     */
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult,
                           EventLoopGroupHolder group) throws UnknownHostException {
        ServerAddress address = ServerAddress.parseString(data.ip);
        InetSocketAddress target = new InetSocketAddress(InetAddress.getByName(address.getHost()), address.getPort());
        Socket socket = new Socket();
        CompletableFuture<String> status = CompletableFuture.supplyAsync(() -> {
            try (socket) {
                socket.connect(target, 5000);
                socket.setSoTimeout(5000);
                socket.getOutputStream().write("status\n".getBytes(StandardCharsets.US_ASCII));
                socket.getOutputStream().flush();
                return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, group.executor());
        synchronized (this.connections) {
            this.connections.add(new Connection(data, onPersistentDataChange, onPingResult, socket, status));
        }
    }

    /** Applies each status that has arrived: a valid favicon goes into the ServerData. */
    public void tick() {
        synchronized (this.connections) {
            for (Iterator<Connection> it = this.connections.iterator(); it.hasNext(); ) {
                Connection connection = it.next();
                if (!connection.status.isDone()) {
                    continue;
                }
                it.remove();
                // Only the favicon is applied here; the game's pinger also fills in the message of
                // the day, player count, version and ping.
                String favicon = connection.status.exceptionally(e -> null).join();
                if (favicon == null) {
                    continue;
                }
                byte[] icon = null;
                try {
                    icon = ServerData.validateIcon(Base64.getDecoder().decode(favicon));
                } catch (IllegalArgumentException e) {
                    // Not Base64: no icon.
                }
                if (!Arrays.equals(icon, connection.data.getIconBytes())) {
                    connection.data.setIconBytes(icon);
                    connection.onPersistentDataChange.run();
                }
                connection.onPingResult.run();
            }
        }
    }

    /** Closes every connection that is still open. */
    public void removeAll() {
        synchronized (this.connections) {
            for (Connection connection : this.connections) {
                try {
                    connection.socket.close();
                } catch (IOException ignored) {
                    // Closing anyway.
                }
            }
            this.connections.clear();
        }
    }

    private record Connection(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult,
                              Socket socket, CompletableFuture<String> status) {
    }
}
