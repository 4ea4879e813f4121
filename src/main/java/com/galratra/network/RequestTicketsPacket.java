package com.galratra.network;

import com.galratra.permissions.PermissionManager;
import com.galratra.report.ReportManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquet client -> serveur : demande la liste des tickets en attente
 */
public class RequestTicketsPacket {

    public RequestTicketsPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
        // No data
    }

    public static RequestTicketsPacket decode(FriendlyByteBuf buf) {
        return new RequestTicketsPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            // SECURITY: Server validates staff permissions
            if (!PermissionManager.hasPermission(sender, PermissionManager.Permission.VIEW_TICKETS)) {
                return;
            }

            // Only PENDING reports are sent to staff
            ModPackets.sendToPlayer(new TicketListPacket(ReportManager.getPendingReports()), sender);
        });
        ctx.get().setPacketHandled(true);
    }
}
