/*
 * Empty server-to-client signal that opens the bug report screen. encode writes nothing and decode
 * just builds a new instance; handle queues ClientPacketHandler.openBugReportScreen on the client
 * thread. The /bug command in BugCommand sends it.
 */
package com.galratra.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Ouvre le GUI de bug report côté client
 */
public class OpenBugReportGuiPacket {

    public OpenBugReportGuiPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
        // No data
    }

    public static OpenBugReportGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenBugReportGuiPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Only open GUI on client
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.openBugReportScreen());
        });
        ctx.get().setPacketHandled(true);
    }
}
