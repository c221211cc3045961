/*
 * Each target resolves at once into a plain list of players, and ALL takes the current server's
 * players.
 */
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Stand-in of Forge's PacketDistributor: picks the players a message goes to. */
public record PacketDistributor<T>(Function<Supplier<T>, List<ServerPlayer>> receivers) {

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(none -> List.copyOf(ServerLifecycleHooks.getCurrentServer().players));

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(receivers.apply(input));
    }

    public PacketTarget noArg() {
        return with(null);
    }

    public record PacketTarget(List<ServerPlayer> players) {
    }
}
