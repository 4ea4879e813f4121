/*
 * Shows one player's sanction history: a header with the name, a row of per-type totals from
 * SanctionCounts, and a scrollable list of SanctionRecord rows. scrollOffset is the index of the
 * first visible record, and maxVisibleItems, set in m_7856_ from f_96544_, is the window size.
 * m_88315_ draws the records inside that window, and m_6050_ keeps scrollOffset between 0 and size
 * - maxVisibleItems. The scroll hints and page counter come from the same two values. The only
 * button calls m_7379_.
 */
package com.galratra.report.gui;

import com.galratra.network.ApplySanctionPacket;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.sanctions.SanctionRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Ecran affichant l'historique des sanctions d'un joueur
 */
@OnlyIn(Dist.CLIENT)
public class SanctionHistoryScreen extends Screen {
    
    private static final int BG_COLOR = 0xFF000000;
    private static final int HEADER_COLOR = 0xFF2A2A2A;
    private static final int PANEL_COLOR = 0xFF1A1A1A;
    private static final int ROW_COLOR = 0xFF222222;
    private static final int ROW_ALT_COLOR = 0xFF2A2A2A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTE_COLOR = 0xFF55FFFF;
    private static final int BAN_COLOR = 0xFFFF5555;
    private static final int KICK_COLOR = 0xFFFFAA00;
    private static final int WARN_COLOR = 0xFF55FF55;
    
    /**
     * Gives day/month and 24-hour time without a year, e.g. 05/03 14:07.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM HH:mm");
    
    private final UUID playerUuid;
    private final String playerName;
    private final List<SanctionRecord> sanctions;
    private final SanctionHistory.SanctionCounts counts;
    /**
     * Index of the first record shown; it only changes in m_6050_, which keeps it between 0 and
     * size - maxVisibleItems.
     */
    private int scrollOffset = 0;
    private int maxVisibleItems = 6;
    
    public SanctionHistoryScreen(UUID playerUuid, String playerName, 
                                 List<SanctionRecord> sanctions, 
                                 SanctionHistory.SanctionCounts counts) {
        super(Component.m_237113_("Historique Sanctions"));
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.sanctions = sanctions;
        this.counts = counts;
    }
    
    @Override
    protected void m_7856_() {
        this.m_142416_(
            BlackButton.blackBuilder(Component.m_237113_("Fermer"), btn -> {
                this.m_7379_();
            }).bounds(this.f_96543_ - 70, 10, 60, 20).build()
        );
        
        // Each row is 50 tall, and about 130 goes to the header, counters and footer; e.g.
        // f_96544_ 480 gives (480 - 130) / 50 = 7 rows, and any height below 280 gives the floor
        // of 3.
        maxVisibleItems = (this.f_96544_ - 130) / 50;
        if (maxVisibleItems < 3) maxVisibleItems = 3;
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);
        
        graphics.m_280509_(0, 0, this.f_96543_, 45, HEADER_COLOR);
        graphics.m_280137_(this.f_96547_, "HISTORIQUE SANCTIONS", this.f_96543_ / 2, 8, TEXT_COLOR);
        graphics.m_280137_(this.f_96547_, playerName, this.f_96543_ / 2, 22, 0xFFFFAA00);
        
        int contentY = 55;
        
        // Barre de compteurs
        graphics.m_280509_(20, contentY, this.f_96543_ - 20, contentY + 25, PANEL_COLOR);
        
        // The counter texts sit at fixed x positions 30, 75, 145, 205 and 270 rather than at
        // measured text widths, so longer numbers can run into the next label.
        int countX = 30;
        graphics.m_280488_(this.f_96547_, "Total:", countX, contentY + 8, 0xFFAAAAAA);
        countX += 45;
        graphics.m_280488_(this.f_96547_, counts.mutes + " Mutes", countX, contentY + 8, MUTE_COLOR);
        countX += 70;
        graphics.m_280488_(this.f_96547_, counts.bans + " Bans", countX, contentY + 8, BAN_COLOR);
        countX += 60;
        graphics.m_280488_(this.f_96547_, counts.kicks + " Kicks", countX, contentY + 8, KICK_COLOR);
        countX += 65;
        graphics.m_280488_(this.f_96547_, counts.warns + " Warns", countX, contentY + 8, WARN_COLOR);
        
        contentY += 35;
        
        // Liste des sanctions
        if (sanctions.isEmpty()) {
            graphics.m_280509_(20, contentY, this.f_96543_ - 20, contentY + 40, PANEL_COLOR);
            graphics.m_280137_(this.f_96547_, "Aucune sanction enregistree", this.f_96543_ / 2, contentY + 15, 0xFF888888);
        } else {
            int rowHeight = 50;
            
            // Stops at whichever ends first, the list or the window. Row y is relative to
            // scrollOffset, so the first visible record always sits at contentY. The shade follows
            // the absolute index i, so a record keeps its colour while scrolling.
            for (int i = scrollOffset; i < sanctions.size() && i < scrollOffset + maxVisibleItems; i++) {
                SanctionRecord record = sanctions.get(i);
                int rowY = contentY + (i - scrollOffset) * rowHeight;
                int rowColor = i % 2 == 0 ? ROW_COLOR : ROW_ALT_COLOR;
                
                graphics.m_280509_(20, rowY, this.f_96543_ - 20, rowY + rowHeight - 2, rowColor);
                
                // Barre de couleur du type
                int typeColor = getTypeColor(record.getType());
                // A 5-wide strip in the type colour along the left edge marks each row's sanction
                // type.
                graphics.m_280509_(20, rowY, 25, rowY + rowHeight - 2, typeColor);
                
                // Date
                String date = DATE_FORMAT.format(new Date(record.getTimestamp()));
                
                // Type et duree
                String typeText = record.getTypeDisplayName();
                String durationText = record.getFormattedDuration();
                // The duration is appended only when getFormattedDuration returns non-empty text.
                if (!durationText.isEmpty()) {
                    typeText += " " + durationText;
                }
                
                graphics.m_280488_(this.f_96547_, "[" + date + "]", 32, rowY + 5, 0xFFAAAAAA);
                graphics.m_280488_(this.f_96547_, typeText, 120, rowY + 5, typeColor);
                
                // Admin
                graphics.m_280488_(this.f_96547_, "Par: " + record.getAdminName(), 32, rowY + 18, 0xFF888888);
                
                // Raison
                String reason = "Raison: " + record.getReason();
                // A reason wider than f_96543_ - 60, as measured by m_92895_, is cut by m_92834_
                // to f_96543_ - 70, and "..." goes in the 10 spare.
                if (this.f_96547_.m_92895_(reason) > this.f_96543_ - 60) {
                    reason = this.f_96547_.m_92834_(reason, this.f_96543_ - 70) + "...";
                }
                graphics.m_280488_(this.f_96547_, reason, 32, rowY + 31, 0xFF666666);
            }
            
            // Based on the full window size, not on the number of rows drawn, so the lower hint
            // stays in one place.
            int listBottom = contentY + maxVisibleItems * rowHeight;
            
            // Indicateurs de scroll
            if (scrollOffset > 0) {
                graphics.m_280137_(this.f_96547_, "^ Scroll haut ^", this.f_96543_ / 2, contentY - 12, 0xFF666666);
            }
            if (scrollOffset + maxVisibleItems < sanctions.size()) {
                graphics.m_280137_(this.f_96547_, "v Scroll bas v", this.f_96543_ / 2, listBottom + 5, 0xFF666666);
            }
            
            // Pagination
            int totalPages = (int) Math.ceil((double) sanctions.size() / maxVisibleItems);
            // Example: 15 records with 6 per window give totalPages ceil(15 / 6) = 3. The wheel
            // moves one record at a time, so scrollOffset 9 shows page 9 / 6 + 1 = 2 even though
            // the window starts mid-page. The counter appears only with more than one page.
            int currentPage = (scrollOffset / maxVisibleItems) + 1;
            if (totalPages > 1) {
                graphics.m_280137_(this.f_96547_, 
                    String.format("Page %d/%d (%d sanctions)", currentPage, totalPages, sanctions.size()),
                    this.f_96543_ / 2, this.f_96544_ - 25, 0xFF888888);
            }
        }
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    private int getTypeColor(ApplySanctionPacket.SanctionType type) {
        switch (type) {
            case MUTE: return MUTE_COLOR;
            case BAN: return BAN_COLOR;
            case KICK: return KICK_COLOR;
            case WARN: return WARN_COLOR;
            // Any other type falls back to white.
            default: return TEXT_COLOR;
        }
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // maxScroll keeps the last window full and is 0 when all records fit. Delta is subtracted,
        // so a positive delta moves toward the first record, and (int) truncation means a step
        // below 1 does not move; e.g. 10 records, window 6: maxScroll 4, offset 2 with delta -1
        // becomes 3. Always returns true.
        int maxScroll = Math.max(0, sanctions.size() - maxVisibleItems);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
