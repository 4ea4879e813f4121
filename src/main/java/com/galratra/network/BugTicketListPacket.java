/*
 * Sends a summary list of bug reports from server to client for the staff bug screen. fromReports
 * turns full reports into BugSummary rows, counting each report's evidence as inventory sessions
 * plus PvE replay sessions. encode writes a count and then five fields per row, and decode reads
 * them back in that order. On the client, handle passes the list to ClientPacketHandler, which
 * refreshes an already open bug ticket screen or opens a new one.
 */
package com.galratra.network;

import com.galratra.bug.BugReport;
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
 * Packet serveur -> client pour afficher la liste des bugs (gestion staff).
 */
public class BugTicketListPacket {

    private final List<BugSummary> bugs;

    public BugTicketListPacket(List<BugSummary> bugs) {
        this.bugs = bugs;
    }

    public static BugTicketListPacket fromReports(List<BugReport> reports) {
        List<BugSummary> bugs = new ArrayList<>();
        for (BugReport report : reports) {
            bugs.add(new BugSummary(
                report.getReportId(),
                report.getReporterName(),
                report.getReason(),
                report.getTimestamp(),
                report.getInventorySessions().size() + report.getPveReplaySessions().size()
            ));
        }
        return new BugTicketListPacket(bugs);
    }

    public void encode(FriendlyByteBuf buf) {
        // Layout: int count, then per bug the id, reporter name, reason, timestamp and evidence
        // count.
        buf.writeInt(bugs.size());
        for (BugSummary bug : bugs) {
            buf.m_130077_(bug.reportId);
            buf.m_130070_(bug.reporterName);
            buf.m_130068_(bug.reason);
            buf.writeLong(bug.timestamp);
            buf.writeInt(bug.evidenceCount);
        }
    }

    public static BugTicketListPacket decode(FriendlyByteBuf buf) {
        // A count of 0 yields an empty list, which is still handed to the screen.
        int count = buf.readInt();
        List<BugSummary> bugs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            bugs.add(new BugSummary(
                buf.m_130259_(),
                buf.m_130277_(),
                buf.m_130066_(BugReportReason.class),
                buf.readLong(),
                buf.readInt()
            ));
        }
        return new BugTicketListPacket(bugs);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final List<BugSummary> bugsToShow = this.bugs;
            // Runs only on the client, so no screen class is loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openBugTicketScreen(bugsToShow));
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * A row of the bug list; it holds only what the list shows, and the full details arrive
     * separately through BugDetailPacket.
     */
    public static class BugSummary {
        public final UUID reportId;
        public final String reporterName;
        public final BugReportReason reason;
        public final long timestamp;
        public final int evidenceCount;

        public BugSummary(UUID reportId, String reporterName, BugReportReason reason,
                          long timestamp, int evidenceCount) {
            this.reportId = reportId;
            this.reporterName = reporterName;
            this.reason = reason;
            this.timestamp = timestamp;
            this.evidenceCount = evidenceCount;
        }
    }
}
