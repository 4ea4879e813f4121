/*
 * Shows one bug report taken from a BugDetailPacket: a fixed info panel with reporter, reason,
 * date and optional description, then a scrollable list of PvE replay summaries. m_232761_ builds
 * the buttons and m_88315_ draws the rows. Both use the same listY 130, rowHeight 45 and panel
 * width 350, so each "Voir Replay" button lands inside its row. scrollOffset and maxVisibleItems
 * are the shared state: m_232761_ recomputes maxVisibleItems from the screen height, m_6050_
 * clamps scrollOffset and rebuilds the buttons, and m_88315_ draws the same slice of pveReplays.
 */
package com.galratra.bug.gui;

import com.galratra.bug.BugReportReason;
import com.galratra.network.BugDetailPacket;
import com.galratra.report.gui.BlackButton;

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
 * Écran de détails d'un bug report
 */
@OnlyIn(Dist.CLIENT)
public class BugDetailScreen extends Screen {

    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int HEADER_COLOR = 0xFF2A2A2A;
    private static final int BORDER_COLOR = 0xFF444444;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Shared formatter for the report and replay timestamps, which are passed to Date as epoch
     * milliseconds; the output uses the JVM default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    private final UUID reportId;
    private final String reporterName;
    private final BugReportReason reason;
    private final long timestamp;
    private final String description;
    private final List<BugDetailPacket.ReplaySummary> pveReplays;

    /**
     * Index of the first replay on screen; m_6050_ keeps it between 0 and pveReplays.size() -
     * maxVisibleItems.
     */
    private int scrollOffset = 0;
    /**
     * Number of rows that fit below listY; the 6 holds only until m_232761_ replaces it from the
     * screen height.
     */
    private int maxVisibleItems = 6;

    /**
     * Every field is copied out of the packet once, and later code reads only these fields.
     */
    public BugDetailScreen(BugDetailPacket packet) {
        super(Component.m_237113_("Bug Report Details"));
        this.reportId = packet.getReportId();
        this.reporterName = packet.getReporterName();
        this.reason = packet.getReason();
        this.timestamp = packet.getTimestamp();
        this.description = packet.getDescription();
        this.pveReplays = packet.getPveReplays();
    }

    @Override
    protected void m_7856_() {
        // Delegates entirely to m_232761_, so the first build and every rebuild after a scroll
        // share one layout path.
        m_232761_();
    }

    @Override
    protected void m_232761_() {
        // m_232761_ also runs after every scroll, so m_169413_ comes first, before this pass adds
        // its buttons.
        m_169413_();

        int panelWidth = 350;
        // Centres the 350-wide panel; on an 854-wide screen panelX is (854 - 350) / 2 = 252. It
        // must match the same computation in m_88315_.
        int panelX = (f_96543_ - panelWidth) / 2;

        // Bouton Fermer en haut à droite
        m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Fermer"),
                btn -> m_7379_()
        ).bounds(f_96543_ - 70, 8, 60, 20).build());

        // Bouton Retour
        m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("< Retour"),
                btn -> {
                    // The text "bugs" is handed to f_108617_ only when both f_96541_ and f_91074_
                    // exist; otherwise the click does nothing.
                    if (f_96541_ != null && f_96541_.f_91074_ != null) {
                        f_96541_.f_91074_.f_108617_.m_246623_("bugs");
                    }
                }
        ).bounds(10, 8, 70, 20).build());

        // Boutons des replays (scrollable)
        int listY = 130;
        int rowHeight = 45;
        // Rows that fit between listY and a 30-pixel bottom margin: a 480-high screen gives (480 -
        // 130 - 30) / 45 = 7, with integer division dropping the rest.
        maxVisibleItems = (f_96544_ - listY - 30) / rowHeight;

        // Adds buttons only for the visible slice, from scrollOffset up to scrollOffset +
        // maxVisibleItems - 1, and stops early at the end of the list.
        for (int i = scrollOffset; i < pveReplays.size() && i < scrollOffset + maxVisibleItems; i++) {
            BugDetailPacket.ReplaySummary replay = pveReplays.get(i);
            // With scrollOffset 3, replay index 5 is third on screen, at 130 + (5 - 3) * 45 = 220.
            int buttonY = listY + (i - scrollOffset) * rowHeight;

            // The lambda captures this row's replay, so each button opens the session of the row
            // it sits on.
            m_142416_(BlackButton.blackBuilder(
                    Component.m_237113_("Voir Replay"),
                    btn -> viewReplay(replay.sessionId)
            ).bounds(panelX + panelWidth - 90, buttonY + 10, 80, 20).build());
        }
    }

    /**
     * Closes this screen first, then hands "replay view " plus the session UUID to f_108617_;
     * nothing happens if f_96541_ or f_91074_ is null.
     */
    private void viewReplay(UUID sessionId) {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            m_7379_();
            // Commande pour voir le PvE replay
            f_96541_.f_91074_.f_108617_.m_246623_("replay view " + sessionId.toString());
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond noir
        graphics.m_280509_(0, 0, f_96543_, f_96544_, BG_COLOR);

        // Header
        graphics.m_280509_(0, 0, f_96543_, 35, HEADER_COLOR);
        graphics.m_280137_(f_96547_, "Details du Bug Report", f_96543_ / 2, 12, TEXT_COLOR);

        // Panel d'informations
        int panelWidth = 350;
        // Same 350 width and centring as m_232761_; changing one without the other misaligns the
        // row buttons with the drawn rows.
        int panelX = (f_96543_ - panelWidth) / 2;
        int infoY = 45;
        int infoHeight = 75;

        graphics.m_280509_(panelX, infoY, panelX + panelWidth, infoY + infoHeight, PANEL_COLOR);
        renderBorder(graphics, panelX, infoY, panelWidth, infoHeight);

        // Informations du report
        graphics.m_280488_(f_96547_, "Joueur: " + reporterName, panelX + 10, infoY + 8, 0xFFFFFFFF);
        graphics.m_280488_(f_96547_, "Raison: ", panelX + 10, infoY + 22, 0xFFAAAAAA);
        // The reason name starts at a fixed 60-pixel offset after the label and uses the reason's
        // own colour.
        graphics.m_280488_(f_96547_, reason.getDisplayName(), panelX + 60, infoY + 22, reason.getColor());

        String dateStr = DATE_FORMAT.format(new Date(timestamp));
        graphics.m_280488_(f_96547_, "Date: " + dateStr, panelX + 10, infoY + 36, 0xFFAAAAAA);

        // A null or empty description leaves the fourth info line blank.
        if (description != null && !description.isEmpty()) {
            graphics.m_280488_(f_96547_, "Description: " + description, panelX + 10, infoY + 50, 0xFF888888);
        }

        // Section des replays PvE
        int listY = 130;
        // The count uses the whole list, not just the visible slice.
        graphics.m_280488_(f_96547_, "Replays PvE (" + pveReplays.size() + "):", panelX, listY - 15, 0xFFFFAA00);

        if (pveReplays.isEmpty()) {
            graphics.m_280137_(f_96547_, "Aucun replay PvE disponible", f_96543_ / 2, listY + 20, 0xFF888888);
        } else {
            int rowHeight = 45;
            for (int i = scrollOffset; i < pveReplays.size() && i < scrollOffset + maxVisibleItems; i++) {
                BugDetailPacket.ReplaySummary replay = pveReplays.get(i);
                int rowY = listY + (i - scrollOffset) * rowHeight;

                // Background de la ligne
                boolean hovered = mouseY >= rowY && mouseY < rowY + rowHeight - 2 &&
                                  mouseX >= panelX && mouseX < panelX + panelWidth;
                // The hover test covers the row minus its 2-pixel bottom gap, matching the filled
                // area, so the gap between rows never highlights.
                int rowColor = hovered ? 0xFF333333 : PANEL_COLOR;

                graphics.m_280509_(panelX, rowY, panelX + panelWidth, rowY + rowHeight - 2, rowColor);
                renderBorder(graphics, panelX, rowY, panelWidth, rowHeight - 2);

                // Infos du replay
                graphics.m_280488_(f_96547_, "[" + (i + 1) + "]", panelX + 10, rowY + 8, 0xFFFFFFFF);

                // Each replay timestamp goes through the same shared formatter as the report date.
                String replayDate = DATE_FORMAT.format(new Date(replay.timestamp));
                graphics.m_280488_(f_96547_, replayDate, panelX + 40, rowY + 8, 0xFF888888);

                String killerInfo = "Tue par: " + replay.killerName;
                graphics.m_280488_(f_96547_, killerInfo, panelX + 10, rowY + 22, 0xFFFF5555);

                // The killer type line is skipped when the string is empty, leaving the row's
                // third line blank.
                if (!replay.killerType.isEmpty()) {
                    graphics.m_280488_(f_96547_, "(" + replay.killerType + ")",
                                       panelX + 10, rowY + 34, 0xFF666666);
                }
            }

            // Indicateurs de scroll
            if (scrollOffset > 0) {
                // Drawn whenever at least one replay is hidden above the first visible row.
                graphics.m_280137_(f_96547_, "^ Plus haut ^", f_96543_ / 2, listY - 2, 0xFF666666);
            }
            // Drawn while rows remain past the visible slice; with 10 replays, 7 rows and offset
            // 3, 3 + 7 is not below 10, so no hint appears.
            if (scrollOffset + maxVisibleItems < pveReplays.size()) {
                graphics.m_280137_(f_96547_, "v Plus bas v", f_96543_ / 2, f_96544_ - 15, 0xFF666666);
            }
        }

        // The super call comes after all the fills, so whatever it draws lands on top of the
        // panels and rows.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws four 1-pixel strips inside the rectangle from (x, y) to (x + w, y + h); the right
     * strip covers column x + w - 1, so the border never extends past the filled area.
     */
    private void renderBorder(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + 1, BORDER_COLOR);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER_COLOR);
        graphics.m_280509_(x, y, x + 1, y + h, BORDER_COLOR);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER_COLOR);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // maxScroll is 0 when every replay fits; 10 replays with 7 rows give 3.
        int maxScroll = Math.max(0, pveReplays.size() - maxVisibleItems);
        // A positive delta moves toward the top. The cast truncates, so a delta of 0.5 moves
        // nothing and 2.0 moves two rows, and the result is clamped to 0..maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        // Rebuilds the buttons for the new offset; every scroll event is reported as handled.
        m_232761_();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC pour fermer
        if (keyCode == 256) {
            // Key code 256 goes through m_7379_, the same call as the close button, and the key is
            // consumed.
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
