/*
 * Sends a target player's id and name to the client and opens the report screen for that player.
 * Both fields are written and read in the same order, and the screen call runs only on the client
 * dist.
 */
package com.galratra.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Ouvre le GUI de report côté client
 */
public class OpenReportGuiPacket {

    private final UUID targetUuid;
    private final String targetName;

    public OpenReportGuiPacket(UUID targetUuid, String targetName) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    public void encode(FriendlyByteBuf buf) {
        // The id is written before the name, and decode must read them back in that same order.
        buf.m_130077_(targetUuid);
        // Uses argument 64, the same value that decode passes when it reads the name back.
        buf.m_130072_(targetName, 64);
    }

    public static OpenReportGuiPacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        String name = buf.m_130136_(64);
        return new OpenReportGuiPacket(uuid, name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Capture fields BEFORE entering DistExecutor
            UUID uuid = this.targetUuid;
            String name = this.targetName;
            // The client-only supplier passes the two captured locals to the report screen.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.openReportScreen(uuid, name)
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
