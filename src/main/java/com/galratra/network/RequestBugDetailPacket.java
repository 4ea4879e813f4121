/*
 * Handles a client's request for the full details of one bug report. On the server's main thread
 * it checks the sender and their VIEW_BUGS permission, then looks the report up. It builds one
 * summary for each replay session linked to the report that the session storage still has, and
 * sends a BugDetailPacket back to that sender only. Every failed check ends the request quietly,
 * with no reply and no log.
 */
package com.galratra.network;

import com.galratra.bug.BugReport;
import com.galratra.bug.BugReportManager;
import com.galratra.permissions.PermissionManager;
import com.galratra.session.ReplaySession;
import com.galratra.session.SessionStorage;
import com.galratra.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client requests detailed bug report from server
 */
public class RequestBugDetailPacket {

    private final UUID reportId;

    public RequestBugDetailPacket(UUID reportId) {
        this.reportId = reportId;
    }

    public void encode(FriendlyByteBuf buf) {
        // The id is the only payload, and decode reads it straight back into a new packet.
        buf.m_130077_(reportId);
    }

    public static RequestBugDetailPacket decode(FriendlyByteBuf buf) {
        return new RequestBugDetailPacket(buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender is null when the packet did not come from a player connection, so nobody
            // could receive a reply.
            if (player == null) return;

            // Check permissions
            if (!PermissionManager.hasPermission(player, PermissionManager.Permission.VIEW_BUGS)) {
                return;
            }

            // Get the report
            BugReport report = BugReportManager.getReport(reportId);
            // An unknown id ends the request without any answer to the client.
            if (report == null) return;

            // Get PvE replay data
            List<BugDetailPacket.ReplaySummary> replays = new ArrayList<>();
            // If no storage is available, replays stays empty and the report is still sent without
            // replay data.
            SessionStorage storage = TrackingManager.getSessionStorage();
            if (storage != null) {
                // Session ids with no stored session are skipped. If a report lists three ids and
                // one is gone, the reply carries two summaries.
                for (UUID sessionId : report.getPveReplaySessions()) {
                    ReplaySession session = storage.getSession(sessionId);
                    if (session != null) {
                        // A null killer entity name is replaced with "Environnement". The killer
                        // entity type is passed through as it is.
                        replays.add(new BugDetailPacket.ReplaySummary(
                            sessionId,
                            session.getTimestamp(),
                            session.getKillerEntityName() != null ? session.getKillerEntityName() : "Environnement",
                            session.getKillerEntityType()
                        ));
                    }
                }
            }

            // Send back detailed report
            BugDetailPacket response = new BugDetailPacket(
                reportId,
                report.getReporterName(),
                report.getReason(),
                report.getTimestamp(),
                report.getDescription(),
                replays
            );

            // Goes only to the requesting player, not to all staff.
            ModPackets.sendToPlayer(response, player);
        });
        ctx.get().setPacketHandled(true);
    }
}
