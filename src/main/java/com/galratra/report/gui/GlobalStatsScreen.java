/*
 * Draws a statistics page from four DailyStats values given to the constructor: today's counts,
 * month and all-time totals, and a list of recent days. m_88315_ lays the page out top to bottom
 * with a running contentY offset. It calls drawStatBar for today's per-type bars,
 * drawMultiBarHistoryGraph for the history (which draws each column through drawVerticalBar), and
 * drawLegend for the colour key. The same five type colours link each bar, column and legend
 * entry. The only button, added in m_7856_, sends a RequestTicketsPacket instead of closing the
 * screen.
 */
package com.galratra.report.gui;

import com.galratra.network.ModPackets;
import com.galratra.network.RequestTicketsPacket;
import com.galratra.report.stats.DailyStats;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Ecran affichant les statistiques globales de sanctions
 */
@OnlyIn(Dist.CLIENT)
public class GlobalStatsScreen extends Screen {
    
    /**
     * The MUTE, BAN, KICK, WARN and DISMISS colours are shared by the detail bars, graph columns,
     * value labels and legend, so changing one recolours that type everywhere on the page.
     */
    private static final int BG_COLOR = 0xFF000000;
    private static final int HEADER_COLOR = 0xFF2A2A2A;
    private static final int PANEL_COLOR = 0xFF1A1A1A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTE_COLOR = 0xFF55FFFF;
    private static final int BAN_COLOR = 0xFFFF5555;
    private static final int KICK_COLOR = 0xFFFFAA00;
    private static final int WARN_COLOR = 0xFF55FF55;
    private static final int DISMISS_COLOR = 0xFF888888;
    private static final int BAR_BG_COLOR = 0xFF333333;
    
    private final DailyStats today;
    private final DailyStats monthTotal;
    private final DailyStats allTimeTotal;
    /**
     * Read as oldest first: the day labels treat the last element as today and index i as (size -
     * 1 - i) days ago, whatever dates the DailyStats themselves hold.
     */
    private final List<DailyStats> lastDays;
    
    public GlobalStatsScreen(DailyStats today, DailyStats monthTotal, 
                             DailyStats allTimeTotal, List<DailyStats> lastDays) {
        super(Component.m_237113_("Statistiques Globales"));
        this.today = today;
        this.monthTotal = monthTotal;
        this.allTimeTotal = allTimeTotal;
        this.lastDays = lastDays;
    }
    
    @Override
    protected void m_7856_() {
        this.m_142416_(
            BlackButton.blackBuilder(Component.m_237113_("< Retour"), btn -> {
                // The callback only sends a RequestTicketsPacket; nothing in this class closes or
                // replaces the screen.
                ModPackets.sendToServer(new RequestTicketsPacket());
            }).bounds(10, 10, 80, 20).build()
        );
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);
        
        graphics.m_280509_(0, 0, this.f_96543_, 40, HEADER_COLOR);
        graphics.m_280137_(this.f_96547_, "STATISTIQUES GLOBALES", this.f_96543_ / 2, 15, TEXT_COLOR);
        
        // contentY is a running cursor: each section draws at it and then advances by its own
        // height plus a gap, so resizing or inserting a section shifts every section below it.
        int contentY = 50;
        int centerX = this.f_96543_ / 2;
        
        graphics.m_280488_(this.f_96547_, "AUJOURD'HUI", 20, contentY, 0xFFAAAA00);
        contentY += 15;
        
        int panelWidth = this.f_96543_ - 40;
        graphics.m_280509_(20, contentY, 20 + panelWidth, contentY + 30, PANEL_COLOR);
        
        String todayText = String.format("Crees: %d  |  Resolus: %d  |  Rejetes: %d", 
            today.getCreated(), today.getResolved(), today.getDismissed());
        graphics.m_280137_(this.f_96547_, todayText, centerX, contentY + 11, TEXT_COLOR);
        
        contentY += 40;
        graphics.m_280488_(this.f_96547_, "DETAILS (aujourd'hui)", 20, contentY, 0xFFAAAA00);
        contentY += 15;
        
        // The denominator for today's bars is resolved plus dismissed, clamped to at least 1 so
        // the scale is never zero; e.g. 6 resolved and 2 dismissed give 8, and a Mute count of 4
        // fills half of its bar.
        int totalTickets = Math.max(1, today.getResolved() + today.getDismissed());
        // With x at 20, each bar ends at f_96543_ - 130, and drawStatBar puts the "label: value"
        // text 10 further right, so about 120 is left for that text.
        int barWidth = this.f_96543_ - 150;
        int barHeight = 14;
        int barSpacing = 4;
        
        drawStatBar(graphics, 20, contentY, barWidth, barHeight, "Mute", today.getMute(), totalTickets, MUTE_COLOR);
        contentY += barHeight + barSpacing;
        drawStatBar(graphics, 20, contentY, barWidth, barHeight, "Ban", today.getBan(), totalTickets, BAN_COLOR);
        contentY += barHeight + barSpacing;
        drawStatBar(graphics, 20, contentY, barWidth, barHeight, "Kick", today.getKick(), totalTickets, KICK_COLOR);
        contentY += barHeight + barSpacing;
        drawStatBar(graphics, 20, contentY, barWidth, barHeight, "Warn", today.getWarn(), totalTickets, WARN_COLOR);
        contentY += barHeight + barSpacing;
        drawStatBar(graphics, 20, contentY, barWidth, barHeight, "Rejetes", today.getDismissed(), totalTickets, DISMISS_COLOR);
        
        contentY += barHeight + 15;
        graphics.m_280488_(this.f_96547_, "HISTORIQUE (7 derniers jours)", 20, contentY, 0xFFAAAA00);
        contentY += 15;
        
        // The graph box is 100 tall while contentY moves by 115, which leaves a 15 gap above the
        // legend.
        drawMultiBarHistoryGraph(graphics, 20, contentY, this.f_96543_ - 40, 100);
        contentY += 115;
        
        drawLegend(graphics, 20, contentY);
        
        contentY += 20;
        // The footer panel is 45 tall and holds two lines, month totals at +8 and all-time totals
        // at +24.
        graphics.m_280509_(20, contentY, this.f_96543_ - 20, contentY + 45, PANEL_COLOR);
        
        graphics.m_280137_(this.f_96547_, 
            String.format("Total ce mois: %d traites (%d rejetes)", 
                monthTotal.getTotalProcessed(), monthTotal.getDismissed()),
            centerX, contentY + 8, 0xFFAAAAAA);
        
        graphics.m_280137_(this.f_96547_, 
            String.format("Total global: %d traites (%d rejetes)", 
                allTimeTotal.getTotalProcessed(), allTimeTotal.getDismissed()),
            centerX, contentY + 24, 0xFFAAAAAA);
        
        // The superclass call comes after all the backgrounds, so anything it draws sits above
        // them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Always draws the full-width background first, then a filled part only for a positive value,
     * and always the label with the raw value.
     */
    private void drawStatBar(GuiGraphics graphics, int x, int y, int maxWidth, int height, 
                             String label, int value, int maxValue, int color) {
        // Fond de la barre
        graphics.m_280509_(x, y, x + maxWidth, y + height, BAR_BG_COLOR);
        
        if (value > 0 && maxValue > 0) {
            // The fill is value / maxValue of maxWidth, computed in float and truncated, and
            // raised to at least 2 so small counts stay visible; e.g. 1 of 50 on a 200-wide bar
            // gives 4, while 1 of 500 gives 0.4, which truncates to 0 and becomes 2.
            int filledWidth = (int)((float) value / maxValue * maxWidth);
            if (filledWidth < 2) filledWidth = 2;
            graphics.m_280509_(x, y, x + filledWidth, y + height, color);
        }
        
        graphics.m_280488_(this.f_96547_, label + ": " + value, x + maxWidth + 10, y + 3, color);
    }
    
    /**
     * Dessine un graphique en barres multi-types pour chaque jour
     * Chaque jour montre 5 barres: Mute, Ban, Kick, Warn, Rejete
     */
    private void drawMultiBarHistoryGraph(GuiGraphics graphics, int x, int y, int width, int height) {
        // For an empty list only the panel and a placeholder are drawn, and the method returns
        // before dayWidth would be computed with a zero dayCount.
        if (lastDays.isEmpty()) {
            graphics.m_280509_(x, y, x + width, y + height, PANEL_COLOR);
            graphics.m_280137_(this.f_96547_, "Pas de donnees", x + width / 2, y + height / 2, 0xFF666666);
            return;
        }
        
        graphics.m_280509_(x, y, x + width, y + height, PANEL_COLOR);
        
        // All days share one scale: the largest resolved plus dismissed total among them, at least
        // 1. So columns compare across days; e.g. day totals 3, 12 and 5 give 12, and a day with 6
        // bans reaches half the usable height.
        int maxDayTotal = 1;
        for (DailyStats day : lastDays) {
            int dayTotal = day.getResolved() + day.getDismissed();
            maxDayTotal = Math.max(maxDayTotal, dayTotal);
        }
        
        int dayCount = lastDays.size();
        // Example layout: width 400 with 7 days gives dayWidth (400 - 20) / 7 = 54 and barWidth
        // (54 - 10) / 5 = 8, so five 8-wide slots use 40 of the 54. The floor of 4 holds even when
        // five slots then exceed dayWidth - 10.
        int dayWidth = (width - 20) / dayCount;
        int barWidth = (dayWidth - 10) / 5;
        if (barWidth < 4) barWidth = 4;
        // With height 100, graphHeight is 75, and drawVerticalBar keeps a further 15 off its
        // bottom. Columns stand on y + 65 and grow at most 60, leaving the band where day labels
        // sit at y + 88.
        int graphHeight = height - 25;
        
        LocalDate today = LocalDate.now();
        
        for (int i = 0; i < lastDays.size(); i++) {
            DailyStats day = lastDays.get(i);
            int dayX = x + 10 + i * dayWidth;
            
            int dayTotal = Math.max(1, day.getResolved() + day.getDismissed());
            
            // Chaque jour montre 5 barres cote a cote
            int barX = dayX;
            
            // Each column gets barWidth - 1 as its width while barX advances by barWidth, so
            // columns in the same day are one unit apart.
            drawVerticalBar(graphics, barX, y + 5, barWidth - 1, graphHeight, day.getMute(), maxDayTotal, MUTE_COLOR);
            barX += barWidth;
            
            drawVerticalBar(graphics, barX, y + 5, barWidth - 1, graphHeight, day.getBan(), maxDayTotal, BAN_COLOR);
            barX += barWidth;
            
            drawVerticalBar(graphics, barX, y + 5, barWidth - 1, graphHeight, day.getKick(), maxDayTotal, KICK_COLOR);
            barX += barWidth;
            
            drawVerticalBar(graphics, barX, y + 5, barWidth - 1, graphHeight, day.getWarn(), maxDayTotal, WARN_COLOR);
            barX += barWidth;
            
            drawVerticalBar(graphics, barX, y + 5, barWidth - 1, graphHeight, day.getDismissed(), maxDayTotal, DISMISS_COLOR);
            
            // Label du jour
            LocalDate dayDate = today.minusDays(lastDays.size() - 1 - i);
            // The label date comes from the list position, not from the DailyStats; e.g. with 7
            // entries, index 0 is six days before LocalDate.now(). It is shown as the short French
            // weekday name.
            String dayLabel = dayDate.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.FRENCH);
            // Centred over the nominal span of the five columns, dayWidth - 10.
            int labelX = dayX + (dayWidth - 10) / 2;
            graphics.m_280137_(this.f_96547_, dayLabel, labelX, y + height - 12, DISMISS_COLOR);
        }
    }
    
    /**
     * Columns grow upward from a baseline at y + maxHeight - 15. Zero or negative values draw
     * nothing.
     */
    private void drawVerticalBar(GuiGraphics graphics, int x, int y, int width, int maxHeight, 
                                 int value, int maxValue, int color) {
        if (value <= 0) return;
        
        // Height is value / maxValue of (maxHeight - 15), at least 2; e.g. maxHeight 75, value 3
        // and maxValue 12 give 3 / 12 * 60 = 15, so the top is 15 above the baseline.
        int barHeight = (int)((float) value / maxValue * (maxHeight - 15));
        if (barHeight < 2) barHeight = 2;
        
        int barY = y + maxHeight - 15 - barHeight;
        graphics.m_280509_(x, barY, x + width, y + maxHeight - 15, color);
        
        // Afficher la valeur si elle tient dans la largeur de la barre
        if (barHeight > 10 || value > 0) {
            // The number is drawn 9 above the column top only when the column width is at least
            // the text width from m_92895_; narrow columns show no number.
            String valueStr = String.valueOf(value);
            int textWidth = this.f_96547_.m_92895_(valueStr);
            if (width >= textWidth) {
                graphics.m_280137_(this.f_96547_, valueStr, x + width / 2, barY - 9, color);
            }
        }
    }
    
    private void drawLegend(GuiGraphics graphics, int x, int y) {
        // Entries advance by 70, 60, 60 and 65 after Mute, Ban, Kick and Warn. Each box is 8
        // square and set 2 lower to line up with its label, which starts 3 past the box.
        int spacing = 70;
        int boxSize = 8;
        
        // Mute
        graphics.m_280509_(x, y + 2, x + boxSize, y + 2 + boxSize, MUTE_COLOR);
        graphics.m_280488_(this.f_96547_, "Mute", x + boxSize + 3, y, MUTE_COLOR);
        x += spacing;
        
        // Ban
        graphics.m_280509_(x, y + 2, x + boxSize, y + 2 + boxSize, BAN_COLOR);
        graphics.m_280488_(this.f_96547_, "Ban", x + boxSize + 3, y, BAN_COLOR);
        x += spacing - 10;
        
        // Kick
        graphics.m_280509_(x, y + 2, x + boxSize, y + 2 + boxSize, KICK_COLOR);
        graphics.m_280488_(this.f_96547_, "Kick", x + boxSize + 3, y, KICK_COLOR);
        x += spacing - 10;
        
        // Warn
        graphics.m_280509_(x, y + 2, x + boxSize, y + 2 + boxSize, WARN_COLOR);
        graphics.m_280488_(this.f_96547_, "Warn", x + boxSize + 3, y, WARN_COLOR);
        x += spacing - 5;
        
        // Rejete
        graphics.m_280509_(x, y + 2, x + boxSize, y + 2 + boxSize, DISMISS_COLOR);
        graphics.m_280488_(this.f_96547_, "Rejetes", x + boxSize + 3, y, DISMISS_COLOR);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
