/*
 * Lets a client ask the server for either global or per-admin statistics, chosen by the packet's
 * only field, a StatsType value. handle runs as queued work on the server and returns without a
 * reply when there is no sender or the sender lacks VIEW_STATS. Otherwise it pulls figures from
 * StatisticsManager, wraps them in a GlobalStatsPacket or an AdminStatsPacket, and sends that back
 * to the requester.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.stats.AdminStats;
import com.galratra.report.stats.DailyStats;
import com.galratra.report.stats.StatisticsManager;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server to request statistics
 */
public class RequestStatsPacket {

    /**
     * encode writes the value and decode reads it back against StatsType.class, so both sides must
     * share this enum.
     */
    public enum StatsType {
        GLOBAL,
        ADMIN
    }

    private final StatsType type;

    public RequestStatsPacket(StatsType type) {
        this.type = type;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
    }

    public static RequestStatsPacket decode(FriendlyByteBuf buf) {
        return new RequestStatsPacket(buf.m_130066_(StatsType.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Has permission check
            if (!PermissionManager.hasPermission(player, PermissionManager.Permission.VIEW_STATS)) return;

            GalraTraMod.LOGGER.info("Received stats request: {} from {}", type, player.m_7755_().getString());

            // GLOBAL selects the server-wide totals, and every other value, which here can only be
            // ADMIN, takes the else branch.
            if (type == StatsType.GLOBAL) {
                // Send global stats
                DailyStats todayStats = StatisticsManager.getTodayStats();
                DailyStats monthTotal = StatisticsManager.getMonthTotal();
                DailyStats allTimeTotal = StatisticsManager.getAllTimeTotal();
                // Passing 7 asks getLastDaysStats for seven recent days, which go out as the
                // per-day list beside the today, month and all-time totals.
                List<DailyStats> recentDays = StatisticsManager.getLastDaysStats(7);

                GlobalStatsPacket response = new GlobalStatsPacket(todayStats, monthTotal, allTimeTotal, recentDays);
                ModPackets.sendToPlayer(response, player);
            } else {
                // Send admin stats
                List<AdminStats> adminRanking = StatisticsManager.getAdminRanking();
                // The viewer's own figures are looked up by the sender's UUID, so each admin gets
                // their own today, month and all-time stats next to the shared ranking. Only the
                // today lookup also takes the display name.
                AdminStats viewerToday = StatisticsManager.getAdminTodayStats(
                    player.m_20148_(), player.m_7755_().getString());
                AdminStats viewerMonth = StatisticsManager.getAdminMonthStats(
                    player.m_20148_());
                AdminStats viewerAllTime = StatisticsManager.getAdminAllTimeStats(
                    player.m_20148_());

                AdminStatsPacket response = new AdminStatsPacket(adminRanking, viewerToday, viewerMonth, viewerAllTime);
                ModPackets.sendToPlayer(response, player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
