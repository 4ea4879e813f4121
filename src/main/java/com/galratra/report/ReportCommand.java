package com.galratra.report;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.galratra.combat.CombatDisconnect;
import com.galratra.combat.CombatDisconnectStorage;
import com.galratra.network.ModPackets;
import com.galratra.network.OpenDecoCombatReportPacket;
import com.galratra.network.OpenReportGuiPacket;
import com.galratra.network.SanctionHistoryPacket;
import com.galratra.network.TicketListPacket;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.sanctions.SanctionRecord;
import com.galratra.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player commands for reporting and ticket management.
 */
public class ReportCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /report - the GUI handles reason/evidence selection
        // The GUI handles all the input (which replays, which messages)
        dispatcher.register(Commands.m_82127_("report")
                // Open the deco combat report GUI (can choose which player had combat deco)
                .executes(ReportCommand::openDecoCombatReport)
                // Open the report GUI for a specific player
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ReportCommand::openReportGui)));

        // /tickets - Staff only (opens the GUI)
        dispatcher.register(Commands.m_82127_("tickets")
                .requires(source -> {
                    if (source.m_81373_() instanceof ServerPlayer player) {
                        return PermissionManager.hasPermission(player, PermissionManager.Permission.VIEW_TICKETS);
                    }
                    return source.m_6761_(2);
                })
                .executes(ReportCommand::openTicketGui));

        // /sanctions <player> - Staff only
        dispatcher.register(Commands.m_82127_("sanctions")
                .requires(source -> {
                    if (source.m_81373_() instanceof ServerPlayer player) {
                        return PermissionManager.hasPermission(player, PermissionManager.Permission.VIEW_HISTORY);
                    }
                    return source.m_6761_(2);
                })
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ReportCommand::openSanctionHistory)));
    }

    /**
     * Open the deco combat report GUI for the player to report a player that had combat deco with them.
     */
    private static int openDecoCombatReport(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer reporter = ctx.getSource().m_81375_();

            // Check for combat disconnects involving this player
            CombatDisconnectStorage storage = TrackingManager.getCombatDisconnectStorage();
            if (storage == null) {
                ctx.getSource().m_81352_(Component.m_237113_("Systeme non disponible."));
                return 0;
            }

            // Get all disconnects related to this player
            List<CombatDisconnect> disconnects = storage.getRelatedToPlayer(reporter.m_20148_());
            
            // Filter out self-disconnects (when reporter is the deco'er, not the victim)
            disconnects.removeIf(d -> d.getPlayerId().equals(reporter.m_20148_()));

            // Check if there are any disconnects where this player can report someone
            if (disconnects.isEmpty()) {
                ctx.getSource().m_81352_(Component.m_237113_("Aucune deco combat recente detectee vous impliquant."));
                return 0;
            }

            // Send list of players the reporter can report
            List<OpenDecoCombatReportPacket.DecoSummary> summaries = new ArrayList<>();
            for (CombatDisconnect disconnect : disconnects) {
                summaries.add(new OpenDecoCombatReportPacket.DecoSummary(
                    disconnect.getPlayerId(),
                    disconnect.getPlayerName(),
                    disconnect.getDisconnectTime(),
                    disconnect.getHealthAtDisconnect(),
                    disconnect.getCombatDuration()
                ));
            }

            ModPackets.sendToPlayer(new OpenDecoCombatReportPacket(summaries), reporter);
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Open the report GUI for a specific player.
     */
    private static int openReportGui(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer reporter = ctx.getSource().m_81375_();
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            
            // Cannot report yourself (unless staff)
            if (reporter.m_20148_().equals(target.m_20148_()) && !PermissionManager.isStaff(reporter)) {
                ctx.getSource().m_81352_(Component.m_237113_("Vous ne pouvez pas vous reporter vous-meme."));
                return 0;
            }
            
            // Check cooldown (staff bypass)
            if (!PermissionManager.isStaff(reporter)) {
                long cooldown = ReportManager.getCooldownRemaining(reporter.m_20148_(), target.m_20148_());
                if (cooldown > 0) {
                    ctx.getSource().m_81352_(Component.m_237113_(
                            String.format("Vous devez attendre %d secondes avant de reporter ce joueur.", cooldown)));
                    return 0;
                }
            }
            
            // Send packet to open GUI on client
            ModPackets.sendToPlayer(
                new OpenReportGuiPacket(target.m_20148_(), target.m_7755_().getString()),
                reporter
            );
            
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Open the ticket management GUI (uses packet to open GUI on client).
     */
    private static int openTicketGui(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer admin = ctx.getSource().m_81375_();
            
            // Send ticket list to open GUI on client
            // Only send PENDING reports to staff
            ModPackets.sendToPlayer(
                new TicketListPacket(ReportManager.getPendingReports()),
                admin
            );
            
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Open the sanction history GUI for a player (uses packet to open GUI on client).
     */
    private static int openSanctionHistory(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer admin = ctx.getSource().m_81375_();
            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
            
            // Get sanction counts
            var counts = SanctionHistory.getPlayerCounts(target.m_20148_());
            
            // Get all sanctions for the player
            List<SanctionRecord> sanctions = SanctionHistory.getPlayerSanctions(target.m_20148_());
            
            // Send to client to open GUI
            ModPackets.sendToPlayer(
                new SanctionHistoryPacket(target.m_20148_(), target.m_7755_().getString(), sanctions, counts),
                admin
            );
            
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }
}
