/*
 * Declares a versioned Forge SimpleChannel and uses it to push the current factor values from
 * CCFConfig to clients. register() must run before any send so that SyncFactorsPacket has its id.
 * A player who logs in gets a snapshot, and broadcast() sends one to everyone while a server is
 * running.
 */
package com.norvaria.createcoolingfan.network;

import com.norvaria.createcoolingfan.config.CCFConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/** CCF 自定义网络通道 + 服务端 → 客户端因子同步。 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CCFNetwork {

    /**
     * Both sides must report this same string, because a peer is accepted only when it equals the
     * local value.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("createcoolingfan", "sync"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private CCFNetwork() {
    }

    public static void register() {
        // Ids follow registration order, so new messages go after SyncFactorsPacket to keep its id
        // 0 on both sides.
        int id = 0;
        CHANNEL.messageBuilder(SyncFactorsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncFactorsPacket::encode)
                .decoder(SyncFactorsPacket::decode)
                .consumerMainThread(SyncFactorsPacket::handle)
                .add();
    }

    /** 玩家登录时给其推送当前因子。 */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side player instances are sent a packet; any other entity type is skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), snapshot());
        }
    }

    /** 广播当前因子给所有在线玩家。 */
    public static void broadcast() {
        // With no running server there is no one to send to, so the method returns early.
        if (ServerLifecycleHooks.getCurrentServer() == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.ALL.noArg(), snapshot());
    }

    /**
     * The config is read at call time, so each packet carries the values current at that moment.
     */
    private static SyncFactorsPacket snapshot() {
        return new SyncFactorsPacket(CCFConfig.defaultFactor(), CCFConfig.idFactors());
    }
}
