/*
 * Client-side entry points that network packets call once their data reaches the client; the class
 * is client-only so server code never loads screen classes. Most methods simply show a new screen
 * built from the received data. The ticket list and bug ticket list methods instead refresh a
 * screen of the matching type when one is already shown. The ticket detail method acts only while
 * a TicketScreen is shown, and executeCommand sends a command through the client's connection
 * instead of opening a screen.
 */
package com.galratra.network;

import com.galratra.bug.gui.BugDetailScreen;
import com.galratra.bug.gui.BugReportScreen;
import com.galratra.bug.gui.BugResolutionScreen;
import com.galratra.bug.gui.BugTicketScreen;
import com.galratra.inventory.InventorySession;
import com.galratra.inventory.gui.InventoryReplayScreen;
import com.galratra.logging.ChatLogEntry;
import com.galratra.report.Report;
import com.galratra.report.gui.AdminStatsScreen;
import com.galratra.report.gui.DecoCombatReportScreen;
import com.galratra.report.gui.GlobalStatsScreen;
import com.galratra.report.gui.ReportScreen;
import com.galratra.report.gui.SanctionHistoryScreen;
import com.galratra.report.gui.SanctionScreen;
import com.galratra.report.gui.TicketScreen;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.sanctions.SanctionRecord;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Handler des packets cote client.
 * Separe les references client-only pour eviter les crashes sur le serveur dedie.
 */
@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {

    // === Bug Reports ===

    public static void openBugReportScreen() {
        Minecraft.m_91087_().m_91152_(new BugReportScreen());
    }

    /**
     * An open BugTicketScreen receives the new list in place; only when another screen, or none,
     * is shown is a new one created.
     */
    public static void openBugTicketScreen(List<BugTicketListPacket.BugSummary> bugs) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof BugTicketScreen ticketScreen) {
            ticketScreen.setBugList(bugs);
        } else {
            mc.m_91152_(new BugTicketScreen(bugs));
        }
    }

    /**
     * Opens a fresh resolution screen for the given report id and reporter name.
     */
    public static void openBugResolutionScreen(UUID reportId, String reporterName) {
        Minecraft.m_91087_().m_91152_(new BugResolutionScreen(reportId, reporterName));
    }

    public static void openBugDetailScreen(BugDetailPacket packet) {
        Minecraft.m_91087_().m_91152_(new BugDetailScreen(packet));
    }

    public static void openInventoryReplayScreen(List<InventorySession> sessions) {
        // Takes the received inventory sessions as they are and builds a replay screen from them.
        Minecraft.m_91087_().m_91152_(new InventoryReplayScreen(sessions));
    }

    // === Reports ===

    public static void openReportScreen(UUID targetUuid, String targetName) {
        Minecraft.m_91087_().m_91152_(new ReportScreen(targetUuid, targetName));
    }

    /**
     * Same in-place pattern as bug tickets; ApplySanctionPacket relies on it to refresh the list
     * after a sanction.
     */
    public static void openTicketListScreen(List<TicketListPacket.TicketSummary> tickets) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof TicketScreen ticketScreen) {
            ticketScreen.setTicketList(tickets);
        } else {
            mc.m_91152_(new TicketScreen(tickets));
        }
    }

    /**
     * Has no effect unless the current screen is a TicketScreen; the details are passed to that
     * screen rather than opening one.
     */
    public static void openTicketDetailScreen(Report report, List<ChatLogEntry> chat, List<TicketDetailPacket.ReplaySummary> replays) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof TicketScreen ticketScreen) {
            ticketScreen.setTicketDetail(report, chat, replays);
        }
    }

    public static void openSanctionScreen(Report report, int[] muteDurations, int[] banDurations) {
        Minecraft mc = Minecraft.m_91087_();
        // The currently shown screen is passed into SanctionScreen along with the allowed mute and
        // ban durations.
        mc.m_91152_(new SanctionScreen(report, mc.f_91080_, muteDurations, banDurations));
    }

    public static void openSanctionHistoryScreen(UUID playerUuid, String playerName,
            List<SanctionRecord> history, SanctionHistory.SanctionCounts counts) {
        Minecraft.m_91087_().m_91152_(new SanctionHistoryScreen(playerUuid, playerName, history, counts));
    }

    /**
     * Unpacks the packet's getters into the screen's constructor arguments.
     */
    public static void openGlobalStatsScreen(GlobalStatsPacket packet) {
        Minecraft.m_91087_().m_91152_(new GlobalStatsScreen(
            packet.getToday(),
            packet.getMonthTotal(),
            packet.getAllTimeTotal(),
            packet.getLastDays()
        ));
    }

    public static void openDecoCombatReportScreen(List<OpenDecoCombatReportPacket.DecoSummary> disconnects) {
        Minecraft.m_91087_().m_91152_(new DecoCombatReportScreen(disconnects));
    }

    /**
     * Does nothing when m_91403_() returns null; otherwise a leading slash is removed first, e.g.
     * "/ban foo 24" is sent as "ban foo 24".
     */
    public static void executeCommand(String command) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            mc.m_91403_().m_246623_(command);
        }
    }

    /**
     * The month and all-time stats may be null and are passed through unchanged.
     */
    public static void openAdminStatsScreen(AdminStatsPacket packet) {
        Minecraft.m_91087_().m_91152_(new AdminStatsScreen(
            packet.getRanking(),
            packet.getViewerToday(),
            packet.getViewerMonth(),
            packet.getViewerAllTime()
        ));
    }
}
