/*
 * Walks an admin through choosing a sanction for the player named in a Report, then sends it to
 * the server as an ApplySanctionPacket. The screen is a three-step state machine held in
 * currentStep. Picking MUTE or BAN leads to a duration list, picking KICK or WARN leads straight
 * to a confirmation step, and both Back buttons return to the type choice. Every click that
 * changes selectedType, currentStep, the selected index or the scroll offset re-runs m_232761_ so
 * the buttons match the new state, while m_88315_ draws the header and step text from the same
 * fields. applySanction is the only place that sends the packet.
 */
package com.galratra.report.gui;

import com.galratra.network.ApplySanctionPacket;
import com.galratra.network.ModPackets;
import com.galratra.report.Report;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI pour appliquer une sanction a un joueur.
 * Utilise le style BlackButton.
 * Supporte le scroll pour les durees.
 */
@OnlyIn(Dist.CLIENT)
public class SanctionScreen extends Screen {
    
    // Couleurs
    private static final int BG_COLOR = 0xFF000000;
    private static final int HEADER_COLOR = 0xFF2A2A2A;
    private static final int PANEL_COLOR = 0xFF1A1A1A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int SELECTED_COLOR = 0xFF444444;
    
    // Couleurs pour les boutons de sanction
    private static final int MUTE_COLOR = 0xFF55FFFF;   // Cyan
    /**
     * Accent colours are 0xAARRGGBB with full alpha; in m_88315_, MUTE_COLOR and BAN_COLOR colour
     * the duration heading, and KICK_COLOR and WARN_COLOR colour the confirmation title.
     */
    private static final int BAN_COLOR = 0xFFFF5555;    // Rouge
    private static final int KICK_COLOR = 0xFFFFAA00;   // Orange
    private static final int WARN_COLOR = 0xFF55FF55;   // Vert
    
    /**
     * The report supplies the id and reported name sent with the packet, plus the name and reason
     * shown in the header; parentScreen is used only by the Cancel button on the type step.
     */
    private final Report report;
    private final Screen parentScreen;
    
    // Etapes
    private enum Step {
        SELECT_TYPE,
        SELECT_DURATION,
        CONFIRM
    }
    
    /**
     * Starts on the type choice; selectedType stays null until a type button is pressed, and the
     * duration and confirm steps read it without a null check, so they are reached only through
     * those buttons.
     */
    private Step currentStep = Step.SELECT_TYPE;
    private SanctionType selectedType = null;
    /**
     * Index into whichever duration array matches selectedType, and it must stay below that
     * array's length because the duration step reads durations[selectedDurationIndex] on every
     * rebuild.
     */
    private int selectedDurationIndex = 0;
    // Durees: mute en minutes, ban en heures
    private int[] muteDurations = {15, 30, 60, 120, 1440};
    /**
     * Mute values are minutes and ban values are hours, and applySanction receives the raw entry,
     * so the packet duration is in the unit of the list it came from; with the defaults, 1440
     * shows as 1 jour and 168 as 1 semaine.
     */
    private int[] banDurations = {1, 6, 12, 24, 72, 168};
    /**
     * First duration entry shown; the scroll handler keeps it between 0 and length minus
     * MAX_VISIBLE_DURATIONS, so with six ban entries it is at most 1 and with five mute entries it
     * stays 0.
     */
    private int durationScrollOffset = 0;
    private static final int MAX_VISIBLE_DURATIONS = 5;
    
    private enum SanctionType {
        MUTE,
        BAN,
        KICK,
        WARN
    }
    
    public SanctionScreen(Report report, Screen parentScreen) {
        super(Component.m_237113_("Sanctions"));
        this.report = report;
        this.parentScreen = parentScreen;
    }
    
    /**
     * Null or empty arrays leave the defaults in place, because the duration step reads
     * durations[selectedDurationIndex] unconditionally and would fail on an empty array; non-empty
     * arrays are stored as given, not copied.
     */
    public SanctionScreen(Report report, Screen parentScreen, int[] muteDurations, int[] banDurations) {
        this(report, parentScreen);
        if (muteDurations != null && muteDurations.length > 0) {
            this.muteDurations = muteDurations;
        }
        if (banDurations != null && banDurations.length > 0) {
            this.banDurations = banDurations;
        }
    }
    
    @Override
    protected void m_7856_() {
        // Delegates to m_232761_ so the first layout and every later rebuild go through one code
        // path.
        m_232761_();
    }
    
    @Override
    protected void m_232761_() {
        // Runs before any button is added on each pass; the rest of the method adds only the
        // buttons belonging to currentStep.
        m_169413_();
        
        // Most buttons are centred on this x by subtracting half their width, e.g. the 140-wide
        // type buttons start at centerX - 70.
        int centerX = this.f_96543_ / 2;
        int buttonWidth = 140;
        int buttonHeight = 25;
        
        if (currentStep == Step.SELECT_TYPE) {
            // Etape 1: Choisir le type de sanction
            int startY = 80;
            // Type buttons stack 35 apart from y 80: MUTE at 80, BAN at 115, KICK at 150 and WARN
            // at 185, each 25 high, leaving a 10-pixel gap between them.
            int spacing = 35;
            
            // Bouton MUTE
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Mute temporaire"),
                btn -> {
                    selectedType = SanctionType.MUTE;
                    // Resetting the index and scroll keeps them valid for the list just chosen; a
                    // ban index of 5 left over would overflow the five-entry default mute list.
                    selectedDurationIndex = 0;
                    durationScrollOffset = 0;
                    currentStep = Step.SELECT_DURATION;
                    m_232761_();
                }
            ).bounds(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).build());
            
            // Bouton BAN
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Bannissement temporaire"),
                btn -> {
                    selectedType = SanctionType.BAN;
                    selectedDurationIndex = 0;
                    durationScrollOffset = 0;
                    currentStep = Step.SELECT_DURATION;
                    m_232761_();
                }
            ).bounds(centerX - buttonWidth / 2, startY + spacing, buttonWidth, buttonHeight).build());
            
            // Bouton KICK
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Kick preventif"),
                btn -> {
                    // KICK and WARN skip the duration step and leave selectedDurationIndex
                    // untouched, since the confirm step always sends 0.
                    selectedType = SanctionType.KICK;
                    currentStep = Step.CONFIRM;
                    m_232761_();
                }
            ).bounds(centerX - buttonWidth / 2, startY + spacing * 2, buttonWidth, buttonHeight).build());
            
            // Bouton WARN
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Avertissement"),
                btn -> {
                    selectedType = SanctionType.WARN;
                    currentStep = Step.CONFIRM;
                    m_232761_();
                }
            ).bounds(centerX - buttonWidth / 2, startY + spacing * 3, buttonWidth, buttonHeight).build());
            
            // Bouton Annuler
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Annuler"),
                btn -> this.f_96541_.m_91152_(parentScreen)
            ).bounds(centerX - 50, this.f_96544_ - 40, 100, 22).build());
            
        } else if (currentStep == Step.SELECT_DURATION) {
            // Etape 2: Choisir la duree
            int[] durations = selectedType == SanctionType.MUTE ? muteDurations : banDurations;
            // Same 80 start and 28 row height as the highlight drawn in m_88315_, which depends on
            // these values to sit behind the selected button.
            int startY = 80;
            int itemHeight = 28;
            // Caps the rows at five; with the six default ban entries and offset 1, the loop shows
            // entries 1 to 5.
            int visibleCount = Math.min(MAX_VISIBLE_DURATIONS, durations.length);
            
            // Boutons visibles selon le scroll
            for (int i = 0; i < visibleCount; i++) {
                // index is a fresh local on each iteration, so each button's lambda keeps its own
                // list position; the break below guards the case where the offset leaves fewer
                // entries than visibleCount.
                int index = i + durationScrollOffset;
                if (index >= durations.length) break;
                
                int dur = durations[index];
                String label = formatDuration(dur, selectedType == SanctionType.BAN);
                
                BlackButton btn = BlackButton.blackBuilder(
                    Component.m_237113_(label),
                    b -> {
                        // Selecting only moves the index; the rebuild then re-creates the Apply
                        // button so its label and captured duration follow the new choice.
                        selectedDurationIndex = index;
                        m_232761_();
                    }
                ).bounds(centerX - 80, startY + i * itemHeight, 160, 24).build();
                
                m_142416_(btn);
            }
            
            // Boutons navigation (en bas)
            // Bouton Retour
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("< Retour"),
                btn -> {
                    currentStep = Step.SELECT_TYPE;
                    m_232761_();
                }
            ).bounds(20, this.f_96544_ - 40, 80, 22).build());
            
            // Bouton Appliquer
            int selectedDuration = durations[selectedDurationIndex];
            String confirmLabel = "Appliquer " + formatDuration(selectedDuration, selectedType == SanctionType.BAN);
            
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_(confirmLabel),
                btn -> applySanction(selectedDuration)
            ).bounds(centerX - 70, this.f_96544_ - 40, 140, 22).build());
            
        } else if (currentStep == Step.CONFIRM) {
            // Etape 3: Confirmation (pour WARN et KICK)
            int startY = 100;
            
            // Description de l'action
            String actionText;
            int actionColor;
            // The confirmation button added below sends a duration of 0, since neither KICK nor
            // WARN uses the duration lists.
            if (selectedType == SanctionType.KICK) {
                actionText = "Kick preventif";
                actionColor = KICK_COLOR;
            } else {
                actionText = "Avertissement (sans sanction)";
                actionColor = WARN_COLOR;
            }
            
            // Bouton Confirmer
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Confirmer"),
                btn -> applySanction(0)
            ).bounds(centerX - 70, startY + 40, 140, 25).build());
            
            // Bouton Retour
            m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("< Retour"),
                btn -> {
                    // Going back keeps selectedType, but the next type button overwrites it before
                    // anything reads it again.
                    currentStep = Step.SELECT_TYPE;
                    m_232761_();
                }
            ).bounds(20, this.f_96544_ - 40, 80, 22).build());
        }
    }
    
    /**
     * Paints back to front: the full background, a 55-high header band with the title, the
     * reported player and the reason in its own colour, then step-specific text, and finally the
     * inherited call.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fond
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);
        
        // Header
        g.m_280509_(0, 0, this.f_96543_, 55, HEADER_COLOR);
        
        // Titre
        g.m_280137_(this.f_96547_, "Appliquer une sanction", 
            this.f_96543_ / 2, 10, TEXT_COLOR);
        
        // Info du joueur
        g.m_280137_(this.f_96547_, "Joueur: " + report.getReportedName(), 
            this.f_96543_ / 2, 25, 0xFFFFAA00);
        
        // Raison du report
        g.m_280137_(this.f_96547_, "Raison: " + report.getReason().getDisplayName(), 
            this.f_96543_ / 2, 40, report.getReason().getColor());
        
        int centerX = this.f_96543_ / 2;
        
        // Contenu selon l'etape
        if (currentStep == Step.SELECT_TYPE) {
            // Instruction
            g.m_280137_(this.f_96547_, "Choisir le type de sanction:", 
                centerX, 65, 0xFFAAAAAA);
                
        } else if (currentStep == Step.SELECT_DURATION) {
            // Instruction
            String typeLabel = selectedType == SanctionType.MUTE ? "MUTE" : "BAN";
            // SELECT_DURATION is reached only with MUTE or BAN, so any type that is not MUTE is
            // labelled and coloured as BAN.
            int typeColor = selectedType == SanctionType.MUTE ? MUTE_COLOR : BAN_COLOR;
            g.m_280137_(this.f_96547_, typeLabel + " - Choisir la duree:", 
                centerX, 65, typeColor);
            
            // Dessiner la selection surlignee
            int[] durations = selectedType == SanctionType.MUTE ? muteDurations : banDurations;
            int startY = 80;
            int itemHeight = 28;
            // Places the highlight relative to the scrolled window: with offset 1 and selected
            // index 3 it lands on row 2 at y 80 + 56 = 136, and a selection scrolled out of view
            // (negative, or past row 4) draws nothing.
            int visibleIndex = selectedDurationIndex - durationScrollOffset;
            if (visibleIndex >= 0 && visibleIndex < MAX_VISIBLE_DURATIONS) {
                int selectY = startY + visibleIndex * itemHeight;
                // The box is 170 wide and 28 high, 5 pixels wider on each side than the 160-wide
                // button and 2 taller above and below, so it shows as a border around the button.
                g.m_280509_(centerX - 85, selectY - 2, centerX + 85, selectY + 26, SELECTED_COLOR);
            }
            
            // Indicateurs de scroll
            if (durationScrollOffset > 0) {
                g.m_280137_(this.f_96547_, "^ Scroll ^", centerX, startY - 15, 0xFF666666);
            }
            // The bottom hint shows while entries remain below the window, e.g. six ban entries at
            // offset 0, since 0 + 5 < 6; it is drawn at y 225, just under the fifth row slot.
            if (durationScrollOffset + MAX_VISIBLE_DURATIONS < durations.length) {
                int bottomY = startY + MAX_VISIBLE_DURATIONS * itemHeight;
                g.m_280137_(this.f_96547_, "v Scroll v", centerX, bottomY + 5, 0xFF666666);
            }
            
        } else if (currentStep == Step.CONFIRM) {
            // Afficher l'action
            String actionText;
            int actionColor;
            // CONFIRM is entered only with KICK or WARN, so every type other than KICK is shown as
            // the warning.
            if (selectedType == SanctionType.KICK) {
                actionText = "KICK PREVENTIF";
                actionColor = KICK_COLOR;
            } else {
                actionText = "AVERTISSEMENT";
                actionColor = WARN_COLOR;
            }
            g.m_280137_(this.f_96547_, actionText, centerX, 80, actionColor);
            
            String desc;
            if (selectedType == SanctionType.KICK) {
                desc = "Le joueur sera expulse du serveur";
            } else {
                desc = "Aucune sanction - simple avertissement";
            }
            g.m_280137_(this.f_96547_, desc, centerX, 100, 0xFFAAAAAA);
        }
        
        // Les boutons sont rendus par super.render()
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling affects only the duration step, and each wheel event moves the window by
        // exactly one entry whatever the size of delta: up for a positive delta, down for zero or
        // negative, clamped to 0..maxScroll.
        if (currentStep == Step.SELECT_DURATION) {
            // Scroll dans la liste de durees
            int[] durations = selectedType == SanctionType.MUTE ? muteDurations : banDurations;
            int maxScroll = Math.max(0, durations.length - MAX_VISIBLE_DURATIONS);
            if (delta > 0) {
                durationScrollOffset = Math.max(0, durationScrollOffset - 1);
            } else {
                durationScrollOffset = Math.min(maxScroll, durationScrollOffset + 1);
            }
            // Rebuilds so the duration buttons are re-created for the new window; returning true
            // marks the event as handled.
            m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    
    /**
     * Envoie le paquet d'application de sanction au serveur.
     */
    private void applySanction(int duration) {
        // Maps the screen's enum onto the packet's; the default branch covers WARN, the only
        // constant not listed.
        ApplySanctionPacket.SanctionType packetType;
        switch (selectedType) {
            case MUTE: packetType = ApplySanctionPacket.SanctionType.MUTE; break;
            case BAN: packetType = ApplySanctionPacket.SanctionType.BAN; break;
            case KICK: packetType = ApplySanctionPacket.SanctionType.KICK; break;
            default: packetType = ApplySanctionPacket.SanctionType.WARN; break;
        }
        
        // Sends the report id and reported name with the type and duration; callers pass minutes
        // for MUTE, hours for BAN and 0 for KICK and WARN.
        ModPackets.sendToServer(
            new ApplySanctionPacket(
                report.getReportId(),
                report.getReportedName(),
                packetType,
                duration
            )
        );
        
        // Fermer l'ecran
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }
    
    /**
     * Formate une duree en texte lisible.
     */
    private String formatDuration(int value, boolean isHours) {
        // Picks the largest unit that divides the value exactly, so no fractions appear: in hours,
        // 168 gives 1 semaine, 72 gives 3 jours and 36 stays 36 heures; in minutes, 1440 gives 1
        // jour, 120 gives 2 heures and 90 stays 90 minutes.
        if (isHours) {
            if (value >= 168 && value % 168 == 0) {
                int weeks = value / 168;
                return weeks + (weeks > 1 ? " semaines" : " semaine");
            } else if (value >= 24 && value % 24 == 0) {
                int days = value / 24;
                return days + (days > 1 ? " jours" : " jour");
            }
            // The plural s is added only above 1, so 0 and 1 both take the singular form.
            return value + " heure" + (value > 1 ? "s" : "");
        } else {
            if (value >= 1440 && value % 1440 == 0) {
                int days = value / 1440;
                return days + (days > 1 ? " jours" : " jour");
            } else if (value >= 60 && value % 60 == 0) {
                int hours = value / 60;
                return hours + " heure" + (hours > 1 ? "s" : "");
            }
            return value + " minute" + (value > 1 ? "s" : "");
        }
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
