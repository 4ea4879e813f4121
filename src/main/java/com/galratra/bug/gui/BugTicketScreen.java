/*
 * Client-side screen that lists pending bug reports received as BugTicketListPacket.BugSummary
 * entries, paged by scrollOffset and maxVisibleItems. m_232761_ builds the header buttons and one
 * row of action buttons per visible report. m_88315_ paints the matching row backgrounds and text
 * with the same 45-pixel start and 50-pixel row height, so both must keep the same layout numbers
 * or buttons drift off their rows. setBugList and the scroll handler reset or move scrollOffset
 * and then rebuild the buttons, since each row button is bound to one specific summary. Actions
 * leave this screen through a server packet, a chat command, or a switch to BugResolutionScreen.
 */
package com.galratra.bug.gui;

import com.galratra.bug.BugReportReason;
import com.galratra.network.BugTicketListPacket;
import com.galratra.network.ModPackets;
import com.galratra.network.RequestBugDetailPacket;
import com.galratra.network.RequestBugTicketsPacket;
import com.galratra.report.gui.BlackButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Écran client affichant la liste des bug tickets en attente.
 */
@OnlyIn(Dist.CLIENT)
public class BugTicketScreen extends Screen {

    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int HEADER_COLOR = 0xFF2A2A2A; // Gris foncé
    private static final int BORDER_COLOR = 0xFF444444; // Bordure grise
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Never null: both the constructor and setBugList substitute an empty list, which the size and
     * isEmpty calls during rendering rely on.
     */
    private List<BugTicketListPacket.BugSummary> bugs;
    /**
     * Index of the first report shown; the scroll handler keeps it between 0 and bugs.size() minus
     * maxVisibleItems, and it is reset to 0 whenever the list is replaced.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed from the screen height in both m_232761_ and m_88315_, so the initial 10 only
     * matters until the first of those runs.
     */
    private int maxVisibleItems = 10;

    /**
     * Formats timestamps as day/month hour:minute in the default time zone, with no year.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM HH:mm");

    public BugTicketScreen(List<BugTicketListPacket.BugSummary> initialBugs) {
        super(Component.m_237113_("Bug Reports"));
        this.bugs = initialBugs != null ? initialBugs : new ArrayList<>();
    }

    /**
     * Met à jour la liste des bugs.
     */
    public void setBugList(List<BugTicketListPacket.BugSummary> bugs) {
        this.bugs = bugs != null ? bugs : new ArrayList<>();
        // Reset before rebuilding so an offset left over from a longer list cannot start the
        // button loop past the end of the new one.
        this.scrollOffset = 0;
        // Rebuild so the per-row buttons capture the new summaries instead of the replaced ones.
        this.m_232761_();
    }

    @Override
    protected void m_7856_() {
        this.m_232761_();
    }

    @Override
    protected void m_232761_() {
        this.m_169413_();

        // With a width of 400, panelRight is 380, so Fermer spans x 325 to 380 and Actualiser x
        // 250 to 320, leaving a 5-pixel gap.
        int panelRight = f_96543_ - 20;
        int btnWidth = 55;
        int btnHeight = 20;

        // Bouton Fermer
        this.m_142416_(BlackButton.blackBuilder(Component.m_237113_("Fermer"), btn -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(null);
            }
        }).bounds(panelRight - btnWidth, 8, btnWidth, btnHeight).build());

        // Bouton Rafraîchir
        this.m_142416_(BlackButton.blackBuilder(Component.m_237113_("Actualiser"), btn -> {
            // Only asks the server for a fresh list; what this screen shows changes only when
            // setBugList is called with new data.
            ModPackets.sendToServer(new RequestBugTicketsPacket());
        }).bounds(panelRight - btnWidth - 75, 8, 70, btnHeight).build());

        // Boutons pour chaque bug
        int startY = 45;
        int itemHeight = 50;
        // Rows that fit below the header area; for a height of 460 this gives (460 - 60) / 50 = 8
        // rows.
        this.maxVisibleItems = (f_96544_ - 60) / itemHeight;

        // Action buttons sit 120 pixels left of panelRight; with width 400 that is x 260, so Voir
        // covers 260 to 305 and Traiter 310 to 365.
        int buttonAreaX = panelRight - 120;
        // Same bounds as the render loop, so every painted row gets its buttons and no button is
        // added for an off-screen report.
        for (int i = scrollOffset; i < bugs.size() && i < scrollOffset + maxVisibleItems; i++) {
            BugTicketListPacket.BugSummary bug = bugs.get(i);
            int y = startY + (i - scrollOffset) * itemHeight;

            // Bouton Voir preuve
            if (bug.evidenceCount > 0) {
                this.m_142416_(BlackButton.blackBuilder(Component.m_237113_("Voir"), btn -> {
                    // The lambda captures this iteration's summary, so each button acts on its own
                    // report.
                    viewEvidence(bug);
                }).bounds(buttonAreaX, y + 15, 45, 18).build());
            }

            // Bouton Resolve
            this.m_142416_(BlackButton.blackBuilder(Component.m_237113_("Traiter"), btn -> {
                openResolutionScreen(bug.reportId, bug.reporterName);
            }).bounds(buttonAreaX + 50, y + 15, 55, 18).build());
        }
    }

    private void viewEvidence(BugTicketListPacket.BugSummary bug) {
        // Needs both the client and its player (f_91074_), because the ITEM_DISAPPEAR branch sends
        // through the player's f_108617_.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            // Only these two reasons are handled; for any other reason with evidence, pressing
            // Voir has no effect.
            if (bug.reason == BugReportReason.ITEM_DISAPPEAR) {
                // Pour ITEM_DISAPPEAR, ouvrir le screen d'inventaire via commande
                // Fermer cet écran d'abord
                this.m_7379_();
                // The report UUID is appended in its full string form as the command argument.
                f_96541_.f_91074_.f_108617_.m_246623_("bugs inventory " + bug.reportId.toString());
            } else if (bug.reason == BugReportReason.KILLED_BY_MOB) {
                // Pour KILLED_BY_MOB, demander le détail de l'incident au serveur
                ModPackets.sendToServer(new RequestBugDetailPacket(bug.reportId));
            }
        }
    }

    private void openResolutionScreen(UUID reportId, String reporterName) {
        if (f_96541_ != null) {
            // Replaces this screen with BugResolutionScreen for the chosen report; this screen
            // keeps no reference to the new one.
            f_96541_.m_91152_(new BugResolutionScreen(reportId, reporterName));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond noir
        graphics.m_280509_(0, 0, f_96543_, f_96544_, BG_COLOR);

        // Header panel
        graphics.m_280509_(0, 0, f_96543_, 35, HEADER_COLOR);

        // Titre
        graphics.m_280137_(f_96547_, "Bug Reports (" + bugs.size() + " en attente)", f_96543_ / 2, 12, TEXT_COLOR);

        // With no reports, only the header and a centred message are drawn, and super.m_88315_
        // still runs before returning, as it does at the end of the normal path.
        if (bugs.isEmpty()) {
            graphics.m_280137_(f_96547_, "Aucun bug report en attente", f_96543_ / 2, f_96544_ / 2, 0xFF888888);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Liste des bugs
        int startY = 45;
        int itemHeight = 50;
        // Same formula as in m_232761_; the two must match so rows line up with their buttons.
        maxVisibleItems = (f_96544_ - 60) / itemHeight;

        int x = 10;
        int listWidth = f_96543_ - 20;

        for (int i = scrollOffset; i < bugs.size() && i < scrollOffset + maxVisibleItems; i++) {
            BugTicketListPacket.BugSummary bug = bugs.get(i);
            int y = startY + (i - scrollOffset) * itemHeight;

            // Fond de l'item
            boolean isHovered = mouseY >= y && mouseY < y + itemHeight - 2 && mouseX >= x && mouseX < x + listWidth;
            // Hover covers the 48-pixel painted body of the row, not the 2-pixel gap below it, and
            // swaps the translucent panel colour for a solid grey.
            int itemBg = isHovered ? 0xFF333333 : PANEL_COLOR;
            graphics.m_280509_(x, y, x + listWidth, y + itemHeight - 2, itemBg);

            // Bordure
            graphics.m_280509_(x, y, x + listWidth, y + 1, BORDER_COLOR);

            // Nom du joueur ayant signalé
            graphics.m_280488_(f_96547_, bug.reporterName, x + 10, y + 5, TEXT_COLOR);

            // Raison du signalement
            String reasonText = bug.reason.getDisplayName();
            int reasonColor = bug.reason.getColor();
            graphics.m_280488_(f_96547_, reasonText, x + 10, y + 18, reasonColor);

            // Nombre de preuves
            String evidenceText = bug.evidenceCount + " preuve" + (bug.evidenceCount > 1 ? "s" : "");
            // One piece of evidence reads "1 preuve", three read "3 preuves", and zero stays
            // singular as "0 preuve".
            graphics.m_280488_(f_96547_, evidenceText, x + 10, y + 31, 0xFF888888);

            // Date
            String timeStr = DATE_FORMAT.format(new Date(bug.timestamp));
            // The date is drawn 140 pixels into the row, on the same line as the reporter name.
            graphics.m_280488_(f_96547_, timeStr, x + 140, y + 5, 0xFF888888);

            // Les boutons sont rendus automatiquement par super.m_88315_()
        }

        // Indicateurs de scroll
        if (scrollOffset > 0) {
            graphics.m_280137_(f_96547_, "^ Plus haut ^", f_96543_ / 2, startY - 7, 0xFF666666);
        }
        // Shown when reports remain below the last visible row; with 12 reports, offset 0 and 8
        // visible rows, the marker appears.
        if (scrollOffset + maxVisibleItems < bugs.size()) {
            graphics.m_280137_(f_96547_, "v Plus bas v", f_96543_ / 2, f_96544_ - 15, 0xFF666666);
        }

        // Called last so the buttons added in m_232761_ are drawn over the row backgrounds.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta moves toward earlier reports, and the cast truncates, so deltas between
        // -1 and 1 do not scroll. Example: 12 reports and 8 visible rows give maxScroll 4; from
        // offset 4 a delta of -1 would give 5 and is clamped back to 4. With fewer reports than
        // rows, maxScroll is 0.
        int maxScroll = Math.max(0, bugs.size() - maxVisibleItems);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        // Rebuild so the row buttons follow the new offset.
        this.m_232761_();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(null);
            }
            // Consumes the key so the parent handler never sees it.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
