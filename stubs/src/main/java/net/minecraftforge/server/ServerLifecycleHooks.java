package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in of Forge's ServerLifecycleHooks: the running server, or null. */
public final class ServerLifecycleHooks {

    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }
}
