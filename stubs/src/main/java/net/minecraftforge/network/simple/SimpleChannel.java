/*
 * Messages are delivered in process: send encodes once, then for each player decodes, handles the
 * message and runs that player's client.
 */
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Stand-in of Forge's SimpleChannel: each receiving player's client decodes the bytes sent and handles the message. */
public class SimpleChannel {

    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    /**
     * The id and direction are ignored; messages are keyed by class, so the last builder added for
     * a class wins.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        MessageBuilder<M> builder = new MessageBuilder<>();
        builder.type = type;
        return builder;
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        MessageBuilder<M> registered = (MessageBuilder<M>) messages.get(message.getClass());
        ByteBuf bytes = Unpooled.buffer();
        registered.encoder.accept(message, new FriendlyByteBuf(bytes));
        for (ServerPlayer player : target.players()) {
            // Each client reads the same bytes from their start
            registered.consumer.accept(registered.decoder.apply(new FriendlyByteBuf(bytes.duplicate())), NetworkEvent.Context::new);
            player.client.run();
        }
    }

    public class MessageBuilder<M> {

        private Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            messages.put(type, this);
        }
    }
}
