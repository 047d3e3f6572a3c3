// Stand-in for the game's server: answers only the status request of the pinger stand-in
// (net.minecraft.client.multiplayer.ServerStatusPinger) with its favicon. Arguments: host port [png-file].
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // With no third argument the favicon line is empty; the game's server instead loads
        // server-icon.png from its working folder.
        String favicon = args.length > 2 ? Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of(args[2]))) : "";
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName(args[0]))) {
            System.out.println("Status server listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket client = server.accept()) {
                    client.setSoTimeout(5000);
                    String request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                    if ("status".equals(request)) {
                        client.getOutputStream().write((favicon + "\n").getBytes(StandardCharsets.US_ASCII));
                    }
                } catch (IOException e) {
                    System.out.println("Status request failed: " + e);
                }
            }
        }
    }
}
