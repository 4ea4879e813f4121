/*
 * Carries a player's report of another player from client to server. encode writes the target
 * UUID, the target name and the reason in one fixed order, and decode reads them back in that same
 * order. handle queues ReportManager.submitReport with the sending player as reporter.
 */
package com.galratra.network;

import com.galratra.report.ReportManager;
import com.galratra.report.ReportReason;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquet envoye du client vers le serveur pour soumettre un report
 */
public class SubmitReportPacket {

    private final UUID targetUuid;
    private final String targetName;
    private final ReportReason reason;

    public SubmitReportPacket(UUID targetUuid, String targetName, ReportReason reason) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.reason = reason;
    }

    /**
     * The buffer carries no field tags, so this write order must match decode's read order
     * exactly, and both sides use the same 64 limit for the name.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(targetUuid);
        buf.m_130072_(targetName, 64); // Limite de taille
        buf.m_130068_(reason);
    }

    public static SubmitReportPacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        String name = buf.m_130136_(64);
        ReportReason reason = buf.m_130066_(ReportReason.class);
        return new SubmitReportPacket(uuid, name, reason);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // The report is only submitted when the context has a sending player; otherwise the
            // packet is ignored.
            if (sender != null) {
                // Traiter le report sur le serveur
                ReportManager.submitReport(sender, targetUuid, targetName, reason);
            }
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
