/*
 * Server-to-client signal with no payload that stops the running replay: handle queues
 * ClientReplayManager.stopReplay on the client main thread, and the DistExecutor guard skips it on
 * a server.
 */
package com.galratra.network;

import com.galratra.replay.ClientReplayManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet serveur -> client : arrête le replay en cours
 */
public class StopReplayPacket {

    public StopReplayPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
        // No data
    }

    public static StopReplayPacket decode(FriendlyByteBuf buf) {
        return new StopReplayPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientReplayManager.stopReplay());
        });
        ctx.get().setPacketHandled(true);
    }
}
