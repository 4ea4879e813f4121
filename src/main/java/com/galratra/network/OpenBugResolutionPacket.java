/*
 * Carries a bug report id and a reporter name from the server and opens the bug resolution screen
 * with them on the client. The two fields are written and read in the same order, and the screen
 * call is limited to the client dist.
 */
package com.galratra.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet pour ouvrir l'écran de résolution de bug (staff view)
 */
public class OpenBugResolutionPacket {

    private final UUID reportId;
    private final String reporterName;

    public OpenBugResolutionPacket(UUID reportId, String reporterName) {
        this.reportId = reportId;
        this.reporterName = reporterName;
    }

    public void encode(FriendlyByteBuf buf) {
        // Write order, id first and then name, must match the read order in decode.
        buf.m_130077_(reportId);
        buf.m_130070_(reporterName);
    }

    public static OpenBugResolutionPacket decode(FriendlyByteBuf buf) {
        UUID reportId = buf.m_130259_();
        String reporterName = buf.m_130277_();
        return new OpenBugResolutionPacket(reportId, reporterName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The GUI call is deferred into queued work. The DistExecutor wrapper keeps
        // ClientPacketHandler from loading on a dedicated server.
        ctx.get().enqueueWork(() -> {
            // Only open GUI on client
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.openBugResolutionScreen(reportId, reporterName));
        });
        ctx.get().setPacketHandled(true);
    }
}
