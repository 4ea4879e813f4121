/*
 * Sent by an admin client to resolve or dismiss a report. After the sender and RESOLVE_TICKETS
 * checks, handle applies the action through ReportManager and records it in StatisticsManager
 * under the acting admin. It then sends back a fresh TicketListPacket of pending reports, so the
 * admin's list reflects the change.
 */
package com.galratra.network;

import com.galratra.permissions.PermissionManager;
import com.galratra.report.ReportManager;
import com.galratra.report.stats.StatisticsManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when admin wants to resolve a ticket
 */
public class ResolveTicketPacket {

    public enum Action {
        RESOLVE,
        DISMISS
    }

    private final UUID reportId;
    private final Action action;

    public ResolveTicketPacket(UUID reportId, Action action) {
        this.reportId = reportId;
        this.action = action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(reportId);
        buf.m_130068_(action);
    }

    public static ResolveTicketPacket decode(FriendlyByteBuf buf) {
        return new ResolveTicketPacket(buf.m_130259_(), buf.m_130066_(Action.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            // Has permission check
            if (!PermissionManager.hasPermission(admin, PermissionManager.Permission.RESOLVE_TICKETS)) return;

            // Only RESOLVE takes this branch; DISMISS goes to dismissReport, and each branch pairs
            // its report call with the matching statistics call.
            if (action == Action.RESOLVE) {
                ReportManager.resolveReport(reportId, admin, null); // Simple resolve, no sanction
                StatisticsManager.recordTicketResolvedSimple(admin);
            } else {
                // As with resolve, the third argument is passed as null here.
                ReportManager.dismissReport(reportId, admin, null);
                StatisticsManager.recordTicketDismissed(admin);
            }

            // Send updated ticket list
            TicketListPacket ticketList = new TicketListPacket(ReportManager.getPendingReports());
            // The pending list is rebuilt and sent after every request that passes the checks,
            // whatever the resolve or dismiss call did.
            ModPackets.sendToPlayer(ticketList, admin);
        });
        ctx.get().setPacketHandled(true);
    }
}
