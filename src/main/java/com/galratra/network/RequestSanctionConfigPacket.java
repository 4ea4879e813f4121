/*
 * Handles a client's request for the sanction durations tied to one report. On the server's main
 * thread it checks the sender and their APPLY_SANCTIONS permission, then loads the report. It
 * reads the mute and ban duration lists from ReportConfig and returns them to that sender in a
 * SanctionConfigPacket, together with the report.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.config.ReportConfig;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.Report;
import com.galratra.report.ReportManager;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquet client → serveur : demande la configuration des durées de sanction
 */
public class RequestSanctionConfigPacket {
    private final UUID reportId;

    public RequestSanctionConfigPacket(UUID reportId) {
        this.reportId = reportId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(reportId);
    }

    public static RequestSanctionConfigPacket decode(FriendlyByteBuf buf) {
        return new RequestSanctionConfigPacket(buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A missing sender or a missing permission ends the request silently. Only the
            // missing-report case below is logged.
            if (sender == null || !PermissionManager.hasPermission(sender, PermissionManager.Permission.APPLY_SANCTIONS)) {
                return;
            }

            // Récupérer le report
            Report report = ReportManager.getReport(reportId);
            // An unknown report id is logged as a warning and the client gets no reply.
            if (report == null) {
                GalraTraMod.LOGGER.warn("Report not found: {}", reportId);
                return;
            }

            // Récupérer la configuration des durées depuis ReportConfig
            List<? extends Integer> muteDurations = ReportConfig.CONFIG.getMuteDurations();
            List<? extends Integer> banDurations = ReportConfig.CONFIG.getBanDurations();

            // Convertir List<Integer> en int[]
            int[] muteArray = muteDurations.stream().mapToInt(Integer::intValue).toArray();
            int[] banArray = banDurations.stream().mapToInt(Integer::intValue).toArray();

            // Envoyer la configuration au client
            ModPackets.sendToPlayer(new SanctionConfigPacket(report, muteArray, banArray), sender);
            GalraTraMod.LOGGER.info("Sent sanction config to {} for report {}", sender.m_7755_().getString(), reportId);
        });
        ctx.get().setPacketHandled(true);
    }
}
