/*
 * Carries a player's UUID and name from client to server so the server can answer with that
 * player's sanction records. encode and decode handle the UUID first and then the name, using the
 * same 32 limit on both sides. handle runs as queued work on the server and drops the request if
 * there is no sending player or the sender lacks VIEW_HISTORY. Otherwise it looks up the records
 * and counts by UUID and replies to the sender with a SanctionHistoryPacket.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.sanctions.SanctionRecord;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to request sanction history for a player
 * Sent from client to server when opening history screen
 */
public class RequestSanctionHistoryPacket {

    private final UUID playerUuid;
    private final String playerName;

    public RequestSanctionHistoryPacket(UUID playerUuid, String playerName) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerUuid);
        // The 32 here must equal the limit used in decode, or a name accepted on one side can fail
        // to read on the other.
        buf.m_130072_(playerName, 32);
    }

    public static RequestSanctionHistoryPacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        String name = buf.m_130136_(32);
        return new RequestSanctionHistoryPacket(uuid, name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            // Has permission check
            if (!PermissionManager.hasPermission(sender, PermissionManager.Permission.VIEW_HISTORY)) return;

            GalraTraMod.LOGGER.info("Sanction history requested for {} by {}",
                    playerName, sender.m_7755_().getString());

            // Get sanction history
            List<SanctionRecord> sanctions = SanctionHistory.getPlayerSanctions(playerUuid);
            // Records and counts are both looked up by the UUID alone; the name is only logged and
            // echoed back in the reply.
            SanctionHistory.SanctionCounts counts = SanctionHistory.getPlayerCounts(playerUuid);

            // Send response
            ModPackets.sendToPlayer(
                    new SanctionHistoryPacket(playerUuid, playerName, sanctions, counts),
                    sender
            );
        });
        // The packet is marked handled as soon as the work is queued, so the reply is sent later
        // from the queued task, not from this call.
        ctx.get().setPacketHandled(true);
    }
}
