/*
 * Client-to-server request for the pending bug report list, carrying no data. handle runs on the
 * server thread and ignores packets with no sending player or from players without VIEW_BUGS.
 * Otherwise it replies with the same BugTicketListPacket that the /bugs command sends.
 */
package com.galratra.network;

import com.galratra.bug.BugReportManager;
import com.galratra.permissions.PermissionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client requests the pending bug report list from server
 */
public class RequestBugTicketsPacket {

    public RequestBugTicketsPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
        // No data
    }

    public static RequestBugTicketsPacket decode(FriendlyByteBuf buf) {
        return new RequestBugTicketsPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Check permissions
            if (!PermissionManager.hasPermission(player, PermissionManager.Permission.VIEW_BUGS)) {
                // A player without VIEW_BUGS gets no reply and no error message.
                return;
            }

            // The permission check above runs for every request, because the client can send this
            // packet without going through the /bugs command and its requires check.
            ModPackets.sendToPlayer(BugTicketListPacket.fromReports(BugReportManager.getPendingReports()), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
