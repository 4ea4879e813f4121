// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel (GalraTra test host).
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.annotation.Nullable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Messages by index; "sending" encodes into bytes, decodes them and runs the handler of the receiving side in this JVM. */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new ConcurrentHashMap<>();
    private final Map<Integer, MessageBuilder<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends a message to the players of the target; it reaches the client only when one of them is the client's own player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ByteBuf bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        Minecraft minecraft = Minecraft.m_91087_();
        UUID clientId = minecraft == null || minecraft.f_91074_ == null ? null : minecraft.f_91074_.m_20148_();
        // Players other than the client's own get nothing here, unlike Forge, which writes the
        // packet to each target player's connection.
        for (ServerPlayer player : target.players()) {
            if (clientId != null && player != null && clientId.equals(player.m_20148_())) {
                // The client side is handled on the sending thread with no sender, unlike Forge,
                // where the packet arrives on the network thread and carries the connection in its
                // context.
                deliver(bytes, null);
            }
        }
    }

    /** Sends a message from the client's player to the current server, which handles it with that player as sender. */
    public <M> void sendToServer(M message) {
        ByteBuf bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (minecraft == null || minecraft.f_91074_ == null || server == null) {
            LOGGER.warn("Dropped {} on {}: the client is not connected to a server", message.getClass().getSimpleName(), name);
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        if (sender == null) {
            LOGGER.warn("Dropped {} on {}: the client's player is not on the server", message.getClass().getSimpleName(), name);
            return;
        }
        deliver(bytes, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> ByteBuf encode(M message, NetworkDirection direction) {
        MessageBuilder<M> registration = (MessageBuilder<M>) byClass.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        if (registration.direction != null && registration.direction != direction) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is registered for "
                    + registration.direction + " but was sent " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(registration.index & 0xff);
        registration.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(ByteBuf bytes, @Nullable ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes.copy());
        MessageBuilder<M> registration = (MessageBuilder<M>) byIndex.get((int) buf.readUnsignedByte());
        M message = registration.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the calling thread here, unlike Forge's consumerMainThread,
        // which queues it on the main thread with enqueueWork. The message is marked handled only
        // after the handler returns.
        registration.consumer.accept(message, () -> context);
        context.setPacketHandled(true);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        @Nullable
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, @Nullable NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.byClass.put(type, this);
            channel.byIndex.put(index, this);
        }
    }
}
