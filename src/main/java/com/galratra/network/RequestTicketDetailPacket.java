/*
 * Asks the server for the full detail of one report, identified by its UUID. After the sender and
 * VIEW_TICKETS checks, handle looks the report up and checks whether its reason shows replays. If
 * it does, handle gathers the related replay sessions; otherwise it gathers the correlated chat
 * messages. It then replies with a TicketDetailPacket holding the report and whichever list was
 * filled. Two nested try blocks keep errors inside the queued task: the inner one covers the data
 * lookup, and the outer one covers the rest of the handler.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.logging.ChatLogEntry;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.Report;
import com.galratra.report.ReportManager;
import com.galratra.session.ReplaySession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to request ticket detail (correlated data)
 * SECURITY: Server validates admin permissions before sending data
 */
public class RequestTicketDetailPacket {

    private final UUID reportId;

    public RequestTicketDetailPacket(UUID reportId) {
        this.reportId = reportId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(reportId);
    }

    public static RequestTicketDetailPacket decode(FriendlyByteBuf buf) {
        return new RequestTicketDetailPacket(buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            try {
                ServerPlayer admin = ctx.get().getSender();
                if (admin == null) return;

                // SECURITY: Server validates admin permissions
                if (!PermissionManager.hasPermission(admin, PermissionManager.Permission.VIEW_TICKETS)) {
                    return;
                }

                Report report = ReportManager.getReport(reportId);
            GalraTraMod.LOGGER.info("RequestTicketDetail: reportId={}, found={}", reportId, report != null);

            // An unknown report id only logs found=false, and no reply is sent.
            if (report != null) {
                // Reasons that show replays get related replays, the others get correlated chat
                List<ChatLogEntry> chatMessages = null;
                // On success exactly one of the two lists is set; the other stays null and is
                // passed to TicketDetailPacket as null.
                List<ReplaySession> replays = null;

                try {
                    if (report.getReason().shouldShowReplays()) {
                        replays = ReportManager.getReportRelatedReplays(report);
                        // A null result is logged as 0 rather than calling size() on it.
                        GalraTraMod.LOGGER.info("Sending {} replays for ticket (kills between {} and {})",
                            replays != null ? replays.size() : 0, report.getReporterName(), report.getReportedName());
                    } else {
                        GalraTraMod.LOGGER.info("Getting chat messages...");
                        chatMessages = ReportManager.getCorrelatedChat(report);
                        GalraTraMod.LOGGER.info("Sending {} chat messages for ticket", chatMessages != null ? chatMessages.size() : 0);
                    }
                } catch (Exception e) {
                    GalraTraMod.LOGGER.error("Error getting ticket data", e);
                    // After a lookup failure the reply still goes out, carrying an empty chat
                    // list, so the admin still receives the report itself.
                    chatMessages = new ArrayList<>();
                }

                TicketDetailPacket response = new TicketDetailPacket(report, chatMessages, replays);
                ModPackets.sendToPlayer(response, admin);
                GalraTraMod.LOGGER.info("Sent TicketDetailPacket to {}", admin.m_7755_().getString());
            }
            } catch (Exception e) {
                // This catches failures outside the data lookup, such as building or sending the
                // response, and only logs them, so the client gets no reply in that case.
                GalraTraMod.LOGGER.error("Error handling RequestTicketDetailPacket", e);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
