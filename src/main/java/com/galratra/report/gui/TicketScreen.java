/*
 * Shows admins the pending tickets and the evidence for one selected ticket, in two modes held in
 * viewMode. In list mode, a left click on a row sends RequestTicketDetailPacket with that ticket's
 * id. New data enters through the public setTicketList and setTicketDetail, which replace the
 * stored data, switch mode, reset scrollOffset and rebuild the buttons. Detail mode shows a
 * no-evidence notice, replay summaries with Voir buttons, or the chat log coloured by reporter and
 * reported player; it also offers Resoudre, which only sends RequestSanctionConfigPacket, and
 * Rejeter, which sends a DISMISS ResolveTicketPacket. scrollOffset is shared by the ticket list
 * and the chat log.
 */
package com.galratra.report.gui;

import com.galratra.GalraTraMod;
import com.galratra.logging.ChatLogEntry;
import com.galratra.network.ModPackets;
import com.galratra.network.RequestSanctionConfigPacket;
import com.galratra.network.RequestStatsPacket;
import com.galratra.network.RequestTicketDetailPacket;
import com.galratra.network.RequestTicketsPacket;
import com.galratra.network.ResolveTicketPacket;
import com.galratra.network.TicketDetailPacket;
import com.galratra.network.TicketListPacket;
import com.galratra.report.Report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI avancee pour les admins voir et resoudre les tickets.
 * Affiche l'historique de chat ou les replays selon la raison du report.
 */
@OnlyIn(Dist.CLIENT)
public class TicketScreen extends Screen {
    
    // Couleurs
    private static final int BG_COLOR = 0xFF000000;
    /**
     * PANEL_COLOR has alpha 0xCC, so idle ticket rows are slightly see-through over the black
     * background, while hovered rows switch to an opaque grey.
     */
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int HEADER_COLOR = 0xFF2A2A2A;
    private static final int BORDER_COLOR = 0xFF444444;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int REPORTER_COLOR = 0xFF55FF55;  // Vert
    private static final int REPORTED_COLOR = 0xFFFF5555;  // Rouge
    
    // Format date
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM HH:mm");
    
    // Vue actuelle
    private enum ViewMode {
        LIST,       // Liste des tickets
        DETAIL      // Detail d'un ticket
    }
    
    /**
     * Starts on the list; only setTicketDetail switches to DETAIL, and setTicketList, the Back
     * button and Rejeter switch back.
     */
    private ViewMode viewMode = ViewMode.LIST;
    
    // Donnees
    private List<TicketListPacket.TicketSummary> tickets = new ArrayList<>();
    /**
     * Set only by setTicketDetail; the detail buttons and detail drawing are skipped while it is
     * null.
     */
    private Report currentReport;
    private List<ChatLogEntry> chatMessages = new ArrayList<>();
    private List<TicketDetailPacket.ReplaySummary> replays = new ArrayList<>();
    
    // Pagination
    private int scrollOffset = 0;
    /**
     * Starting value only, until the first list render recomputes it from the screen height;
     * clicking and scrolling reuse whatever the last render stored.
     */
    private int maxVisibleItems = 10;
    
    /**
     * A null list keeps the empty default, and a non-null list is kept as given; an empty one
     * makes m_7856_ ask the server for tickets.
     */
    public TicketScreen(List<TicketListPacket.TicketSummary> initialTickets) {
        super(Component.m_237113_("Tickets"));
        if (initialTickets != null) {
            this.tickets = initialTickets;
        }
    }
    
    /**
     * Met a jour la liste des tickets.
     */
    public void setTicketList(List<TicketListPacket.TicketSummary> tickets) {
        // Null becomes an empty list so the later size and isEmpty calls cannot fail; the scroll
        // resets because the old offset may exceed the new length.
        this.tickets = tickets != null ? tickets : new ArrayList<>();
        this.viewMode = ViewMode.LIST;
        this.scrollOffset = 0;
        m_232761_();
    }
    
    /**
     * Met a jour le detail d'un ticket.
     */
    public void setTicketDetail(Report report, List<ChatLogEntry> chatMessages, 
                                 List<TicketDetailPacket.ReplaySummary> replays) {
        // A null list becomes an empty one and renders as the "Aucun ..." message; the report is
        // stored as given, and a null one leaves detail mode with only the background and no
        // buttons.
        this.currentReport = report;
        this.chatMessages = chatMessages != null ? chatMessages : new ArrayList<>();
        this.replays = replays != null ? replays : new ArrayList<>();
        this.viewMode = ViewMode.DETAIL;
        this.scrollOffset = 0;
        m_232761_();
    }
    
    @Override
    protected void m_7856_() {
        // The list is requested only when nothing is loaded, so a screen opened with initial
        // tickets, or re-initialised in detail mode, sends no request.
        if (tickets.isEmpty() && viewMode == ViewMode.LIST) {
            // Demander la liste au serveur
            ModPackets.sendToServer(new RequestTicketsPacket());
        }
        m_232761_();
    }
    
    @Override
    protected void m_232761_() {
        m_169413_();
        
        // The stats buttons sit at the top right, each 100 wide with 10 pixels between them, and
        // appear only in list mode.
        if (viewMode == ViewMode.LIST) {
            // Boutons statistiques
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Stats Globales"),
                btn -> ModPackets.sendToServer(new RequestStatsPacket(RequestStatsPacket.StatsType.GLOBAL))
            ).bounds(this.f_96543_ - 220, 8, 100, 20).build());
            
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Stats Admins"),
                btn -> ModPackets.sendToServer(new RequestStatsPacket(RequestStatsPacket.StatsType.ADMIN))
            ).bounds(this.f_96543_ - 110, 8, 100, 20).build());
        }
        
        // The detail buttons require currentReport, matching renderTicketDetail, which draws
        // nothing without it.
        if (viewMode == ViewMode.DETAIL && currentReport != null) {
            // Bouton retour
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("< Retour"),
                btn -> {
                    // Going back leaves currentReport and the loaded lists in place; only the mode
                    // and the scroll change.
                    viewMode = ViewMode.LIST;
                    scrollOffset = 0;
                    m_232761_();
                }
            ).bounds(10, 10, 80, 20).build());
            
            // Bouton Resoudre
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Resoudre"),
                btn -> {
                    // Demander la configuration depuis le serveur
                    ModPackets.sendToServer(new RequestSanctionConfigPacket(currentReport.getReportId()));
                }
            ).bounds(this.f_96543_ - 180, this.f_96544_ - 30, 80, 20).build());
            
            // Bouton Rejeter
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Rejeter"),
                btn -> {
                    // Sends the current report id with DISMISS, then flips the mode to list
                    // straight away.
                    ModPackets.sendToServer(new ResolveTicketPacket(currentReport.getReportId(), 
                        ResolveTicketPacket.Action.DISMISS));
                    viewMode = ViewMode.LIST;
                }
            ).bounds(this.f_96543_ - 90, this.f_96544_ - 30, 80, 20).build());
            
            // Boutons pour voir les replays (si disponibles)
            if (currentReport.getReason().shouldShowReplays()) {
                // Adds at most eight Voir buttons, one per replay in list order, spaced 25 apart
                // like the replay lines drawn in renderTicketDetail.
                int buttonY = 80;
                for (int i = 0; i < Math.min(replays.size(), 8); i++) {
                    // Held in a final local so each button's lambda keeps its own replay.
                    final TicketDetailPacket.ReplaySummary replay = replays.get(i);
                    m_142416_(BlackButton.blackBuilder(
                        Component.m_237113_("Voir"),
                        btn -> {
                            // Ouvrir le replay
                            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                                // Sends the text "replay view " followed by the session id through
                                // f_108617_, then calls m_7379_; both steps are skipped if
                                // f_96541_ or f_91074_ is null.
                                f_96541_.f_91074_.f_108617_.m_246623_(
                                    "replay view " + replay.sessionId.toString()
                                );
                                m_7379_();
                            }
                        }
                    ).bounds(this.f_96543_ - 70, buttonY + i * 25, 50, 18).build());
                }
            }
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fond
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);
        
        // Both helpers draw over the black fill, and the inherited call comes after them.
        if (viewMode == ViewMode.LIST) {
            renderTicketList(g, mouseX, mouseY);
        } else {
            renderTicketDetail(g, mouseX, mouseY);
        }
        
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    
    private void renderTicketList(GuiGraphics g, int mouseX, int mouseY) {
        // Header
        g.m_280509_(0, 0, this.f_96543_, 35, HEADER_COLOR);
        // The count covers every loaded ticket, not just the visible window.
        g.m_280137_(this.f_96547_, "Tickets en attente (" + tickets.size() + ")", 
            this.f_96543_ / 2, 12, TEXT_COLOR);
        
        if (tickets.isEmpty()) {
            g.m_280137_(this.f_96547_, "Aucun ticket en attente", 
                this.f_96543_ / 2, this.f_96544_ / 2, 0xFF888888);
            // Returning early also skips the scroll hints, which would mean nothing with no rows.
            return;
        }
        
        // Liste des tickets
        int y = 45;
        int rowHeight = 28;
        // Rows fit between the start at y 45 and a 15-pixel strip at the bottom, e.g. a height of
        // 340 gives 280 / 28 = 10 rows; the value is stored in the field so m_6375_ and m_6050_
        // use the same count.
        maxVisibleItems = (this.f_96544_ - 60) / rowHeight;
        
        for (int i = scrollOffset; i < tickets.size() && i < scrollOffset + maxVisibleItems; i++) {
            TicketListPacket.TicketSummary ticket = tickets.get(i);
            
            // Fond de ligne
            boolean hovered = mouseY >= y && mouseY < y + rowHeight - 2 && 
                             mouseX >= 10 && mouseX < this.f_96543_ - 10;
            // The hover box is the same 26-high region, from x 10 to width - 10, that m_6375_
            // tests for clicks, so the highlighted row is the one a click opens.
            int rowColor = hovered ? 0xFF333333 : PANEL_COLOR;
            g.m_280509_(10, y, this.f_96543_ - 10, y + rowHeight - 2, rowColor);
            
            // Informations
            String players = ticket.reporterName + " -> " + ticket.reportedName;
            g.m_280488_(this.f_96547_, players, 20, y + 5, TEXT_COLOR);
            
            g.m_280488_(this.f_96547_, ticket.reason.getDisplayName(), 
                20, y + 15, ticket.reason.getColor());
            
            // timestamp is read as epoch milliseconds, the unit the java.util.Date constructor
            // expects.
            String date = DATE_FORMAT.format(new java.util.Date(ticket.timestamp));
            g.m_280488_(this.f_96547_, date, this.f_96543_ - 70, y + 10, 0xFF888888);
            
            y += rowHeight;
        }
        
        // Indicateurs scroll
        if (scrollOffset > 0) {
            g.m_280137_(this.f_96547_, "^ Plus haut ^", this.f_96543_ / 2, 38, 0xFF666666);
        }
        // The lower hint appears while rows remain past the window, e.g. 12 tickets with 10
        // visible at offset 0.
        if (scrollOffset + maxVisibleItems < tickets.size()) {
            g.m_280137_(this.f_96547_, "v Plus bas v", this.f_96543_ / 2, this.f_96544_ - 15, 0xFF666666);
        }
    }
    
    private void renderTicketDetail(GuiGraphics g, int mouseX, int mouseY) {
        if (currentReport == null) return;
        
        // Header
        g.m_280509_(0, 0, this.f_96543_, 35, HEADER_COLOR);
        
        // Infos du report
        String header = String.format("%s a reporte %s", 
            currentReport.getReporterName(), currentReport.getReportedName());
        g.m_280137_(this.f_96547_, header, this.f_96543_ / 2, 8, TEXT_COLOR);
        
        g.m_280137_(this.f_96547_, "Raison: " + currentReport.getReason().getDisplayName(), 
            this.f_96543_ / 2, 20, currentReport.getReason().getColor());
        
        // Contenu principal
        int contentY = 45;
        
        // Logique conditionnelle: 3 cas distincts
        if (currentReport.getReason().hasNoEvidence()) {
            // Cas 1: Aucune preuve
            g.m_280488_(this.f_96547_, "Aucune preuve disponible", 20, contentY, 0xFFAAAA00);
            // The cases are tested in order, so a reason that reports no evidence shows this
            // notice even if it would also show replays; each later line is placed by adding its
            // spacing to contentY.
            contentY += 20;
            g.m_280488_(this.f_96547_, "Ce type de report ne contient pas de preuves", 
                30, contentY, 0xFF888888);
            contentY += 15;
            g.m_280488_(this.f_96547_, "verifiables par le systeme.", 30, contentY, 0xFF888888);
            contentY += 25;
            g.m_280488_(this.f_96547_, "Vous pouvez appliquer une sanction ou rejeter", 
                30, contentY, 0xFFAAAAAA);
            contentY += 15;
            g.m_280488_(this.f_96547_, "le ticket selon votre jugement.", 30, contentY, 0xFFAAAAAA);
            
        } else if (currentReport.getReason().shouldShowReplays()) {
            // Cas 2: Replays - Liste des replays disponibles
            g.m_280488_(this.f_96547_, "Replays disponibles:", 20, contentY, 0xFFAAAA00);
            contentY += 15;
            
            // Replay lines start 10 below the heading, which sits at contentY 60, so line i is
            // drawn at y 70 + 25 i, on the same 25 spacing as the Voir button with the same index.
            if (replays.isEmpty()) {
                g.m_280488_(this.f_96547_, "Aucun replay disponible", 30, contentY, 0xFF888888);
            } else {
                for (int i = 0; i < Math.min(replays.size(), 8); i++) {
                    TicketDetailPacket.ReplaySummary replay = replays.get(i);
                    String date = DATE_FORMAT.format(new java.util.Date(replay.timestamp));
                    String line = String.format("[%s] %s tue par %s", 
                        date, replay.victimName, replay.killerName);
                    g.m_280488_(this.f_96547_, line, 30, contentY + 10 + i * 25, TEXT_COLOR);
                }
            }
            
        } else {
            // Cas 3: Messages de chat
            g.m_280488_(this.f_96547_, "Historique des messages (15 min):", 20, contentY, 0xFFAAAA00);
            contentY += 15;
            
            if (chatMessages.isEmpty()) {
                g.m_280488_(this.f_96547_, "Aucun message trouve", 30, contentY, 0xFF888888);
            } else {
                int msgY = contentY;
                // Chat fills down from y 60 with 12-pixel lines and leaves 50 pixels free at the
                // bottom, e.g. a height of 300 gives (300 - 60 - 50) / 12 = 15 lines.
                int maxMessages = (this.f_96544_ - contentY - 50) / 12;
                
                // The window starts at the shared scrollOffset, which m_6050_ clamps using the
                // same line count.
                for (int i = scrollOffset; i < chatMessages.size() && i < scrollOffset + maxMessages; i++) {
                    ChatLogEntry msg = chatMessages.get(i);
                    
                    // Couleur selon le type de joueur
                    int color = TEXT_COLOR;
                    // The reporter is checked first, so a UUID matching both players gets the
                    // reporter colour; anyone else stays white.
                    if (msg.getPlayerUuid().equals(currentReport.getReporterUuid())) {
                        color = REPORTER_COLOR;
                    } else if (msg.getPlayerUuid().equals(currentReport.getReportedUuid())) {
                        color = REPORTED_COLOR;
                    }
                    
                    // Each message shows its time to the second, and commands get a [CMD] tag
                    // before the player name.
                    String time = new SimpleDateFormat("HH:mm:ss").format(
                        new java.util.Date(msg.getTimestamp()));
                    String prefix = msg.getType() == ChatLogEntry.LogType.COMMAND ? "[CMD] " : "";
                    String line = String.format("[%s] %s%s: %s", time, prefix, msg.getPlayerName(), msg.getMessage());
                    
                    // Tronquer si trop long
                    if (this.f_96547_.m_92895_(line) > this.f_96543_ - 50) {
                        // The cut target passed to m_92834_ is 10 below the width - 50 trigger,
                        // leaving room for the appended "...".
                        line = this.f_96547_.m_92834_(line, this.f_96543_ - 60) + "...";
                    }
                    
                    g.m_280488_(this.f_96547_, line, 20, msgY, color);
                    msgY += 12;
                }
            }
        }
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first; only an unhandled left click in list mode is tested against
        // the rows.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        
        if (viewMode == ViewMode.LIST && button == 0) {
            // Clic sur un ticket -> obtenir les details
            int y = 45;
            int rowHeight = 28;
            
            // Walks the visible rows with the same start y, row height and maxVisibleItems as
            // renderTicketList, so the row under the cursor maps to tickets index i.
            for (int i = scrollOffset; i < tickets.size() && i < scrollOffset + maxVisibleItems; i++) {
                if (mouseY >= y && mouseY < y + rowHeight - 2 && 
                    mouseX >= 10 && mouseX < this.f_96543_ - 10) {
                    TicketListPacket.TicketSummary ticket = tickets.get(i);
                    GalraTraMod.LOGGER.info("Requesting ticket detail for: {} -> {}", 
                        ticket.reporterName, ticket.reportedName);
                    // Only requests the detail; the view changes when setTicketDetail is called.
                    ModPackets.sendToServer(new RequestTicketDetailPacket(ticket.reportId));
                    return true;
                }
                y += rowHeight;
            }
        }
        
        // Clicks outside the rows, right clicks and detail-mode clicks not taken by a button are
        // all reported as unhandled.
        return false;
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (viewMode == ViewMode.LIST) {
            int maxScroll = Math.max(0, tickets.size() - maxVisibleItems);
            // The wheel delta is truncated to int and subtracted, so an upward tick of 1 moves one
            // row up and any delta between -1 and 1 moves nothing; the result is clamped to
            // 0..tickets.size() - maxVisibleItems.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)delta));
            return true;
        } else if (currentReport != null && 
                   currentReport.getReason().getEvidenceType() == com.galratra.report.ReportReason.EvidenceType.CHAT) {
            // Uses the same line count as the chat render, because contentY there is 45 + 15 = 60;
            // detail-mode scrolling works only for the CHAT evidence type, and other reasons fall
            // through to the inherited handler.
            int maxMessages = (this.f_96544_ - 60 - 50) / 12;
            int maxScroll = Math.max(0, chatMessages.size() - maxMessages);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)delta));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
