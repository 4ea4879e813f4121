/*
 * Carries a server-computed statistics snapshot to the client and opens a stats screen with it
 * there. The packet holds three single DailyStats values plus a variable-length list of
 * DailyStats. encode writes them in a fixed order and decode reads them back in that same order.
 * handle runs on the receiving side and passes the whole packet to ClientPacketHandler, which
 * reads it through the getters.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.report.stats.DailyStats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet S→C : envoie les statistiques globales au client
 */
public class GlobalStatsPacket {

    private final DailyStats today;
    private final DailyStats monthTotal;
    private final DailyStats allTimeTotal;
    /**
     * Sent as a count followed by the entries, so its length travels with it and the reader needs
     * no fixed size.
     */
    private final List<DailyStats> lastDays;

    public GlobalStatsPacket(DailyStats today, DailyStats monthTotal, DailyStats allTimeTotal, List<DailyStats> lastDays) {
        this.today = today;
        this.monthTotal = monthTotal;
        this.allTimeTotal = allTimeTotal;
        this.lastDays = lastDays;
    }

    public void encode(FriendlyByteBuf buf) {
        // The write order here, today, month, all-time, then the list, must match the read order
        // in decode exactly, or every following field is misread.
        today.encode(buf);
        monthTotal.encode(buf);
        allTimeTotal.encode(buf);
        // The count is written before the entries so that decode knows how many DailyStats to
        // read. With two days this writes 2 and then two encoded records.
        buf.writeInt(lastDays.size());
        for (DailyStats day : lastDays) {
            day.encode(buf);
        }
    }

    public static GlobalStatsPacket decode(FriendlyByteBuf buf) {
        DailyStats today = DailyStats.decode(buf);
        DailyStats monthTotal = DailyStats.decode(buf);
        DailyStats allTimeTotal = DailyStats.decode(buf);

        // A zero count, or a negative one, skips the loop and leaves the list empty.
        int count = buf.readInt();
        List<DailyStats> lastDays = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            lastDays.add(DailyStats.decode(buf));
        }

        return new GlobalStatsPacket(today, monthTotal, allTimeTotal, lastDays);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued through the network context rather than run directly. The logging and
        // screen opening then happen inside that queued task.
        ctx.get().enqueueWork(() -> {
            GalraTraMod.LOGGER.info("Received global stats: today={} processed", today.getTotalProcessed());

            // Envoi au client pour affichage
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketHandler.openGlobalStatsScreen(this)
            );
        });
        // Marks the packet handled right away. The queued work runs later, independently of this
        // flag.
        ctx.get().setPacketHandled(true);
    }

    public DailyStats getToday() {
        return today;
    }

    public DailyStats getMonthTotal() {
        return monthTotal;
    }

    public DailyStats getAllTimeTotal() {
        return allTimeTotal;
    }

    public List<DailyStats> getLastDays() {
        // Returns the list held by the packet itself, the same one passed to the constructor or
        // built by decode.
        return lastDays;
    }
}
