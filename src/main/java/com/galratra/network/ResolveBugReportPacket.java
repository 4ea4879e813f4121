/*
 * Lets an admin client tell the server to close a bug report with a chosen resolution type. The
 * report UUID and the type are sent in that order. On the server, handle checks for a sender and
 * the RESOLVE_BUGS permission, then passes the id, the admin and the type to BugReportManager. No
 * reply packet is sent from here.
 */
package com.galratra.network;

import com.galratra.bug.BugReportManager;
import com.galratra.bug.BugResolutionType;
import com.galratra.permissions.PermissionManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to resolve bug reports from admin
 */
public class ResolveBugReportPacket {

    private final UUID reportId;
    private final BugResolutionType resolutionType;

    public ResolveBugReportPacket(UUID reportId, BugResolutionType resolutionType) {
        this.reportId = reportId;
        this.resolutionType = resolutionType;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(reportId);
        // decode must read in this same order: the UUID first, then the enum read against
        // BugResolutionType.class.
        buf.m_130068_(resolutionType);
    }

    public static ResolveBugReportPacket decode(FriendlyByteBuf buf) {
        UUID reportId = buf.m_130259_();
        BugResolutionType type = buf.m_130066_(BugResolutionType.class);
        return new ResolveBugReportPacket(reportId, type);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            // Has permission check
            if (!PermissionManager.hasPermission(admin, PermissionManager.Permission.RESOLVE_BUGS)) return;

            // Finding the report by id, and what happens when no report matches, are left entirely
            // to BugReportManager.
            BugReportManager.resolveReportWithType(reportId, admin, resolutionType);
        });
        ctx.get().setPacketHandled(true);
    }
}
