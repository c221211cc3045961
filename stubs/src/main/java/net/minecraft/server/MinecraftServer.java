package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Stand-in of Minecraft's MinecraftServer with Forge's hooks: loads its data at start and on /reload, takes logins. */
public class MinecraftServer {

    public final List<ServerPlayer> players = new ArrayList<>();

    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        reloadResources();
    }

    /**
     * Runs each listener at once with a null manager; Minecraft's takes pack ids and reloads
     * asynchronously, returning a future.
     */
    public void reloadResources() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(null);
        }
    }

    public void login(ServerPlayer player) {
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
}
