package com.galratra.report.stats;

import com.galratra.GalraTraMod;
import com.galratra.network.ApplySanctionPacket;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Gestionnaire des statistiques globales des tickets et actions admin
 */
public class StatisticsManager {

    /**
     * Null before init and after shutdown. The record methods then do nothing, and the queries
     * return zeroed or empty results.
     */
    private static StatisticsStorage storage;
    private static MinecraftServer server;

    /**
     * Initialise le stockage des statistiques
     */
    public static void init(MinecraftServer serverInstance) {
        server = serverInstance;
        storage = new StatisticsStorage(server);
        GalraTraMod.LOGGER.info("StatisticsManager initialized");
    }

    /**
     * Ferme le stockage des statistiques
     */
    public static void shutdown() {
        if (storage != null) {
            // Saved before the reference is dropped, so counts made since the last save are not
            // lost.
            storage.save();
        }
        storage = null;
        server = null;
        GalraTraMod.LOGGER.info("StatisticsManager shutdown");
    }

    /**
     * Sauvegarde les statistiques sur disque
     */
    public static void save() {
        if (storage != null) {
            storage.save();
        }
    }

    // --- Incrémentation ---

    /**
     * Enregistre la création d'un ticket
     */
    public static void recordTicketCreated() {
        if (storage == null) return;
        DailyStats today = storage.getTodayGlobalStats();
        today.incrementCreated();
        // Every record method saves right after incrementing, so a crash loses at most the change
        // being made.
        storage.save();
    }

    /**
     * Enregistre la résolution d'un ticket avec une sanction
     */
    public static void recordTicketResolved(ServerPlayer admin, ApplySanctionPacket.SanctionType sanctionType) {
        if (storage == null) return;
        DailyStats global = storage.getTodayGlobalStats();
        // The admin's current display name is passed with the UUID each time, so the storage has
        // it ready if it makes this admin's entry for today.
        AdminStats adminStats = storage.getTodayAdminStats(admin.m_20148_(), admin.m_7755_().getString());

        // A sanctioned resolution raises resolved and one sanction counter, for both the global
        // and the admin totals.
        global.incrementResolved();
        adminStats.incrementResolved();

        // Incrémenter le compteur de sanction approprié
        switch (sanctionType) {
            case MUTE -> {
                global.incrementMute();
                adminStats.incrementMute();
            }
            case BAN -> {
                global.incrementBan();
                adminStats.incrementBan();
            }
            case KICK -> {
                global.incrementKick();
                adminStats.incrementKick();
            }
            case WARN -> {
                global.incrementWarn();
                adminStats.incrementWarn();
            }
            // Any other sanction type counts only as a resolution.
            default -> {
            }
        }

        storage.save();
    }

    /**
     * Enregistre le classement sans suite d'un ticket
     */
    public static void recordTicketDismissed(ServerPlayer admin) {
        if (storage == null) return;
        DailyStats global = storage.getTodayGlobalStats();
        AdminStats adminStats = storage.getTodayAdminStats(admin.m_20148_(), admin.m_7755_().getString());

        global.incrementDismissed();
        adminStats.incrementDismissed();

        storage.save();
    }

    /**
     * Enregistre la résolution d'un ticket sans sanction
     */
    public static void recordTicketResolvedSimple(ServerPlayer admin) {
        if (storage == null) return;
        DailyStats global = storage.getTodayGlobalStats();
        AdminStats adminStats = storage.getTodayAdminStats(admin.m_20148_(), admin.m_7755_().getString());

        // Only resolved is raised, with no sanction counter; compare recordTicketResolved.
        global.incrementResolved();
        adminStats.incrementResolved();

        storage.save();
    }

    // --- Requêtes ---

    /**
     * Récupère les statistiques globales du jour
     */
    public static DailyStats getTodayStats() {
        if (storage == null) return new DailyStats();
        return storage.getTodayGlobalStats();
    }

    /**
     * Récupère les statistiques globales des N derniers jours
     */
    public static List<DailyStats> getLastDaysStats(int days) {
        if (storage == null) return List.of();
        return storage.getGlobalStatsLastDays(days);
    }

    /**
     * Récupère le total du mois en cours
     */
    public static DailyStats getMonthTotal() {
        if (storage == null) return new DailyStats();
        return storage.getGlobalMonthTotal();
    }

    /**
     * Récupère le total depuis le début
     */
    public static DailyStats getAllTimeTotal() {
        if (storage == null) return new DailyStats();
        return storage.getGlobalAllTimeTotal();
    }

    /**
     * Récupère le classement des admins du mois
     */
    public static List<AdminStats> getAdminRanking() {
        if (storage == null) return List.of();
        return storage.getAllAdminMonthTotals();
    }

    /**
     * Récupère les statistiques du mois pour un admin
     */
    @Nullable
    public static AdminStats getAdminMonthStats(UUID adminUuid) {
        if (storage == null) return null;
        return storage.getAdminMonthTotal(adminUuid);
    }

    /**
     * Récupère les statistiques depuis le début pour un admin
     */
    @Nullable
    public static AdminStats getAdminAllTimeStats(UUID adminUuid) {
        if (storage == null) return null;
        return storage.getAdminAllTimeTotal(adminUuid);
    }

    /**
     * Récupère les statistiques du jour pour un admin
     */
    public static AdminStats getAdminTodayStats(UUID adminUuid, String adminName) {
        // Before init, this returns a new zeroed object that is never stored.
        if (storage == null) return new AdminStats(adminUuid, adminName);
        return storage.getTodayAdminStats(adminUuid, adminName);
    }
}
