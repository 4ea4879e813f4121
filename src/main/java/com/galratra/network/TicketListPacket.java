/*
 * Sends the report list from server to a client as compact TicketSummary rows. The public
 * constructor copies id, reporter name, reported name, reason and timestamp out of each Report.
 * encode writes a row count followed by each row in a fixed field order. decode reads the rows
 * back and builds the packet through the private constructor, and handle then opens the ticket
 * list screen on the client.
 */
package com.galratra.network;

import com.galratra.report.Report;
import com.galratra.report.ReportReason;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquet serveur -> client pour envoyer la liste des tickets/reports
 */
public class TicketListPacket {

    private final List<TicketSummary> tickets;

    public TicketListPacket(List<Report> reports) {
        // The reports list must not be null. An empty list gives a packet with zero rows.
        this.tickets = new ArrayList<>();
        for (Report report : reports) {
            tickets.add(new TicketSummary(
                    report.getReportId(),
                    report.getReporterName(),
                    report.getReportedName(),
                    report.getReason(),
                    report.getTimestamp()
            ));
        }
    }

    // Constructeur prive pour decode
    private TicketListPacket(List<TicketSummary> tickets, boolean dummy) {
        // The unused flag keeps this signature apart from the public constructor, whose List
        // parameter has the same erased type.
        this.tickets = tickets;
    }

    public void encode(FriendlyByteBuf buf) {
        // The count comes first so decode knows how many rows to read. For example, 3 reports give
        // the count 3 followed by three rows of five fields each.
        buf.writeInt(tickets.size());
        for (TicketSummary ticket : tickets) {
            buf.m_130077_(ticket.reportId);
            // Both names use the 64 limit, and decode passes the same limit when reading.
            buf.m_130072_(ticket.reporterName, 64);
            buf.m_130072_(ticket.reportedName, 64);
            buf.m_130068_(ticket.reason);
            buf.writeLong(ticket.timestamp);
        }
    }

    public static TicketListPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<TicketSummary> tickets = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so these reads happen in the
            // same order as encode's writes.
            tickets.add(new TicketSummary(
                    buf.m_130259_(),
                    buf.m_130136_(64),
                    buf.m_130136_(64),
                    buf.m_130066_(ReportReason.class),
                    buf.readLong()
            ));
        }
        return new TicketListPacket(tickets, true);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            List<TicketSummary> ticketsToShow = tickets;
            // DistExecutor runs the nested supplier only on the client dist, so the list screen is
            // never opened on a server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientPacketHandler.openTicketListScreen(ticketsToShow)
            );
        });
        ctx.get().setPacketHandled(true);
    }

    public List<TicketSummary> getTickets() {
        return tickets;
    }

    /**
     * Resume d'un ticket pour l'affichage
     */
    public static class TicketSummary {
        public final UUID reportId;
        public final String reporterName;
        public final String reportedName;
        public final ReportReason reason;
        public final long timestamp;

        public TicketSummary(UUID reportId, String reporterName, String reportedName,
                             ReportReason reason, long timestamp) {
            this.reportId = reportId;
            this.reporterName = reporterName;
            this.reportedName = reportedName;
            this.reason = reason;
            this.timestamp = timestamp;
        }
    }
}
