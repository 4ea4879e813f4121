package com.galratra.bug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.galratra.network.BugTicketListPacket;
import com.galratra.network.ModPackets;
import com.galratra.network.OpenBugReportGuiPacket;
import com.galratra.permissions.PermissionManager;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player commands for bug reports and bug ticket management.
 */
public class BugCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /bug - Open the bug report GUI (every player)
        dispatcher.register(Commands.m_82127_("bug")
                .executes(BugCommand::openBugReportGui));

        // /bugs - Staff only (opens the bug ticket GUI)
        dispatcher.register(Commands.m_82127_("bugs")
                .requires(source -> {
                    if (source.m_81373_() instanceof ServerPlayer player) {
                        return PermissionManager.hasPermission(player, PermissionManager.Permission.VIEW_BUGS);
                    }
                    return source.m_6761_(2);
                })
                .executes(BugCommand::openBugTicketGui)
                // /bugs inventory <reportId> - Inventory replay of the sessions attached to a report
                .then(Commands.m_82127_("inventory")
                        .then(Commands.m_82129_("reportId", StringArgumentType.string())
                                .executes(BugCommand::openInventoryReplay))));
    }

    /**
     * Open the bug report GUI on the player's client.
     */
    private static int openBugReportGui(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer player = ctx.getSource().m_81375_();
            ModPackets.sendToPlayer(new OpenBugReportGuiPacket(), player);
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Open the bug ticket GUI (only PENDING bug reports).
     */
    private static int openBugTicketGui(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer admin = ctx.getSource().m_81375_();
            ModPackets.sendToPlayer(
                BugTicketListPacket.fromReports(BugReportManager.getPendingReports()),
                admin
            );
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Start the inventory replay of a bug report's attached sessions.
     */
    private static int openInventoryReplay(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer admin = ctx.getSource().m_81375_();
            UUID reportId = UUID.fromString(StringArgumentType.getString(ctx, "reportId"));
            BugReportManager.sendInventoryReplayFromReport(admin, reportId);
            return 1;
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("Erreur: " + e.getMessage()));
            return 0;
        }
    }
}
