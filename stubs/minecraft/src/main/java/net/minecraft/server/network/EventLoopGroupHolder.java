// Stand-in for the Minecraft 26.1 class of this name (Mojang names): the threads that network I/O runs on.
package net.minecraft.server.network;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventLoopGroupHolder {
    private static final EventLoopGroupHolder REMOTE = new EventLoopGroupHolder();

    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Netty Client IO");
        thread.setDaemon(true);
        return thread;
    });

    private EventLoopGroupHolder() {
    }

    /** One group for all remote connections; the native transport flag has no meaning here. */
    public static EventLoopGroupHolder remote(boolean useNativeTransport) {
        return REMOTE;
    }

    public Executor executor() {
        return this.executor;
    }
}
