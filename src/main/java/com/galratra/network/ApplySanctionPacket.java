/*
 * Handles a staff member's request, sent to the server, to sanction a reported player, carrying a
 * report id, player name, sanction type and duration. handle checks the sender and permission,
 * validates the name, and builds a configured command for the type. It runs that command on the
 * server as console or sends it back to the staff client, depending on configuration. It then
 * records history, resolves the report, counts the statistic, messages the target if online,
 * confirms to the staff member and pushes a refreshed ticket list. If running the command throws,
 * all of these later steps are skipped.
 */
package com.galratra.network;

import com.mojang.brigadier.StringReader;
import com.galratra.GalraTraMod;
import com.galratra.config.ReportConfig;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.Report;
import com.galratra.report.ReportManager;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.stats.StatisticsManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet client -> serveur pour appliquer une sanction.
 * Type: MUTE, BAN, KICK, WARN
 */
public class ApplySanctionPacket {

    private final UUID reportId;
    private final String playerName;
    private final SanctionType type;
    /**
     * The unit depends on type; KICK and WARN do not use it in a command, but it is still passed
     * to the sanction history.
     */
    private final int duration; // minutes pour mute, heures pour ban

    public enum SanctionType {
        MUTE,
        BAN,
        KICK,
        WARN
    }

    public ApplySanctionPacket(UUID reportId, String playerName, SanctionType type, int duration) {
        this.reportId = reportId;
        this.playerName = playerName;
        this.type = type;
        this.duration = duration;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(reportId);
        buf.m_130070_(playerName);
        buf.m_130068_(type);
        buf.writeInt(duration);
    }

    /**
     * Fields are read in the order encode writes them: report id, player name, type, duration.
     */
    public static ApplySanctionPacket decode(FriendlyByteBuf buf) {
        return new ApplySanctionPacket(
            buf.m_130259_(),
            buf.m_130136_(32),
            buf.m_130066_(SanctionType.class),
            buf.readInt()
        );
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // A missing sender ends handling with no reply.
            if (admin == null) return;

            // Verifier la permission
            if (!PermissionManager.hasPermission(admin, PermissionManager.Permission.APPLY_SANCTIONS)) {
                // Without the permission the request is dropped silently, with no message to the
                // sender.
                return;
            }

            // Le nom du joueur doit former un seul argument de commande
            if (!isSingleCommandArgument(playerName)) {
                admin.m_213846_(Component.m_237113_("Nom de joueur invalide.")
                    .m_130938_(style -> style.m_178520_(0xFF5555)));
                return;
            }

            String command = null;
            String sanctionDescription = "";
            // Recuperer le rapport pour avoir le reportedUuid et la raison
            Report report = ReportManager.getReport(reportId);
            // A report that cannot be found does not stop the sanction; the fallback reason text
            // is used in the command and in the player notice.
            String reason = report != null ? report.getReason().getDisplayName() : "Non specifie";

            // WARN leaves command null, so the execution block below is skipped and only the
            // records and messages follow.
            switch (type) {
                case WARN:
                    // Pas de commande pour les warns (juste un message)
                    sanctionDescription = "Avertissement";
                    break;

                case MUTE:
                    command = ReportConfig.CONFIG.getMuteCommand(playerName, duration, reason);
                    sanctionDescription = "Mute " + duration + " min";
                    break;

                case BAN:
                    command = ReportConfig.CONFIG.getBanCommand(playerName, duration, reason);
                    sanctionDescription = "Ban " + duration + "h";
                    break;

                case KICK:
                    command = ReportConfig.CONFIG.getKickCommand(playerName, reason);
                    sanctionDescription = "Kick";
                    break;
            }

            // Executer la commande
            if (command != null && !command.isEmpty()) {
                try {
                    // The configuration flag chooses between running on the server's command
                    // dispatcher and sending ExecuteCommandPacket so the staff client runs it
                    // itself.
                    if (ReportConfig.CONFIG.executeAsConsole.get()) {
                        // Executer en tant que console
                        if (command.startsWith("/")) {
                            command = command.substring(1);
                        }
                        admin.m_20194_().m_129892_().m_230957_(
                            admin.m_20194_().m_129893_(),
                            command
                        );
                    } else {
                        // Envoyer au client pour execution
                        ModPackets.sendToPlayer(new ExecuteCommandPacket(command), admin);
                    }

                    GalraTraMod.LOGGER.info("Admin {} executed sanction command: {}",
                        admin.m_7755_().getString(), command);

                } catch (Exception e) {
                    GalraTraMod.LOGGER.error("Failed to execute sanction command: {}", command, e);
                    admin.m_213846_(Component.m_237113_("Erreur lors de l'execution de la commande: " + e.getMessage())
                        .m_130938_(style -> style.m_178520_(0xFF5555)));
                    return;
                }
            }

            // History needs the reported player's UUID from the report, so nothing is recorded
            // when the report was not found.
            if (report != null) {
                // Enregistrer la sanction dans l'historique
                SanctionHistory.recordSanction(
                    report.getReportedUuid(),
                    playerName,
                    type,
                    duration,
                    admin,
                    report.getReason().getDisplayName(),
                    reportId
                );
            }

            // Resoudre le ticket
            String resolution = "Sanction appliquee: " + sanctionDescription;
            // Runs whether or not the report was found; for BAN with duration 24 the resolution
            // text is "Sanction appliquee: Ban 24h".
            ReportManager.resolveReport(reportId, admin, resolution);

            // Enregistrer la statistique
            StatisticsManager.recordTicketResolved(admin, type);

            // Envoyer un message au joueur sanctionne s'il est en ligne
            notifySanctionedPlayer(admin.m_20194_(), playerName, type, sanctionDescription, reason);

            // Confirmer au staff
            admin.m_213846_(Component.m_237113_("Report resolu - " + sanctionDescription + " applique a " + playerName)
                .m_130938_(style -> style.m_178520_(0x55FF55)));

            // Rafraichir la liste des tickets
            ModPackets.sendToPlayer(new TicketListPacket(ReportManager.getPendingReports()), admin);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns false for null or empty input; e.g. "foo_1" passes, while "foo bar" fails on the
     * space.
     */
    private static boolean isSingleCommandArgument(String value) {
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (!StringReader.isAllowedInUnquotedString(value.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Notifie le joueur sanctionne via le chat si il est en ligne.
     */
    private void notifySanctionedPlayer(MinecraftServer server, String playerName, SanctionType type, String description, String reason) {
        // Nothing is sent when there is no server or when no online player has this name.
        if (server == null) return;

        // The target is looked up by the name from the packet, not by the report's UUID.
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        if (target == null) return;

        Component message;
        int color;

        switch (type) {
            case WARN:
                message = Component.m_237113_("\u00A7e\u00A7l[AVERTISSEMENT] \u00A7r\u00A7eVous avez recu un avertissement pour: \u00A7f" + reason);
                color = 0xFFFF55;
                break;
            case MUTE:
                message = Component.m_237113_("\u00A7c\u00A7l[SANCTION] \u00A7r\u00A7cVous avez ete mute pour: \u00A7f" + reason);
                color = 0xFF5555;
                break;
            case BAN:
                message = Component.m_237113_("\u00A74\u00A7l[SANCTION] \u00A7r\u00A74Vous avez ete banni pour: \u00A7f" + reason);
                color = 0xAA0000;
                break;
            case KICK:
                message = Component.m_237113_("\u00A76\u00A7l[SANCTION] \u00A7r\u00A76Vous avez ete kick pour: \u00A7f" + reason);
                color = 0xFFAA00;
                break;
            default:
                return;
        }

        target.m_213846_(message);
    }
}
