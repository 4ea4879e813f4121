/*
 * Carries the server's reply to a sanction history request: a player's UUID, name, list of
 * sanction records and summary counts. encode writes the UUID, the name (limit 32), the record
 * count, each record through SanctionRecord.encode, and then the counts. decode reads these in the
 * same order and rebuilds the list one record at a time. On the client, handle logs how many
 * records arrived and opens the sanction history screen.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.sanctions.SanctionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client with sanction history
 * Server → Client: Sends sanction history for a player
 */
public class SanctionHistoryPacket {

    private final UUID playerUuid;
    private final String playerName;
    private final List<SanctionRecord> sanctions;
    private final SanctionHistory.SanctionCounts counts;

    public SanctionHistoryPacket(UUID playerUuid, String playerName,
                                  List<SanctionRecord> sanctions, SanctionHistory.SanctionCounts counts) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.sanctions = sanctions;
        this.counts = counts;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerUuid);
        buf.m_130072_(playerName, 32);
        // The count goes first so decode knows how many SanctionRecord.decode calls to make before
        // the counts block; two records are written as 2, record, record, counts.
        buf.writeInt(sanctions.size());
        for (SanctionRecord record : sanctions) {
            record.encode(buf);
        }
        // sanctions and counts must both be non-null when encoding, since encode calls methods on
        // each.
        counts.encode(buf);
    }

    public static SanctionHistoryPacket decode(FriendlyByteBuf buf) {
        UUID playerUuid = buf.m_130259_();
        String playerName = buf.m_130136_(32);
        int count = buf.readInt();
        // An empty history arrives as count 0 and still yields a non-null empty list, so handle
        // can call size() on it.
        List<SanctionRecord> sanctions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            sanctions.add(SanctionRecord.decode(buf));
        }
        SanctionHistory.SanctionCounts counts = SanctionHistory.SanctionCounts.decode(buf);
        return new SanctionHistoryPacket(playerUuid, playerName, sanctions, counts);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            GalraTraMod.LOGGER.info("Received sanction history for {}: {} sanctions",
                    playerName, sanctions.size());

            // The screen opens only on the client; the log line above runs wherever the work is
            // queued.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientPacketHandler.openSanctionHistoryScreen(playerUuid, playerName, sanctions, counts));
        });
        ctx.get().setPacketHandled(true);
    }

    public UUID getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public List<SanctionRecord> getSanctions() { return sanctions; }
    public SanctionHistory.SanctionCounts getCounts() { return counts; }
}
