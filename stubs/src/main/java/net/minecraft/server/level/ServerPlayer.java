package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** Stand-in of Minecraft's ServerPlayer, with its game client, which runs after handling each packet. */
public class ServerPlayer extends Player {

    public final Runnable client;

    public ServerPlayer(Runnable client) {
        this.client = client;
    }
}
