/*
 * Carries one bug report's details from server to client: id, reporter name, reason, timestamp,
 * description and a list of PvE replay summaries. The constructor replaces a null description or
 * replay list with empty values, so encode always has something to write. encode and decode share
 * one field order, with the replays sent as a count followed by four fields each. On the client
 * only, handle opens the bug detail screen with the packet, which the screen reads through the
 * getters.
 */
package com.galratra.network;

import com.galratra.bug.BugReportReason;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet serveur -> client pour ouvrir l'ecran de detail d'un bug.
 */
public class BugDetailPacket {

    private final UUID reportId;
    private final String reporterName;
    private final BugReportReason reason;
    private final long timestamp;
    private final String description;
    private final List<ReplaySummary> pveReplays;

    public BugDetailPacket(UUID reportId, String reporterName, BugReportReason reason,
                           long timestamp, String description, List<ReplaySummary> pveReplays) {
        this.reportId = reportId;
        this.reporterName = reporterName;
        this.reason = reason;
        this.timestamp = timestamp;
        // Normalising null to an empty string here lets encode write the description without a
        // check.
        this.description = description != null ? description : "";
        this.pveReplays = pveReplays != null ? pveReplays : new ArrayList<>();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(reportId);
        buf.m_130070_(reporterName);
        buf.m_130068_(reason);
        buf.writeLong(timestamp);

        buf.m_130070_(description);

        // Each replay adds session id, timestamp, killer name and killer type; e.g. two replays
        // give the count 2 followed by eight values.
        buf.writeInt(pveReplays.size());
        for (ReplaySummary replay : pveReplays) {
            buf.m_130077_(replay.sessionId);
            buf.writeLong(replay.timestamp);
            buf.m_130070_(replay.killerName);
            // Writes an empty string in place of a null killer type, so decode always has a string
            // to read for this field.
            buf.m_130070_(replay.killerType != null ? replay.killerType : "");
        }
    }

    public static BugDetailPacket decode(FriendlyByteBuf buf) {
        UUID reportId = buf.m_130259_();
        String reporterName = buf.m_130277_();
        BugReportReason reason = buf.m_130066_(BugReportReason.class);
        long timestamp = buf.readLong();

        String description = buf.m_130277_();

        // A count of 0 leaves an empty list; the four reads per replay must stay in the order
        // encode wrote them.
        int replayCount = buf.readInt();
        List<ReplaySummary> pveReplays = new ArrayList<>();
        for (int i = 0; i < replayCount; i++) {
            pveReplays.add(new ReplaySummary(
                buf.m_130259_(),
                buf.readLong(),
                buf.m_130277_(),
                buf.m_130277_()
            ));
        }

        return new BugDetailPacket(reportId, reporterName, reason, timestamp, description, pveReplays);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Only runs on the client distribution, so ClientPacketHandler is not loaded on a
            // server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openBugDetailScreen(this));
        });
        ctx.get().setPacketHandled(true);
    }

    public UUID getReportId() { return reportId; }
    public String getReporterName() { return reporterName; }
    public BugReportReason getReason() { return reason; }
    public long getTimestamp() { return timestamp; }
    public String getDescription() { return description; }
    public List<ReplaySummary> getPveReplays() { return pveReplays; }

    /**
     * One replay entry shown in the detail screen; the constructor maps a null killerType to an
     * empty string, while the other fields are stored as given.
     */
    public static class ReplaySummary {
        public final UUID sessionId;
        public final long timestamp;
        public final String killerName;
        public final String killerType;

        public ReplaySummary(UUID sessionId, long timestamp, String killerName, String killerType) {
            this.sessionId = sessionId;
            this.timestamp = timestamp;
            this.killerName = killerName;
            this.killerType = killerType != null ? killerType : "";
        }
    }
}
