/*
 * Client-side screen that draws a monthly ranking of admins and the viewer's own today, month and
 * all-time counts, all taken from data passed into the constructor. The ranking shows five rows at
 * a time. Mouse scrolling moves scrollOffset, and the render method reads it to choose the rows
 * and the "(a-b sur n)" label. The only button sends a RequestTicketsPacket to the server instead
 * of closing the screen itself.
 */
package com.galratra.report.gui;

import com.galratra.network.ModPackets;
import com.galratra.network.RequestTicketsPacket;
import com.galratra.report.stats.AdminStats;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI d'affichage des statistiques des admins.
 */
@OnlyIn(Dist.CLIENT)
public class AdminStatsScreen extends Screen {

    // Couleurs
    private static final int BG_COLOR = 0xFF000000;
    private static final int HEADER_COLOR = 0xFF2A2A2A;
    private static final int PANEL_COLOR = 0xFF1A1A1A;
    private static final int ROW_COLOR = 0xFF222222;
    private static final int ROW_ALT_COLOR = 0xFF2A2A2A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /**
     * The top three ranks take these colours by their absolute position in the list, whatever the
     * scroll position.
     */
    private static final int GOLD_COLOR = 0xFFFFD700;   // 1er
    private static final int SILVER_COLOR = 0xFFC0C0C0; // 2eme
    private static final int BRONZE_COLOR = 0xFFCD7F32; // 3eme

    private static final int MUTE_COLOR = 0xFF55FFFF;
    private static final int BAN_COLOR = 0xFFFF5555;
    private static final int KICK_COLOR = 0xFFFFAA00;
    private static final int WARN_COLOR = 0xFF55FF55;
    private static final int DISMISS_COLOR = 0xFF888888;

    /**
     * Shown in the order given. The list index alone decides the rank number and the medal colour.
     */
    private final List<AdminStats> ranking;
    /**
     * Read without a null check when rendering, so it must not be null. The month and all-time
     * stats may be null and then show zeros.
     */
    private final AdminStats viewerToday;
    @Nullable private final AdminStats viewerMonth;
    @Nullable private final AdminStats viewerAllTime;

    /**
     * Index of the first ranking row shown. m_6050_ keeps it between 0 and size minus 5.
     */
    private int scrollOffset = 0;

    public AdminStatsScreen(List<AdminStats> ranking, AdminStats viewerToday,
                           @Nullable AdminStats viewerMonth, @Nullable AdminStats viewerAllTime) {
        super(Component.m_237113_("Statistiques Admins"));
        this.ranking = ranking;
        this.viewerToday = viewerToday;
        this.viewerMonth = viewerMonth;
        this.viewerAllTime = viewerAllTime;
    }

    @Override
    protected void m_7856_() {
        // The back button spans 10..90 by 10..30.
        m_142416_(BlackButton.blackBuilder(
            Component.m_237113_("< Retour"),
            btn -> ModPackets.sendToServer(new RequestTicketsPacket())
        ).bounds(10, 10, 80, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);

        // En-tete
        graphics.m_280509_(0, 0, this.f_96543_, 40, HEADER_COLOR);
        graphics.m_280137_(this.f_96547_, "STATISTIQUES PAR ADMIN", this.f_96543_ / 2, 15, TEXT_COLOR);

        int contentY = 50;
        int centerX = this.f_96543_ / 2;

        // === CLASSEMENT MENSUEL ===
        graphics.m_280488_(this.f_96547_, "CLASSEMENT (ce mois)", 20, contentY, 0xFFAAAA00);
        contentY += 15;

        if (ranking.isEmpty()) {
            graphics.m_280509_(20, contentY, this.f_96543_ - 20, contentY + 30, PANEL_COLOR);
            graphics.m_280137_(this.f_96547_, "Aucune activite ce mois", centerX, contentY + 11, 0xFF666666);
            contentY += 40;
        } else {
            // Afficher le classement
            int maxVisible = 5;
            int rowHeight = 52;
            // The panel is sized to the rows actually shown. Example: 8 admins gives min(8,5)*52 =
            // 260 pixels, and 2 admins gives 104.
            int panelHeight = Math.min(ranking.size(), maxVisible) * rowHeight;

            graphics.m_280509_(20, contentY, this.f_96543_ - 20, contentY + panelHeight, PANEL_COLOR);

            // Shows the entries from scrollOffset up to, but not including, scrollOffset+5, capped
            // at the list size.
            for (int i = scrollOffset; i < Math.min(ranking.size(), scrollOffset + maxVisible); i++) {
                AdminStats admin = ranking.get(i);
                // The row position is relative to the window, but the stripe colour uses the
                // absolute index i, so each admin keeps its stripe while scrolling.
                int rowY = contentY + (i - scrollOffset) * rowHeight;
                int rowColor = (i % 2 == 0) ? ROW_COLOR : ROW_ALT_COLOR;

                graphics.m_280509_(22, rowY + 1, this.f_96543_ - 22, rowY + rowHeight - 1, rowColor);

                // Position
                int posColor = TEXT_COLOR;
                String posPrefix = "";
                // Ranks past the third stay white and get a plain number, for example index 3
                // gives "4. ".
                if (i == 0) { posColor = GOLD_COLOR; posPrefix = "1. "; }
                else if (i == 1) { posColor = SILVER_COLOR; posPrefix = "2. "; }
                else if (i == 2) { posColor = BRONZE_COLOR; posPrefix = "3. "; }
                else { posPrefix = (i + 1) + ". "; }

                // Nom + total
                int total = admin.getResolved() + admin.getDismissed();
                // Example: 7 resolved plus 2 dismissed shows "9 tickets".
                String nameLine = posPrefix + admin.getAdminName() + "  -  " + total + " tickets";
                graphics.m_280488_(this.f_96547_, nameLine, 30, rowY + 6, posColor);

                // Stats resolus/dismissed
                String stats = String.format("Resolus: %d  |  Rejetes: %d", admin.getResolved(), admin.getDismissed());
                graphics.m_280488_(this.f_96547_, stats, 40, rowY + 20, 0xFFAAAAAA);

                // Sanctions appliquees
                String sanctions = String.format("M:%d | B:%d | K:%d | W:%d",
                    admin.getMute(), admin.getBan(), admin.getKick(), admin.getWarn());
                graphics.m_280488_(this.f_96547_, sanctions, 40, rowY + 34, 0xFF666666);
            }

            contentY += panelHeight + 10;

            // Pagination si besoin
            if (ranking.size() > maxVisible) {
                // Example: 8 admins scrolled to offset 3 gives "(4-8 sur 8)".
                String pageInfo = String.format("(%d-%d sur %d)",
                    scrollOffset + 1, Math.min(scrollOffset + maxVisible, ranking.size()), ranking.size());
                graphics.m_280137_(this.f_96547_, pageInfo, centerX, contentY, 0xFF666666);
                contentY += 15;
            }
        }

        contentY += 10;

        // === VOS STATS ===
        graphics.m_280488_(this.f_96547_, "VOTRE ACTIVITE", 20, contentY, 0xFFAAAA00);
        contentY += 15;

        // Panel
        graphics.m_280509_(20, contentY, this.f_96543_ - 20, contentY + 85, PANEL_COLOR);

        int statsY = contentY + 8;

        // Aujourd'hui
        graphics.m_280488_(this.f_96547_, String.format("Aujourd'hui: %d resolus, %d rejetes",
            viewerToday.getResolved(), viewerToday.getDismissed()), 30, statsY, TEXT_COLOR);
        statsY += 16;

        // Ce mois
        graphics.m_280488_(this.f_96547_, String.format("Ce mois: %d resolus, %d rejetes",
            viewerMonth != null ? viewerMonth.getResolved() : 0,
            viewerMonth != null ? viewerMonth.getDismissed() : 0), 30, statsY, TEXT_COLOR);
        statsY += 16;

        // Total
        graphics.m_280488_(this.f_96547_, String.format("Total: %d resolus, %d rejetes",
            viewerAllTime != null ? viewerAllTime.getResolved() : 0,
            viewerAllTime != null ? viewerAllTime.getDismissed() : 0), 30, statsY, TEXT_COLOR);
        statsY += 16;

        // Sanctions detaillees (total)
        graphics.m_280488_(this.f_96547_, "Sanctions appliquees:", 30, statsY, 0xFFAAAAAA);
        // The coloured sanction line is drawn only when all-time stats exist. Each value sits 45
        // pixels to the right of the one before.
        if (viewerAllTime != null) {
            statsY += 14;
            int sancX = 30;
            graphics.m_280488_(this.f_96547_, "M:" + viewerAllTime.getMute(), sancX, statsY, MUTE_COLOR);
            sancX += 45;
            graphics.m_280488_(this.f_96547_, "B:" + viewerAllTime.getBan(), sancX, statsY, BAN_COLOR);
            sancX += 45;
            graphics.m_280488_(this.f_96547_, "K:" + viewerAllTime.getKick(), sancX, statsY, KICK_COLOR);
            sancX += 45;
            graphics.m_280488_(this.f_96547_, "W:" + viewerAllTime.getWarn(), sancX, statsY, WARN_COLOR);
        }

        // Called last, so the back button is drawn on top of the panels.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxVisible = 5;
        // Example: 8 admins gives maxScroll 3. With 5 or fewer it is 0, so scrolling does nothing.
        int maxScroll = Math.max(0, ranking.size() - maxVisible);
        // A positive delta moves up the list. The cast to int truncates, so a delta of 0.5 does
        // not move it. The method always returns true.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
