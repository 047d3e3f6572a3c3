package dev.pribetor.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric client entrypoint; loading storage here means the config file exists and is cleaned
 * before any screen reads it.
 */
public final class PribeTorClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Load config and history on client start.
        DfmStorage.bootstrap();
    }
}
