/*
 * Carries a statistics snapshot from server to client: a ranking of admins plus the viewing
 * admin's own stats for today and, optionally, for the month and for all time. encode writes the
 * ranking size, each ranking entry, today's block, and then each optional block behind a presence
 * flag. decode reads the same sequence in the same order, so the two methods must change together.
 * On the client only, handle passes the whole packet to ClientPacketHandler, which reads it
 * through the getters to build the stats screen.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.report.stats.AdminStats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet serveur -> client pour ouvrir l'ecran des statistiques admin.
 * Envoie les stats du classement et les stats du viewer.
 */
public class AdminStatsPacket {

    /**
     * Entries are written and read one after another, so the client receives them in the order the
     * server built the list.
     */
    private final List<AdminStats> ranking;
    private final AdminStats viewerToday;
    /**
     * May be null; it is sent as a false flag with no payload after it.
     */
    @Nullable private final AdminStats viewerMonth;
    @Nullable private final AdminStats viewerAllTime;

    public AdminStatsPacket(List<AdminStats> ranking, AdminStats viewerToday,
                            @Nullable AdminStats viewerMonth, @Nullable AdminStats viewerAllTime) {
        this.ranking = ranking;
        this.viewerToday = viewerToday;
        this.viewerMonth = viewerMonth;
        this.viewerAllTime = viewerAllTime;
    }

    /**
     * Wire layout: int count, that many AdminStats blocks, today's block, then a boolean plus
     * optional block for the month and again for all time; e.g. two ranked admins, no month stats
     * and all-time stats give 2, A, B, today, false, true, allTime.
     */
    public void encode(FriendlyByteBuf buf) {
        // Ranking list
        buf.writeInt(ranking.size());
        for (AdminStats admin : ranking) {
            admin.encode(buf);
        }

        // Viewer stats
        viewerToday.encode(buf);

        // Nullable month stats
        buf.writeBoolean(viewerMonth != null);
        if (viewerMonth != null) {
            viewerMonth.encode(buf);
        }

        // Nullable all-time stats
        buf.writeBoolean(viewerAllTime != null);
        if (viewerAllTime != null) {
            viewerAllTime.encode(buf);
        }
    }

    public static AdminStatsPacket decode(FriendlyByteBuf buf) {
        // A count of 0 yields an empty ranking, and the loop then reads exactly that many entries
        // before the viewer blocks.
        int size = buf.readInt();
        List<AdminStats> ranking = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ranking.add(AdminStats.decode(buf));
        }

        AdminStats viewerToday = AdminStats.decode(buf);

        // Nullable month stats
        AdminStats viewerMonth = null;
        // This flag pairs with the one encode writes for the month; reading the flags out of order
        // would misalign every field after it.
        if (buf.readBoolean()) {
            viewerMonth = AdminStats.decode(buf);
        }

        // Nullable all-time stats
        AdminStats viewerAllTime = null;
        if (buf.readBoolean()) {
            viewerAllTime = AdminStats.decode(buf);
        }

        return new AdminStatsPacket(ranking, viewerToday, viewerMonth, viewerAllTime);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the logging and screen opening off the network thread onto the game
        // thread.
        ctx.get().enqueueWork(() -> {
            GalraTraMod.LOGGER.info("Received admin stats: {} admins in ranking", ranking.size());

            // The nested supplier keeps ClientPacketHandler from being loaded unless this is
            // running on the client distribution.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openAdminStatsScreen(this));
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    public List<AdminStats> getRanking() {
        return ranking;
    }

    public AdminStats getViewerToday() {
        return viewerToday;
    }

    @Nullable
    public AdminStats getViewerMonth() {
        return viewerMonth;
    }

    @Nullable
    public AdminStats getViewerAllTime() {
        return viewerAllTime;
    }
}
