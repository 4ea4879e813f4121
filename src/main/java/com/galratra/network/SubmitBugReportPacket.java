/*
 * Lets a player send a bug report to the server with a reason and an optional description. On the
 * server, handle passes both, with the sending player, to BugReportManager.submitReport. It checks
 * only that a sender exists, and no permission is required.
 */
package com.galratra.network;

import com.galratra.bug.BugReportManager;
import com.galratra.bug.BugReportReason;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to submit bug reports from player
 */
public class SubmitBugReportPacket {

    private final BugReportReason reason;
    private final @Nullable String description;

    public SubmitBugReportPacket(BugReportReason reason, @Nullable String description) {
        this.reason = reason;
        this.description = description;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(reason);
        // A boolean flag comes before the text so that a null description arrives as null; decode
        // reads the flag first and reads the string only when the flag is true.
        buf.writeBoolean(description != null);
        if (description != null) {
            // The 500 limit must match the one passed in decode.
            buf.m_130072_(description, 500);
        }
    }

    public static SubmitBugReportPacket decode(FriendlyByteBuf buf) {
        BugReportReason reason = buf.m_130066_(BugReportReason.class);
        String description = null;
        if (buf.readBoolean()) {
            description = buf.m_130136_(500);
        }
        return new SubmitBugReportPacket(reason, description);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A request with no sending player is dropped without any log or reply.
            if (player != null) {
                BugReportManager.submitReport(player, reason, description);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
