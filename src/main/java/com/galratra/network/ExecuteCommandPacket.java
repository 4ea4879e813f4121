/*
 * Carries one command string from server to client. encode writes it as a UTF string, decode reads
 * it back, and handle queues the run on the client main thread through
 * ClientPacketHandler.executeCommand. The DistExecutor guard means nothing runs when the handler
 * is reached on a dedicated server.
 */
package com.galratra.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquet serveur -> client : fait executer une commande par le client (au nom du staff)
 */
public class ExecuteCommandPacket {

    private final String command;

    public ExecuteCommandPacket(String command) {
        this.command = command;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(command);
    }

    public static ExecuteCommandPacket decode(FriendlyByteBuf buf) {
        return new ExecuteCommandPacket(buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Capture fields BEFORE entering DistExecutor
            String cmd = this.command;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.executeCommand(cmd));
        });
        // Marked handled right away; the command itself runs later from the queued work.
        ctx.get().setPacketHandled(true);
    }
}
