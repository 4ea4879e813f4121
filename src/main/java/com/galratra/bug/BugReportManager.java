package com.galratra.bug;

import com.galratra.GalraTraMod;
import com.galratra.inventory.InventorySession;
import com.galratra.inventory.InventoryTracker;
import com.galratra.network.ModPackets;
import com.galratra.network.OpenBugResolutionPacket;
import com.galratra.network.StartInventoryReplayPacket;
import com.galratra.permissions.PermissionManager;
import com.galratra.session.ReplaySession;
import com.galratra.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Central manager for bug reports.
 * Handles creation, storage, and resolution of bug reports.
 */
public class BugReportManager {

    /**
     * Both fields are null before init and after shutdown. The public getters then return empty or
     * null results.
     */
    private static BugReportStorage storage;
    private static MinecraftServer server;

    /**
     * Initialize the bug report manager
     */
    public static void init(MinecraftServer serverInstance) {
        // The storage constructor loads every saved report from disk, so init does file I/O. A
        // second call replaces the cache with a fresh load.
        server = serverInstance;
        storage = new BugReportStorage(server);
        GalraTraMod.LOGGER.info("BugReportManager initialized");
    }

    /**
     * Shutdown and cleanup
     */
    public static void shutdown() {
        // Until init runs again, submitReport refuses new reports and the lookups return empty
        // results.
        storage = null;
        server = null;
        GalraTraMod.LOGGER.info("BugReportManager shutdown");
    }

    /**
     * Submit a new bug report from a player
     * This will automatically attach relevant replays based on the reason
     */
    @Nullable
    public static BugReport submitReport(ServerPlayer reporter, BugReportReason reason, @Nullable String description) {
        // Without storage the report could not be kept, so none is created. Callers must handle
        // the null return.
        if (storage == null) {
            GalraTraMod.LOGGER.error("BugReportStorage is null!");
            reporter.m_213846_(Component.m_237113_("Systeme de bug report non disponible."));
            return null;
        }

        // Evidence is attached before saving, so the file written by saveReport already holds the
        // session IDs.
        BugReport report = new BugReport(reporter, reason, description);
        GalraTraMod.LOGGER.info("Creating bug report: {} - {} (ID: {})", reporter.m_7755_().getString(), reason.name(), report.getReportId());

        // Attach relevant evidence based on type
        switch (reason) {
            // Only these two reasons gather evidence. A reason added to the enum without a case
            // here gets a report with no evidence.
            case ITEM_DISAPPEAR:
                // Attach inventory sessions
                attachInventorySessions(reporter, report);
                break;
            case KILLED_BY_MOB:
                // Attach PvE death sessions
                attachPveReplays(reporter, report);
                break;
        }

        // Save the report
        storage.saveReport(report);
        GalraTraMod.LOGGER.info("Bug report saved. Total pending: {}", storage.getPendingCount());

        // Notify online admins
        notifyAdmins(report);

        // Confirm to player
        int evidenceCount = report.getInventorySessions().size() + report.getPveReplaySessions().size();
        // The count is of attached session IDs: every tracked session for ITEM_DISAPPEAR, at most
        // 10 for KILLED_BY_MOB.
        reporter.m_213846_(Component.m_237113_("Bug report envoye: " + reason.getDisplayName() +
                " (" + evidenceCount + " preuves attachees)"));

        GalraTraMod.LOGGER.info("Bug report submitted: {} - {} with {} evidence items",
                reporter.m_7755_().getString(), reason.name(), evidenceCount);
        return report;
    }

    /**
     * Attach inventory sessions to the report
     */
    private static void attachInventorySessions(ServerPlayer player, BugReport report) {
        // Attaches the ID of every session the tracker holds, unfiltered. With no tracker the
        // report carries no inventory evidence but is still saved.
        InventoryTracker tracker = TrackingManager.getInventoryTracker(player.m_20148_());
        if (tracker != null) {
            List<InventorySession> sessions = tracker.getSessions();
            for (InventorySession session : sessions) {
                report.addInventorySession(session.getSessionId());
            }
            GalraTraMod.LOGGER.info("Attached {} inventory sessions to bug report", sessions.size());
        }
    }

    /**
     * Attach PvE death sessions to the report
     * Searches for death sessions where the killer was a mob rather than a player
     */
    private static void attachPveReplays(ServerPlayer player, BugReport report) {
        // Without session storage the report is still saved, just with no death replays.
        if (TrackingManager.getSessionStorage() == null) {
            GalraTraMod.LOGGER.warn("SessionStorage is null, cannot attach PvE replays");
            return;
        }

        // Get all death sessions for this player
        List<ReplaySession> victimSessions =
            TrackingManager.getSessionStorage().getSessionsForVictim(player.m_20148_());

        GalraTraMod.LOGGER.info("Found {} death sessions for player {}", victimSessions.size(), player.m_7755_().getString());

        int attached = 0;
        int pvpDeaths = 0;
        int envDeaths = 0;
        // Stops as soon as 10 PvE sessions are attached, in the order getSessionsForVictim returns
        // them. The PvP and environment counts then cover only the sessions scanned up to that
        // point.
        for (ReplaySession session : victimSessions) {
            // Check if this was a PvE death (no player killer, but a killer entity type)
            UUID killerId = session.getKillerId();
            String killerEntityType = session.getKillerEntityType();

            // Only the first 8 characters of each UUID are logged. A UUID's string form is always
            // 36 characters, so the substring cannot fail.
            GalraTraMod.LOGGER.debug("Session {}: killerId={}, killerEntityType={}",
                session.getSessionId().toString().substring(0, 8),
                killerId != null ? killerId.toString().substring(0, 8) : "null",
                killerEntityType);

            // A killer ID means a PvP death, which is counted but not attached. Without one, a
            // non-empty entity type means a mob kill, which is attached. Otherwise it is an
            // environment death.
            if (killerId == null) {
                // No player killer - this could be killed by entity or environment
                if (killerEntityType != null && !killerEntityType.isEmpty()) {
                    // Killed by mob
                    report.addPveReplaySession(session.getSessionId());
                    attached++;
                    GalraTraMod.LOGGER.info("Attached PvE death session: {} (killer: {})",
                        session.getSessionId().toString().substring(0, 8),
                        session.getKillerEntityName());
                } else {
                    // Environment death - counted but not attached
                    envDeaths++;
                }
            } else {
                pvpDeaths++;
            }

            // Limit to 10 attached sessions
            if (attached >= 10) break;
        }

        // The total is the full list size even after an early stop. For example, 15 deaths with
        // the 10th PvE found at the 12th session log 10 PvE and only two PvP or environment
        // deaths, with three unscanned.
        GalraTraMod.LOGGER.info("PvE replay search: {} total deaths, {} PvE attached, {} PvP, {} environment",
            victimSessions.size(), attached, pvpDeaths, envDeaths);
    }

    /**
     * Notify online admins of a new bug report
     */
    private static void notifyAdmins(BugReport report) {
        // Runs after the report is saved, so with no server nobody is notified but the report
        // stays stored.
        if (server == null) return;

        Component message = Component.m_237113_(String.format("[Bug] %s a signale: %s",
                report.getReporterName(), report.getReason().getDisplayName()))
                .m_130938_(style -> style.m_178520_(0xFFAA00));

        // Only staff online at this moment are told. The report stays pending for later listing.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (PermissionManager.isStaff(player)) {
                player.m_213846_(message);
            }
        }
    }

    /**
     * Get all pending bug reports
     */
    public static List<BugReport> getPendingReports() {
        // Uninitialised storage yields an immutable empty list, so callers must not add to the
        // result.
        return storage != null ? storage.getPendingReports() : Collections.emptyList();
    }

    /**
     * Get a specific bug report
     */
    @Nullable
    public static BugReport getReport(UUID reportId) {
        return storage != null ? storage.getReport(reportId) : null;
    }

    /**
     * Open the bug resolution screen for admin to select resolution type
     */
    public static void openResolutionScreen(ServerPlayer admin, UUID reportId) {
        // An unknown ID sends nothing and tells the admin nothing.
        BugReport report = getReport(reportId);
        if (report != null) {
            ModPackets.sendToPlayer(
                new OpenBugResolutionPacket(reportId, report.getReporterName()),
                admin
            );
        }
    }

    /**
     * Resolve a bug report with a specific resolution type
     */
    public static void resolveReportWithType(UUID reportId, ServerPlayer admin,
            BugResolutionType resolutionType) {
        // Without storage this returns silently, with no reply to the admin.
        if (storage == null) return;

        BugReport report = storage.getReport(reportId);
        if (report == null) {
            admin.m_213846_(Component.m_237113_("Bug report introuvable."));
            return;
        }

        // Apply the resolution
        report.resolveWithType(admin, resolutionType);
        // The resolution is saved before any messages, so it persists whether or not the reporter
        // can be reached.
        storage.saveReport(report);

        // Send message to the player if required
        if (resolutionType.shouldNotifyPlayer() && server != null) {
            // Only a reporter online now receives the message. This code never delivers it later.
            ServerPlayer reporter = server.m_6846_().m_11259_(report.getReporterUuid());
            if (reporter != null) {
                // Only DISMISSED has a null message, and it does not notify, so null is never
                // concatenated here.
                String message = resolutionType.getPlayerMessage();
                int color = resolutionType.getColor();

                Component playerMessage = Component.m_237113_("[Bug Report] " + message)
                    .m_130938_(style -> style.m_178520_(color));

                reporter.m_213846_(playerMessage);

                // Log the warning for warn_abuse
                if (resolutionType.isWarning()) {
                    GalraTraMod.LOGGER.warn("Player {} warned for bug report abuse by {}",
                        report.getReporterName(), admin.m_7755_().getString());
                }
            }
        }

        // Confirm to admin
        admin.m_213846_(Component.m_237113_("Bug report resolu: " + resolutionType.getDisplayName())
            .m_130938_(style -> style.m_178520_(resolutionType.getColor())));

        GalraTraMod.LOGGER.info("Bug report {} resolved as {} by {}",
            reportId.toString().substring(0, 8),
            resolutionType.name(),
            admin.m_7755_().getString());
    }

    /**
     * Resolve a bug report (mark as resolved)
     */
    public static void resolveReport(UUID reportId, ServerPlayer admin, @Nullable String note) {
        // Precondition: init has run, because storage is read here without a null check. An
        // unknown ID is ignored with no reply.
        BugReport report = storage.getReport(reportId);
        if (report != null) {
            report.resolve(admin, note);
            storage.saveReport(report);
            GalraTraMod.LOGGER.info("Bug report {} resolved by {}", reportId, admin.m_7755_().getString());
        }
    }

    /**
     * Dismiss a bug report
     */
    public static void dismissReport(UUID reportId, ServerPlayer admin, @Nullable String note) {
        // Same preconditions as resolveReport: storage must be initialised, and unknown IDs are
        // ignored silently.
        BugReport report = storage.getReport(reportId);
        if (report != null) {
            report.dismiss(admin, note);
            storage.saveReport(report);
            GalraTraMod.LOGGER.info("Bug report {} dismissed by {}", reportId, admin.m_7755_().getString());
        }
    }

    /**
     * Get count of pending reports
     */
    public static int getPendingCount() {
        return storage != null ? storage.getPendingCount() : 0;
    }

    /**
     * Get the storage instance (for admin features)
     */
    @Nullable
    public static BugReportStorage getStorage() {
        // Null before init and after shutdown.
        return storage;
    }

    /**
     * Send inventory replay data to a player
     * This sends the player's inventory sessions to start the replay mode
     */
    public static void sendInventoryReplay(ServerPlayer admin, UUID targetPlayerUuid) {
        // Get the target player's inventory tracker
        InventoryTracker tracker =
            TrackingManager.getInventoryTracker(targetPlayerUuid);

        // Reads the tracker's current sessions, not a report, so this works for any tracked
        // player.
        if (tracker == null) {
            admin.m_213846_(Component.m_237113_("Aucune session d'inventaire disponible pour ce joueur."));
            return;
        }

        // Get the tracked sessions for replay
        List<InventorySession> sessions = tracker.getSessions();
        if (sessions.isEmpty()) {
            admin.m_213846_(Component.m_237113_("Aucune session d'inventaire enregistree."));
            return;
        }

        // Send all sessions to the client
        ModPackets.sendToPlayer(
            new StartInventoryReplayPacket(sessions),
            admin
        );

        GalraTraMod.LOGGER.info("Sent {} inventory sessions to {}", sessions.size(), admin.m_7755_().getString());
    }

    /**
     * Send inventory replay from a specific bug report
     * Uses the sessions attached to the report
     */
    public static void sendInventoryReplayFromReport(ServerPlayer admin, UUID reportId) {
        BugReport report = getReport(reportId);
        if (report == null) {
            admin.m_213846_(Component.m_237113_("Bug report introuvable."));
            return;
        }

        // Get attached inventory session IDs
        List<UUID> sessionIds = report.getInventorySessions();
        // These IDs were recorded at submit time. The tracker may no longer hold those sessions.
        if (sessionIds.isEmpty()) {
            admin.m_213846_(Component.m_237113_("Aucune session d'inventaire attachee a ce report."));
            return;
        }

        // Get the tracker and find matching sessions
        InventoryTracker tracker =
            TrackingManager.getInventoryTracker(report.getReporterUuid());

        if (tracker == null) {
            admin.m_213846_(Component.m_237113_("Sessions d'inventaire expirees ou indisponibles."));
            return;
        }

        // Get tracked sessions that match the attached IDs
        List<InventorySession> allSessions = tracker.getSessions();
        List<InventorySession> matchingSessions = new ArrayList<>();
        for (InventorySession session : allSessions) {
            // Matches are kept in the tracker's order, not the order of the report's IDs.
            if (sessionIds.contains(session.getSessionId())) {
                matchingSessions.add(session);
            }
        }

        // If no exact matches, fall back to all sessions
        if (matchingSessions.isEmpty()) {
            // When none of the attached sessions are still tracked, the admin gets every current
            // session instead. Those may be newer than the report.
            matchingSessions.addAll(allSessions);
        }

        ModPackets.sendToPlayer(
            new StartInventoryReplayPacket(matchingSessions),
            admin
        );

        GalraTraMod.LOGGER.info("Sent {} inventory sessions from report to {}", matchingSessions.size(), admin.m_7755_().getString());
    }
}
