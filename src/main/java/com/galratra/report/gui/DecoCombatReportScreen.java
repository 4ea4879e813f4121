/*
 * Client-side screen that lists the combat disconnects passed in, each with a "Reporter" button
 * that sends a SubmitReportPacket with reason COMBAT_DISCONNECT for that player. m_7856_ sizes and
 * centres the panel from the number of entries and adds the buttons. The render method draws the
 * matching rows using the same 40-pixel step. Buttons and rows each stop when the next one would
 * run past the panel, so a capped panel shows fewer entries than it was given.
 */
package com.galratra.report.gui;

import com.galratra.network.ModPackets;
import com.galratra.network.OpenDecoCombatReportPacket;
import com.galratra.network.SubmitReportPacket;
import com.galratra.report.ReportReason;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI pour reporter les deconnexions en combat
 */
@OnlyIn(Dist.CLIENT)
public class DecoCombatReportScreen extends Screen {

    // Couleurs
    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int TEXT_COLOR = 0xFFCCCCCC;
    private static final int HIGHLIGHT_COLOR = 0xFFFF7700;

    private final List<OpenDecoCombatReportPacket.DecoSummary> disconnects;

    /**
     * Set in m_7856_ and read when rendering. The buttons and the drawn rows both depend on them
     * matching.
     */
    private int panelX, panelY;
    private int panelWidth = 300;
    private int panelHeight;

    /**
     * Pattern "HH:mm:ss" in 24-hour format. The date is left out, and the default time zone is
     * used.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public DecoCombatReportScreen(List<OpenDecoCombatReportPacket.DecoSummary> disconnects) {
        super(Component.m_237113_("Deco Combat"));
        this.disconnects = disconnects;
    }

    @Override
    protected void m_7856_() {
        // Calculer la hauteur necessaire
        int entryHeight = 40;
        // A header of 50, 40 per entry, and a 10 margin. Example: 3 entries gives 180, which is
        // then capped at f_96544_ minus 40.
        panelHeight = 50 + (disconnects.size() * entryHeight) + 10;
        panelHeight = Math.min(panelHeight, this.f_96544_ - 40);

        panelX = (this.f_96543_ - panelWidth) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;

        // Bouton fermer
        BlackButton closeButton = BlackButton.blackBuilder(Component.m_237113_("Fermer"), btn -> {
            m_7379_();
        }).bounds(panelX + panelWidth - 60, panelY + 5, 50, 15).build();
        this.m_142416_(closeButton);

        // Boutons de report pour chaque deco
        int buttonY = panelY + 45;
        for (int i = 0; i < disconnects.size(); i++) {
            OpenDecoCombatReportPacket.DecoSummary deco = disconnects.get(i);

            // The lambda captures this iteration's deco, so each button reports its own player.
            BlackButton reportButton = BlackButton.blackBuilder(Component.m_237113_("Reporter"), btn -> {
                // Envoyer le report
                ModPackets.sendToServer(new SubmitReportPacket(
                    deco.playerId,
                    deco.playerName,
                    ReportReason.COMBAT_DISCONNECT
                ));
                btn.f_93623_ = false;
                // After the packet is sent, the button shows "Envoye".
                btn.m_93666_(Component.m_237113_("Envoye"));
            }).bounds(panelX + panelWidth - 85, buttonY + 8, 65, 18).build();
            this.m_142416_(reportButton);

            buttonY += entryHeight;
            // The check runs after the button is added. Example: panelHeight 100 with 5 entries
            // adds the first button, then 125 > 100 stops the loop, matching the single row drawn
            // below.
            if (buttonY + entryHeight > panelY + panelHeight) {
                break; // Ne pas afficher plus de boutons que l'espace disponible
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);

        // Panel principal
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_COLOR);
        graphics
        .m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY + panelHeight - 1, panelX + panelWidth,
            panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY, panelX + 1,
            panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX + panelWidth - 1, panelY, panelX + panelWidth,
            panelY + panelHeight, BORDER_COLOR);

        // Titre
        graphics.m_280137_(this.f_96547_, "Deconnexions Combat Recentes",
            panelX + panelWidth / 2, panelY + 10, TITLE_COLOR);

        // Separateur
        graphics.m_280509_(panelX + 10, panelY + 25, panelX + panelWidth - 10,
            panelY + 26, BORDER_COLOR);

        // Liste des deconnexions
        int entryHeight = 40;
        int entryY = panelY + 35;

        for (int i = 0; i < disconnects.size(); i++) {
            OpenDecoCombatReportPacket.DecoSummary deco = disconnects.get(i);

            // Leaves a 10-pixel bottom margin. With panelHeight 100, the row at 35 fits (75 <= 90)
            // and the next at 75 does not (115 > 90).
            if (entryY + entryHeight > panelY + panelHeight - 10) {
                break;
            }

            // Nom du joueur
            graphics.m_280488_(this.f_96547_, deco.playerName, panelX + 15, entryY + 5, HIGHLIGHT_COLOR);

            // Infos
            String timeStr = TIME_FORMAT.format(new Date(deco.timestamp));
            String info = String.format("%s | %.1f HP | %ds combat",
                timeStr, deco.health, deco.combatDuration / 1000L);
            graphics.m_280488_(this.f_96547_, info, panelX + 15, entryY + 18, TEXT_COLOR);

            // Separateur
            if (i < disconnects.size() - 1) {
                graphics.m_280509_(panelX + 15, entryY + entryHeight - 3,
                    panelX + panelWidth - 15, entryY + entryHeight - 2, 0xFF222222);
            }

            entryY += entryHeight;
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
