package com.galratra.report;

import com.galratra.GalraTraMod;
import com.galratra.combat.CombatDisconnect;
import com.galratra.combat.CombatDisconnectStorage;
import com.galratra.config.ReplayConfig;
import com.galratra.logging.ChatLogEntry;
import com.galratra.logging.ChatLogger;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.stats.StatisticsManager;
import com.galratra.session.ReplaySession;
import com.galratra.session.SessionStorage;
import com.galratra.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Manages the report system including cooldowns and correlation.
 */
public class ReportManager {
    
    // Cooldown: 15 minutes = 900,000 ms
    private static final long REPORT_COOLDOWN_MS = 15 * 60 * 1000L;
    
    // How many minutes of chat history to correlate (for display, default)
    private static final int CHAT_HISTORY_MINUTES = 15;
    
    private static ReportStorage storage;
    private static MinecraftServer server;
    
    // Cooldowns: reporterUUID -> (reportedUUID -> timestamp)
    private static final Map<UUID, Map<UUID, Long>> cooldowns = new ConcurrentHashMap<>();
    
    public static void init(MinecraftServer serverInstance) {
        server = serverInstance;
        storage = new ReportStorage(server);
        cooldowns.clear();
        GalraTraMod.LOGGER.info("ReportManager initialized");
    }
    
    public static void shutdown() {
        storage = null;
        server = null;
        cooldowns.clear();
        GalraTraMod.LOGGER.info("ReportManager shutdown");
    }
    
    /**
     * Check if a player is on cooldown for reporting another player.
     * @return remaining cooldown in seconds, or 0 if no cooldown
     */
    public static long getCooldownRemaining(UUID reporterUuid, UUID reportedUuid) {
        Map<UUID, Long> reporterCooldowns = cooldowns.get(reporterUuid);
        if (reporterCooldowns == null) return 0;
        
        Long lastReport = reporterCooldowns.get(reportedUuid);
        if (lastReport == null) return 0;
        
        long elapsed = System.currentTimeMillis() - lastReport;
        long remaining = REPORT_COOLDOWN_MS - elapsed;
        
        return remaining > 0 ? remaining / 1000 : 0;
    }
    
    /**
     * Submit a new report.
     * @return the created report, or null if on cooldown or failed
     */
    @Nullable
    public static Report submitReport(ServerPlayer reporter, UUID reportedUuid, String reportedName, ReportReason reason) {
        // Check cooldown
        long cooldownRemaining = getCooldownRemaining(reporter.m_20148_(), reportedUuid);
        if (cooldownRemaining > 0) {
            reporter.m_213846_(Component.m_237113_(
                    String.format("Vous devez attendre %d secondes avant de reporter ce joueur.", cooldownRemaining)));
            return null;
        }
        
        // Create report
        Report report = new Report.Builder()
                .reporter(reporter)
                .reported(reportedUuid, reportedName)
                .reason(reason)
                .build();
        
        // Save report
        storage.saveReport(report);
        
        // Record ticket creation in statistics
        StatisticsManager.recordTicketCreated();
        
        // Set cooldown
        cooldowns.computeIfAbsent(reporter.m_20148_(), k -> new ConcurrentHashMap<>())
                .put(reportedUuid, System.currentTimeMillis());
        
        // Notify admins
        notifyAdmins(report);
        
        reporter.m_213846_(Component.m_237113_(
                String.format("Report envoye contre %s pour: %s", reportedName, reason.getDisplayName())));
        
        GalraTraMod.LOGGER.info("New report: {} reported {} for {}", 
                reporter.m_7755_().getString(), reportedName, reason.name());
        
        return report;
    }
    
    /**
     * Submit an automatic report (e.g., combat disconnect).
     * No cooldown check as it's automatic.
     */
    @Nullable
    public static Report submitAutoReport(UUID reporterUuid, String reporterName, UUID reportedUuid, String reportedName, ReportReason reason) {
        if (storage == null) return null;

        // Create report
        Report report = new Report.Builder()
                .reporterUuid(reporterUuid)
                .reporterName(reporterName)
                .reported(reportedUuid, reportedName)
                .reason(reason)
                .build();

        // Save report
        storage.saveReport(report);

        // Record ticket creation in statistics
        StatisticsManager.recordTicketCreated();

        // Notify admins
        notifyAdmins(report);

        GalraTraMod.LOGGER.info("Auto-report created: {} reported {} for {}", reporterName, reportedName, reason.name());

        return report;
    }
    
    /**
     * Notify all online admins about a new report.
     */
    private static void notifyAdmins(Report report) {
        if (server == null) return;
        
        Component message = Component.m_237113_(
                String.format("[Report] %s a reporte %s pour: %s", 
                        report.getReporterName(), 
                        report.getReportedName(), 
                        report.getReason().getDisplayName()))
                .m_130938_(style -> style.m_178520_(0xFFAA00));
        
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (PermissionManager.isStaff(player)) {
                player.m_213846_(message);
            }
        }
    }
    
    /**
     * Get the chat messages related to a report from the chat log.
     * @param report The report
     * @return List of chat log entries
     */
    public static List<ChatLogEntry> getCorrelatedChat(Report report) {
        Set<UUID> players = new HashSet<>();
        players.add(report.getReporterUuid());
        players.add(report.getReportedUuid());
        
        return ChatLogger.getMessagesBeforeTimestamp(players, CHAT_HISTORY_MINUTES, report.getTimestamp());
    }
    
    /**
     * Get the replays related to a report based on evidence type and reason.
     * For COMBAT_DISCONNECT, only return replays from the reported player's combat disconnects.
     * For other reasons, return replays where the reporter and reported interacted.
     * @param report The report
     * @return List of related replay sessions
     */
    public static List<ReplaySession> getReportRelatedReplays(Report report) {
        List<ReplaySession> replays = new ArrayList<>();
        
        SessionStorage sessionStorage = TrackingManager.getSessionStorage();
        if (sessionStorage == null) return replays;
        
        // For COMBAT_DISCONNECT: only return replays from the combat disconnects
        if (report.getReason() == ReportReason.COMBAT_DISCONNECT) {
            CombatDisconnectStorage disconnectStorage = TrackingManager.getCombatDisconnectStorage();
            if (disconnectStorage != null) {
                // Get the combat disconnects of the reported player
                List<CombatDisconnect> disconnects = disconnectStorage.getByPlayer(report.getReportedUuid());
                
                // Collect all related session IDs from all disconnects
                Set<UUID> sessionIds = new HashSet<>();
                for (CombatDisconnect disconnect : disconnects) {
                    sessionIds.addAll(disconnect.getRelatedSessions());
                }
                
                // Get those sessions
                for (UUID sessionId : sessionIds) {
                    ReplaySession session = sessionStorage.getSession(sessionId);
                    if (session != null) {
                        replays.add(session);
                    }
                }
            }
            
            // Sort by timestamp (most recent first)
            replays.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
            
            // Limit to 20 most recent
            if (replays.size() > 20) {
                replays = replays.subList(0, 20);
            }
            
            return replays;
        }
        
        // For other reasons: return replays where reporter and reported interacted
        UUID reporterUuid = report.getReporterUuid();
        UUID reportedUuid = report.getReportedUuid();
        
        for (ReplaySession session : sessionStorage.getAllSessions()) {
            UUID victimId = session.getVictimId();
            UUID killerId = session.getKillerId();
            
            // Check if this replay involves both reporter and reported
            boolean reporterIsVictim = victimId.equals(reporterUuid);
            boolean reporterIsKiller = killerId != null && killerId.equals(reporterUuid);
            boolean reportedIsVictim = victimId.equals(reportedUuid);
            boolean reportedIsKiller = killerId != null && killerId.equals(reportedUuid);
            
            // They interacted if one killed the other
            if ((reporterIsVictim && reportedIsKiller) || (reportedIsVictim && reporterIsKiller)) {
                replays.add(session);
            }
        }
        
        // Sort by timestamp (most recent first)
        replays.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        
        // Limit to 20 most recent
        if (replays.size() > 20) {
            replays = replays.subList(0, 20);
        }
        
        return replays;
    }
    
    /**
     * Get the replays for a player (sessions where player was victim or killer).
     * @deprecated Use getReportRelatedReplays for better filtering
     */
    @Deprecated
    public static List<ReplaySession> getPlayerReplays(UUID playerUuid) {
        List<ReplaySession> replays = new ArrayList<>();
        
        if (TrackingManager.getSessionStorage() != null) {
            for (ReplaySession session : TrackingManager.getSessionStorage().getAllSessions()) {
                if (session.getVictimId().equals(playerUuid) || 
                    (session.getKillerId() != null && session.getKillerId().equals(playerUuid))) {
                    replays.add(session);
                }
            }
            
            // Sort by timestamp (most recent first)
            replays.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
            
            // Limit to 20 most recent for GUI
            if (replays.size() > 20) {
                replays = replays.subList(0, 20);
            }
        }
        
        return replays;
    }
    
    /**
     * Get all pending reports.
     */
    public static List<Report> getPendingReports() {
        return storage != null ? storage.getPendingReports() : Collections.emptyList();
    }
    
    /**
     * Get a specific report by ID.
     */
    @Nullable
    public static Report getReport(UUID reportId) {
        return storage != null ? storage.getReport(reportId) : null;
    }
    
    /**
     * Resolve a report.
     */
    public static void resolveReport(UUID reportId, ServerPlayer admin, @Nullable String note) {
        Report report = storage.getReport(reportId);
        if (report != null) {
            report.resolve(admin, note);
            storage.saveReport(report);
            GalraTraMod.LOGGER.info("Report {} resolved by {}", reportId, admin.m_7755_().getString());
        }
    }
    
    /**
     * Dismiss a report.
     */
    public static void dismissReport(UUID reportId, ServerPlayer admin, @Nullable String note) {
        Report report = storage.getReport(reportId);
        if (report != null) {
            report.dismiss(admin, note);
            storage.saveReport(report);
            GalraTraMod.LOGGER.info("Report {} dismissed by {}", reportId, admin.m_7755_().getString());
        }
    }
    
    /**
     * Get count of pending reports.
     */
    public static int getPendingCount() {
        return storage != null ? storage.getPendingCount() : 0;
    }
    
    @Nullable
    public static ReportStorage getStorage() {
        return storage;
    }
    
    /**
     * Prune expired cooldown entries from the in-memory map.
     */
    public static void pruneExpiredCooldowns() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Map<UUID, Long>>> outerIt = cooldowns.entrySet().iterator();
        while (outerIt.hasNext()) {
            Map.Entry<UUID, Map<UUID, Long>> outer = outerIt.next();
            outer.getValue().entrySet().removeIf(inner -> now - inner.getValue() >= REPORT_COOLDOWN_MS);
            if (outer.getValue().isEmpty()) {
                outerIt.remove();
            }
        }
    }

    /**
     * Run periodic cleanup: prune expired cooldowns and delete old resolved reports.
     */
    public static void periodicCleanup() {
        pruneExpiredCooldowns();
        if (storage != null) {
            storage.cleanupOldResolvedReports(ReplayConfig.getReportRetentionMs());
        }
    }
}
