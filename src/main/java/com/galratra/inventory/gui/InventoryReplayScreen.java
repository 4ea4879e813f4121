/*
 * Shows a client-side replay of recorded inventory sessions. Each InventorySession supplies a
 * starting ContainerSnapshot and an ordered list of InventoryAction entries, and the screen
 * rebuilds the container, player inventory and cursor contents as those actions are applied one at
 * a time. initializeContainerState resets state from the snapshot, applyNextAction moves it
 * forward (from the step button, the right arrow key, or m_86600_ once enough ticks pass while
 * playing), and rebuildStateToCurrentAction moves it backward by replaying from the snapshot. Slot
 * indices from actions and highlights use one combined numbering: container slots come first and
 * the 36 player slots follow at containerSlotCount. Each frame redraws everything and records
 * where the per-action give-back buttons were drawn, and m_6375_ tests clicks against those
 * positions to send a GiveItemPacket to the server for an item recorded as vanished.
 */
package com.galratra.inventory.gui;

import com.galratra.inventory.ContainerSnapshot;
import com.galratra.inventory.InventoryAction;
import com.galratra.inventory.InventorySession;
import com.galratra.network.GiveItemPacket;
import com.galratra.network.ModPackets;
import com.galratra.report.gui.BlackButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Écran de replay visuel des actions d'inventaire.
 * Design sobre avec fond noir et contours fins.
 * Fait défiler les actions une par une.
 */
@OnlyIn(Dist.CLIENT)
public class InventoryReplayScreen extends Screen {

    // Couleurs du thème sobre
    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int SLOT_COLOR = 0xFF373737;
    private static final int SLOT_BORDER_COLOR = 0xFF8B8B8B;
    private static final int HIGHLIGHT_COLOR = 0x80FFFF00;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TITLE_COLOR = 0xFFFFFFFF;

    // Couleurs pour les actions
    private static final int ACTION_PENDING_COLOR = 0xFF888888;  // Gris - pas encore fait
    private static final int ACTION_CURRENT_COLOR = 0xFFFFFF00;  // Jaune - action en cours
    private static final int ACTION_DONE_COLOR = 0xFF55FF55;     // Vert - déjà fait
    private static final int ACTION_VANISHED_COLOR = 0xFFFF5555; // Rouge - item disparu
    // SLOT_SIZE = 18 pour matcher le vrai GUI Minecraft (16 + 1px avant + 1px après)
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_PADDING = 1;

    // Format de temps
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

    // Sessions
    private final List<InventorySession> sessions;
    /**
     * Index into sessions of the session being shown; only previousSession and nextSession change
     * it, and both keep it within 0 to size-1.
     */
    private int currentSessionIndex = 0;

    // État du replay
    private boolean playing = false;
    /**
     * Number of actions already applied to the displayed state, which is also the index of the
     * next action to apply; it ranges from 0 to the action count.
     */
    private int currentActionIndex = 0;
    private long playbackStartTime;
    private long sessionStartTime;
    /**
     * Only used to pick one of three tick intervals in m_86600_ and to bracket the selected speed
     * button: values at or below 0.5 map to 40 ticks, values at or above 2 map to 10, and anything
     * between maps to 20.
     */
    private float playbackSpeed = 1.0f;  // 1.0 = normal, 0.5 = slow, 2.0 = fast
    /**
     * Counts ticks since the last automatic step; it is reset when playback starts and after each
     * step, so the first action after pressing play waits a full interval.
     */
    private int ticksSinceLastAction = 0;
    /**
     * Guards m_7856_ so a new layout keeps the replay position; session changes and rewind run the
     * initialization themselves.
     */
    private boolean initialized = false;

    // Animation
    @Nullable
    private SlotAnimation currentAnimation = null;

    // Items qui ont disparu - avec info sur le joueur
    private List<VanishedItemInfo> vanishedItems = new ArrayList<>();

    // État des conteneurs actuels (reconstitué)
    private ItemStack[] containerSlots;
    /**
     * Flat array in the snapshot's own slot order, kept up to date by applyAction; the render
     * methods draw from containerSlots and playerInventory, not from this array.
     */
    private ItemStack[] allSlots;  // Tous les slots du snapshot (conteneur + inventaire joueur)
    /**
     * Always 36 entries: indices 0-26 are drawn as the main grid and 27-35 as the hotbar row.
     * Entries can stay null when the snapshot's player array is shorter, and every reader checks
     * for null.
     */
    private ItemStack[] playerInventory;  // Inventaire principal du joueur (extrait de allSlots)
    @Nullable
    private ItemStack cursorItem = ItemStack.f_41583_;

    // Positions des panneaux
    private int containerX, containerY;
    private int playerInvX, playerInvY;
    private int cursorPanelX, cursorPanelY;
    private int actionLogX, actionLogY;
    private int actionLogWidth = 200;
    private int actionLogHeight;
    private int actionLogScroll = 0;
    /**
     * Recomputed from the log panel height in m_7856_; 15 only holds until the first layout.
     */
    private int maxVisibleActions = 15;

    // Offset pour l'inventaire joueur (nombre de slots conteneur)
    private int containerSlotCount = 0;

    // Boutons pour donner les items disparus
    private List<VanishedButtonPosition> vanishedButtonPositions = new ArrayList<>();
    private int lastMouseX, lastMouseY;

    // Vitesses de lecture (en ticks par action)
    private static final int TICKS_PER_ACTION_SLOW = 40;    // 2 secondes
    private static final int TICKS_PER_ACTION_NORMAL = 20;  // 1 seconde
    private static final int TICKS_PER_ACTION_FAST = 10;    // 0.5 seconde

    /**
     * A null list is treated as empty, which makes m_7856_ return before adding any button and
     * leaves the render pass drawing only the no-session message.
     */
    public InventoryReplayScreen(List<InventorySession> sessions) {
        super(Component.m_237113_("Replay Inventaire"));
        this.sessions = sessions != null ? sessions : new ArrayList<>();
    }

    /**
     * Lays out the panels and adds the buttons; the positions computed here are read by every
     * render method and by the scroll handler.
     */
    @Override
    protected void m_7856_() {
        // With no session there is no snapshot to lay out, so the screen gets no buttons at all,
        // not even the close button.
        if (sessions.isEmpty()) {
            return;
        }

        // m_7856_ may run again while the screen is open, so the slot state is built only on the
        // first pass and the current replay position survives a new layout.
        if (!initialized) {
            initializeContainerState();
            initialized = true;
        }

        // Calculer les dimensions selon l'inventaire en haut
        InventorySession session = getCurrentSession();
        ContainerSnapshot snapshot = session.getSnapshot();

        // Calculer les dimensions du conteneur
        int containerSlots = snapshot.getContainerSize();
        // Rows round up to full rows of nine: 27 slots give 3 rows of 9, 10 slots give 2 rows, and
        // 5 slots give 1 row of 5.
        int containerRows = containerSlots > 0 ? (int) Math.ceil(containerSlots / 9.0) : 0;
        int containerCols = containerSlots > 0 ? Math.min(9, containerSlots) : 0;
        if (containerSlots > 0 && containerSlots < 9) {
            containerCols = containerSlots;
            containerRows = 1;
        }
        // The 14 adds the 7-pixel margin on each side that renderContainerGrid uses; nine columns
        // give 9*18+14 = 176, and since cols is at most 9 the result is always 176.
        int containerWidth = Math.max(176, containerCols * SLOT_SIZE + 14);
        int containerGridHeight = containerRows > 0 ? containerRows * SLOT_SIZE + 14 : 0;

        // Calculer les dimensions de l'inventaire joueur
        int playerInvRows = 4;  // 3 lignes + hotbar
        // Four rows of 18 plus 20 gives 92; renderPlayerInventory draws its panel 94 pixels tall
        // from the same origin.
        int playerInvHeight = playerInvRows * SLOT_SIZE + 20;

        // Hauteur totale nécessaire
        int totalHeight = containerGridHeight + (containerGridHeight > 0 ? 20 : 0) + playerInvHeight + 60;

        // Position de départ après le header
        containerX = 20;
        // Fixed top-left origin that keeps the panels below the header text drawn at y 10 and 25.
        containerY = 50;

        // Conteneur et inventaire joueur à gauche (empilés verticalement)
        playerInvX = containerX;
        // Worked example for a 27-slot chest: the grid height is 3*18+14 = 68, so the player panel
        // starts at 50+68+25 = 143. Without a container it starts at 55.
        playerInvY = containerY + containerGridHeight + (containerGridHeight > 0 ? 25 : 5);

        // Curseur en dessous de l'inventaire joueur
        cursorPanelX = playerInvX;
        // Continuing the example, 143 + 92 + 10 puts the cursor panel at y = 245.
        cursorPanelY = playerInvY + playerInvHeight + 10;

        // Log des actions à droite de l'inventaire (juste après avec un petit espace)
        actionLogX = containerX + containerWidth + 30;
        actionLogY = 50;
        // The log starts 30 pixels to the right of the container panel, at x = 20+176+30 = 226,
        // and fills the remaining width minus a 20-pixel margin; a 480-pixel-wide screen leaves it
        // 234 pixels.
        actionLogWidth = this.f_96543_ - actionLogX - 20;
        actionLogHeight = this.f_96544_ - 120;
        // Each log entry takes 14 pixels below a 20-pixel title band; a 360-pixel-tall screen
        // gives a 240-pixel panel and (240-20)/14 = 15 visible entries.
        maxVisibleActions = (actionLogHeight - 20) / 14;

        // Boutons de navigation sessions - bien au-dessus de l'inventaire, à gauche
        if (sessions.size() > 1) {
            // The two session arrows exist only when there is more than one session; renderHeader
            // draws the Session n/m text beside them under the same condition.
            this.m_142416_(BlackButton.blackBuilder(
                    Component.m_237113_("<"), btn -> previousSession())
                    .bounds(10, 10, 30, 20).build());
            this.m_142416_(BlackButton.blackBuilder(
                    Component.m_237113_(">"), btn -> nextSession())
                    .bounds(50, 10, 30, 20).build());
        }

        // Boutons de lecture en bas
        int controlY = this.f_96544_ - 40;

        // Bouton Rewind
        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("[]"), btn -> rewind())
                .bounds(containerX, controlY, 25, 20).build());

        // Bouton Step Backward
        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("<"), btn -> stepBackward())
                .bounds(containerX + 28, controlY, 25, 20).build());

        // Bouton Play/Pause (plus large)
        String playPauseLabel = playing ? "|| Pause" : "> Lecture";
        // The label reflects playing at the moment the layout is built, so the lambda also calls
        // m_232761_ after toggling, as the speed buttons and the space-key handler do after
        // changing state that a label depends on.
        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_(playPauseLabel), btn -> { togglePlayback(); this.m_232761_(); })
                .bounds(containerX + 56, controlY, 65, 20).build());

        // Bouton Step Forward
        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_(">"), btn -> stepForward())
                .bounds(containerX + 124, controlY, 25, 20).build());

        // Boutons de vitesse (mis en valeur le speed sélectionné)
        String speed05Label = (playbackSpeed == 0.5f) ? "[0.5x]" : "0.5x";
        // The selected speed gets brackets; exact float comparison works because the speed buttons
        // only ever assign these three literal values.
        String speed1Label = (playbackSpeed == 1f) ? "[1x]" : "1x";
        String speed2Label = (playbackSpeed == 2f) ? "[2x]" : "2x";

        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_(speed05Label), btn -> { playbackSpeed = 0.5f; this.m_232761_(); })
                .bounds(containerX + 155, controlY, 40, 20).build());

        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_(speed1Label), btn -> { playbackSpeed = 1f; this.m_232761_(); })
                .bounds(containerX + 200, controlY, 35, 20).build());

        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_(speed2Label), btn -> { playbackSpeed = 2f; this.m_232761_(); })
                .bounds(containerX + 240, controlY, 35, 20).build());

        // Bouton Fermer
        this.m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Fermer"), btn -> this.m_7379_())
                .bounds(this.f_96543_ - 70, 10, 60, 20).build());
    }

    /**
     * Initialise l'état des conteneurs au début du replay
     * à partir du snapshot de la session.
     */
    private void initializeContainerState() {
        // Returns without creating any array when there is no session, so the render methods' null
        // checks on the arrays matter.
        InventorySession session = getCurrentSession();
        if (session == null) return;

        ContainerSnapshot snapshot = session.getSnapshot();
        // The container portion's size is also the offset at which player slots begin in the
        // combined numbering used by actions and highlights.
        containerSlotCount = snapshot.getContainerSize();

        // Stocker tous les slots du snapshot
        ItemStack[] snapshotSlots = snapshot.getSlots();
        allSlots = new ItemStack[snapshotSlots.length];
        for (int i = 0; i < snapshotSlots.length; i++) {
            // Null snapshot entries become f_41583_ so allSlots holds no nulls; non-null entries
            // go through m_41777_.
            allSlots[i] = snapshotSlots[i] != null ? snapshotSlots[i].m_41777_() : ItemStack.f_41583_;
        }

        // Initialiser les slots du conteneur (premiers slots)
        containerSlots = new ItemStack[containerSlotCount];
        // Bounded by both counts, so a snapshot shorter than its declared container size leaves
        // the remaining container entries null.
        for (int i = 0; i < containerSlotCount && i < snapshotSlots.length; i++) {
            containerSlots[i] = snapshotSlots[i] != null ? snapshotSlots[i].m_41777_() : ItemStack.f_41583_;
        }

        // Initialiser l'inventaire du joueur depuis le snapshot (champ hasPlayerInventory)
        if (snapshot.hasPlayerInventory()) {
            ItemStack[] snapshotInv = snapshot.getPlayerInventory();
            playerInventory = new ItemStack[36];
            // Entries beyond the length of the snapshot's player array stay null; the renderers
            // skip null stacks.
            for (int i = 0; i < 36 && i < snapshotInv.length; i++) {
                playerInventory[i] = snapshotInv[i] != null ? snapshotInv[i].m_41777_() : ItemStack.f_41583_;
            }
        } else {
            // Fallback: extraire l'inventaire depuis la fin du tableau
            playerInventory = new ItemStack[36];
            for (int i = 0; i < 36; i++) {
                // Without a dedicated player array, player slot i is read from combined index
                // containerSlotCount + i. For a 27-slot container that is indices 27-62, and
                // indices beyond the snapshot are filled with f_41583_.
                int slotIndex = containerSlotCount + i;
                if (slotIndex < allSlots.length) {
                    playerInventory[i] = allSlots[slotIndex] != null ? allSlots[slotIndex].m_41777_() : ItemStack.f_41583_;
                } else {
                    playerInventory[i] = ItemStack.f_41583_;
                }
            }
        }

        // Resets the cursor, position, highlight and play state to the beginning; playbackSpeed
        // and actionLogScroll keep their values.
        cursorItem = ItemStack.f_41583_;

        // Réinitialiser les animations
        currentActionIndex = 0;
        currentAnimation = null;
        playing = false;
        ticksSinceLastAction = 0;

        // Scanner les items qui ont disparu (ITEM_VANISHED)
        scanForVanishedItems();
    }

    /**
     * Scanne les actions ITEM_VANISHED et collecte les items disparus.
     */
    private void scanForVanishedItems() {
        // The list is rebuilt from scratch, so switching sessions drops the previous session's
        // entries.
        vanishedItems.clear();
        InventorySession session = getCurrentSession();
        if (session == null) return;

        List<InventoryAction> actions = session.getActions();
        for (int i = 0; i < actions.size(); i++) {
            InventoryAction action = actions.get(i);
            if (action.getActionType() == InventoryAction.ActionType.ITEM_VANISHED) {
                ItemStack vanishedItem = action.getItemBefore();
                // Only vanish actions whose before-stack is non-null and passes the m_41619_ check
                // are recorded. The action index i is what links an entry to the give-back button
                // drawn on the same log line.
                if (vanishedItem != null && !vanishedItem.m_41619_()) {
                    // The player identity comes from the session, not from the action, so every
                    // entry of one session targets the same player.
                    vanishedItems.add(new VanishedItemInfo(i, vanishedItem.m_41777_(), session.getPlayerUuid(), session.getPlayerName()));
                }
            }
        }
    }

    @Nullable
    private InventorySession getCurrentSession() {
        // Also rejects an index past the end, which would otherwise throw from get.
        if (sessions.isEmpty() || currentSessionIndex >= sessions.size()) {
            return null;
        }
        return sessions.get(currentSessionIndex);
    }

    private void previousSession() {
        // At the first session nothing happens. Otherwise the log scroll is reset and the state is
        // rebuilt from the new session's snapshot, which also stops playback and returns to action
        // 0.
        if (currentSessionIndex > 0) {
            currentSessionIndex--;
            actionLogScroll = 0;
            initialized = false;
            initializeContainerState();
            initialized = true;
            this.m_232761_();
        }
    }

    private void nextSession() {
        // Mirror of previousSession: at the last session nothing happens, otherwise the next
        // session is loaded from its snapshot with scroll, position and playback reset.
        if (currentSessionIndex < sessions.size() - 1) {
            currentSessionIndex++;
            actionLogScroll = 0;
            initialized = false;
            initializeContainerState();
            initialized = true;
            this.m_232761_();
        }
    }

    private void togglePlayback() {
        playing = !playing;
        // Starting playback zeroes the tick counter so the first automatic step comes a full
        // interval later, not on the next tick.
        if (playing) {
            ticksSinceLastAction = 0;
            // Enregistrer le temps réel actuel et le temps de l'action actuelle dans le replay
            InventorySession session = getCurrentSession();
            if (session != null && currentActionIndex < session.getActions().size()) {
                playbackStartTime = System.currentTimeMillis();
                sessionStartTime = session.getActions().get(currentActionIndex).getTimestamp();
            }
        }
    }

    /**
     * Rebuilds from the snapshot, which stops playback and returns to action 0; the log scroll
     * offset is kept.
     */
    private void rewind() {
        initialized = false;
        initializeContainerState();
        initialized = true;
        this.m_232761_();
    }

    private void stepForward() {
        // Past the end this does nothing except set playing to false inside applyNextAction.
        applyNextAction();
    }

    private void stepBackward() {
        // At action 0 there is nothing to undo.
        if (currentActionIndex <= 0) return;

        currentActionIndex--;
        // Actions cannot be reversed one by one, so the state is rebuilt from the snapshot and
        // actions 0 to currentActionIndex-1 are replayed; stepping back from action 40 applies 39
        // actions again.
        rebuildStateToCurrentAction();
    }

    /**
     * Reconstruit l'état en rejouant les actions depuis le début jusqu'à currentActionIndex.
     */
    private void rebuildStateToCurrentAction() {
        // Repeats the reset done by initializeContainerState but leaves currentActionIndex,
        // playing, the highlight and the vanished list alone, so stepping back keeps the timeline
        // position.
        InventorySession session = getCurrentSession();
        if (session == null) return;

        ContainerSnapshot snapshot = session.getSnapshot();

        // Réinitialiser à l'état initial
        ItemStack[] snapshotSlots = snapshot.getSlots();
        allSlots = new ItemStack[snapshotSlots.length];
        for (int i = 0; i < snapshotSlots.length; i++) {
            allSlots[i] = snapshotSlots[i] != null ? snapshotSlots[i].m_41777_() : ItemStack.f_41583_;
        }

        containerSlots = new ItemStack[containerSlotCount];
        for (int i = 0; i < containerSlotCount && i < snapshotSlots.length; i++) {
            containerSlots[i] = snapshotSlots[i] != null ? snapshotSlots[i].m_41777_() : ItemStack.f_41583_;
        }

        // Initialiser l'inventaire du joueur depuis le snapshot (champ hasPlayerInventory)
        if (snapshot.hasPlayerInventory()) {
            ItemStack[] snapshotInv = snapshot.getPlayerInventory();
            playerInventory = new ItemStack[36];
            for (int i = 0; i < 36 && i < snapshotInv.length; i++) {
                playerInventory[i] = snapshotInv[i] != null ? snapshotInv[i].m_41777_() : ItemStack.f_41583_;
            }
        } else {
            // Fallback: extraire l'inventaire depuis la fin du tableau
            playerInventory = new ItemStack[36];
            for (int i = 0; i < 36; i++) {
                int slotIndex = containerSlotCount + i;
                if (slotIndex < allSlots.length) {
                    playerInventory[i] = allSlots[slotIndex] != null ? allSlots[slotIndex].m_41777_() : ItemStack.f_41583_;
                } else {
                    playerInventory[i] = ItemStack.f_41583_;
                }
            }
        }
        cursorItem = ItemStack.f_41583_;

        // Rejouer les actions jusqu'à currentActionIndex
        List<InventoryAction> actions = session.getActions();
        // Both bounds are checked, so an index larger than the action list replays every action
        // without throwing.
        for (int i = 0; i < currentActionIndex && i < actions.size(); i++) {
            applyAction(actions.get(i));
        }
    }

    /**
     * Applique l'action suivante dans la séquence.
     */
    private void applyNextAction() {
        InventorySession session = getCurrentSession();
        if (session == null) return;

        List<InventoryAction> actions = session.getActions();
        // Reaching the end also ends automatic playback; m_86600_ checks the same condition before
        // calling here.
        if (currentActionIndex >= actions.size()) {
            playing = false;
            return;
        }

        InventoryAction action = actions.get(currentActionIndex);
        applyAction(action);
        // The index advances after the action is applied, so it always counts applied actions.
        currentActionIndex++;

        // Créer l'animation si nécessaire
        if (action.getActionType() == InventoryAction.ActionType.SLOT_CLICK ||
                action.getActionType() == InventoryAction.ActionType.QUICK_MOVE ||
                action.getActionType() == InventoryAction.ActionType.HOTBAR_SWAP ||
                action.getActionType() == InventoryAction.ActionType.SPLIT) {
            // Only the four slot-changing types start a highlight, and each replaces any running
            // one. The slot index is in combined numbering, so the renderers compare it with i for
            // container slots and with containerSlotCount + i for player slots.
            currentAnimation = new SlotAnimation(action.getSlotIndex(), System.currentTimeMillis());
        }
    }

    /**
     * Applique une action à l'état actuel.
     * Utilise le snapshot du conteneur de l'action comme source de vérité s'il existe.
     */
    private void applyAction(InventoryAction action) {
        // Works in one of two modes: a per-action snapshot overwrites the whole state, or, without
        // one, only the clicked slot is set to the after-stack; the cursor is updated in both
        // modes.
        int slot = action.getSlotIndex();

        // Utiliser le snapshot du conteneur si disponible (source de vérité)
        ItemStack[] snapshot = action.getContainerSnapshot();
        // A non-empty per-action snapshot replaces the state wholesale, covering every slot the
        // action touched; a null or empty one falls back to updating just the clicked slot.
        if (snapshot != null && snapshot.length > 0) {
            // Mettre à jour allSlots
            for (int i = 0; i < snapshot.length && i < allSlots.length; i++) {
                allSlots[i] = snapshot[i] != null ? snapshot[i].m_41777_() : ItemStack.f_41583_;
            }

            // Mettre à jour containerSlots (les premiers slots)
            for (int i = 0; i < containerSlotCount && i < snapshot.length; i++) {
                containerSlots[i] = snapshot[i] != null ? snapshot[i].m_41777_() : ItemStack.f_41583_;
            }

            // Mettre à jour playerInventory depuis le snapshot
            for (int i = 0; i < 36; i++) {
                int slotIndex = containerSlotCount + i;
                if (slotIndex < snapshot.length) {
                    playerInventory[i] = snapshot[slotIndex] != null ? snapshot[slotIndex].m_41777_() : ItemStack.f_41583_;
                }
            }
        } else {
            // Fallback: appliquer l'action directement si pas de snapshot
            switch (action.getActionType()) {
                case SLOT_CLICK:
                case QUICK_MOVE:
                case HOTBAR_SWAP:
                case SPLIT:
                    // Negative slot indices are skipped entirely, and only the cursor is updated
                    // for them.
                    if (slot >= 0) {
                        if (slot < allSlots.length) {
                            allSlots[slot] = action.getItemAfter().m_41777_();
                        }
                        // The slot is written into allSlots and into whichever display array it
                        // falls in; with containerSlotCount 27, slot 5 goes to containerSlots[5]
                        // and slot 40 goes to playerInventory[13].
                        if (slot < containerSlotCount && slot < containerSlots.length) {
                            containerSlots[slot] = action.getItemAfter().m_41777_();
                        } else if (slot >= containerSlotCount) {
                            int invSlot = slot - containerSlotCount;
                            if (invSlot >= 0 && invSlot < playerInventory.length) {
                                playerInventory[invSlot] = action.getItemAfter().m_41777_();
                            }
                        }
                    }
                    break;
                // Without a snapshot, other action types change no slot here.
                default:
                    break;
            }
        }

        // Mettre à jour le curseur
        cursorItem = action.getCursorAfter().m_41777_();
    }

    @Override
    public void m_86600_() {
        // Runs every tick; while playing it counts ticks and applies one action each time the
        // interval for the current speed is reached.
        super.m_86600_();

        if (!playing) return;

        InventorySession session = getCurrentSession();
        if (session == null) return;

        List<InventoryAction> actions = session.getActions();
        // Finishing the list stops playback and calls m_232761_, as the play button does after
        // changing playing.
        if (currentActionIndex >= actions.size()) {
            playing = false;
            this.m_232761_();
            return;
        }

        // Avancer selon la vitesse de lecture
        ticksSinceLastAction++;
        int ticksPerAction;
        // At 1x one action is applied every 20 ticks, 0.5x waits 40 and 2x waits 10.
        if (playbackSpeed <= 0.5f) {
            ticksPerAction = TICKS_PER_ACTION_SLOW;
        } else if (playbackSpeed >= 2f) {
            ticksPerAction = TICKS_PER_ACTION_FAST;
        } else {
            ticksPerAction = TICKS_PER_ACTION_NORMAL;
        }

        // The counter resets only when an action is applied, so a speed change takes effect on the
        // next tick: after waiting 25 ticks at 1x, switching to 2x steps at once.
        if (ticksSinceLastAction >= ticksPerAction) {
            applyNextAction();
            ticksSinceLastAction = 0;
        }

        // Mettre à jour l'animation
        if (currentAnimation != null && currentAnimation.isExpired()) {
            currentAnimation = null;
        }
    }

    /**
     * Draws the background, then the header, slots, cursor, log and timeline, all from the state
     * fields that the step methods update.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Button positions from the previous frame are dropped here and renderActionLog records
        // fresh ones, so m_6375_ always tests against where the buttons were last drawn.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        vanishedButtonPositions.clear();

        // Fond noir sobre
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);

        InventorySession session = getCurrentSession();
        // With no session only a centred message is drawn.
        if (session == null) {
            graphics.m_280137_(this.f_96547_, "Aucune session d'inventaire",
                    this.f_96543_ / 2, this.f_96544_ / 2, ACTION_VANISHED_COLOR);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Rendu principal - Header avec info session
        renderHeader(graphics, session);

        // Conteneur et inventaire joueur
        renderContainerGrid(graphics, session, mouseX, mouseY);

        // Panneau curseur (en dessous de l'inventaire joueur)
        renderCursorPanel(graphics, mouseX, mouseY);

        // Log des actions (à droite)
        renderActionLog(graphics, session, mouseX, mouseY);

        // Timeline/barre de progression
        renderTimeline(graphics, session);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderHeader(GuiGraphics graphics, InventorySession session) {
        ContainerSnapshot snapshot = session.getSnapshot();

        // Numéro de session à côté des boutons < >
        if (sessions.size() > 1) {
            String navText = String.format("Session %d/%d", currentSessionIndex + 1, sessions.size());
            graphics.m_280488_(this.f_96547_, navText, 90, 15, TITLE_COLOR);
        }

        // Titre du conteneur
        String title = snapshot.getContainerTitle().isEmpty() ? snapshot.getContainerType() : snapshot.getContainerTitle();
        // An empty container title falls back to the container type string.
        graphics.m_280137_(this.f_96547_, title, this.f_96543_ / 2, 10, TITLE_COLOR);

        // Sous-titre avec infos
        String info = String.format("%s - %s (%d actions)",
                session.getPlayerName(),
                session.getDurationFormatted(),
                session.getActions().size());
        graphics.m_280137_(this.f_96547_, info, this.f_96543_ / 2, 25, 0xFFAAAAAA);
    }

    private void renderContainerGrid(GuiGraphics graphics, InventorySession session, int mouseX, int mouseY) {
        ContainerSnapshot snapshot = session.getSnapshot();
        int containerSlots = snapshot.getContainerSize();

        if (containerSlots > 0) {
            // Dimensions optimales selon le nombre de slots
            int rows, cols;
            // The custom-GUI flag only adds a label; the slot layout does not change.
            boolean customGui = snapshot.isCustomGui();
            // Same row rule as in m_7856_, so the panel drawn here fills the space reserved for
            // it; 27 slots give a 176 by 68 panel.
            if (containerSlots < 9) {
                rows = 1;
                cols = containerSlots;
            } else {
                cols = 9;
                rows = (int) Math.ceil(containerSlots / 9.0);
            }

            // Panneau sobre - hauteur basée sur le nombre de slots
            int panelWidth = 176; // Standard GUI width
            int panelHeight = rows * SLOT_SIZE + 14;

            graphics.m_280509_(containerX, containerY, containerX + panelWidth, containerY + panelHeight, PANEL_COLOR);
            renderBorder(graphics, containerX, containerY, panelWidth, panelHeight);

            // Titre avec indication GUI custom
            String containerLabel = "Conteneur:";
            graphics.m_280488_(this.f_96547_, containerLabel, containerX, containerY - 12, 0xFFAAAAAA);
            if (customGui) {
                int labelWidth = this.f_96547_.m_92895_(containerLabel);
                graphics.m_280488_(this.f_96547_, " [GUI Custom]", containerX + labelWidth, containerY - 12, 0xFFFFAA00);
            }

            // Slots style basique sobre (utilise SLOT_SIZE = 18 pour matcher le vrai GUI)
            for (int i = 0; i < containerSlots; i++) {
                // Slot i sits at row i/9 and column i%9 whatever cols is, so slot 10 of a 12-slot
                // container is at row 1, column 1.
                int row = i / 9;
                int col = i % 9;

                // Each slot is a 16-pixel square (SLOT_SIZE-2) on an 18-pixel pitch, 7 pixels in
                // from the panel edge, and its item is drawn 1 pixel inside it.
                int slotX = containerX + 7 + col * SLOT_SIZE;
                int slotY = containerY + 7 + row * SLOT_SIZE;

                // Slot sobre sans bordure
                graphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE - 2, slotY + SLOT_SIZE - 2, SLOT_COLOR);

                // Highlight animation
                if (currentAnimation != null && currentAnimation.getSlotIndex() == i) {
                    float alpha = currentAnimation.getHighlightAlpha();
                    // The alpha byte is alpha*128, fading from 128 to 0; 250 ms into the 500 ms
                    // highlight, alpha is 0.5, which gives 64 and the colour 0x40FFFF00.
                    int highlightColor = ((int)(alpha * 128) << 24) | 0xFFFF00;
                    graphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE - 2, slotY + SLOT_SIZE - 2, highlightColor);
                }

                // Item
                if (i < this.containerSlots.length) {
                    ItemStack item = this.containerSlots[i];
                    if (item != null && !item.m_41619_()) {
                        graphics.m_280480_(item, slotX + SLOT_PADDING, slotY + SLOT_PADDING);
                        graphics.m_280370_(this.f_96547_, item, slotX + SLOT_PADDING, slotY + SLOT_PADDING);
                    }

                    // Tooltip
                    if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE - 2 &&
                        mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 2) {
                        if (item != null && !item.m_41619_()) {
                            graphics.m_280153_(this.f_96547_, item, mouseX, mouseY);
                        }
                    }
                }
            }
        }

        // Rendu de l'inventaire joueur (peu importe si y'a un conteneur ou pas)
        renderPlayerInventory(graphics, mouseX, mouseY);
    }

    /**
     * Rendu de l'inventaire joueur (inventaire principal et hotbar).
     */
    private void renderPlayerInventory(GuiGraphics graphics, int mouseX, int mouseY) {
        // Nothing is drawn before initialization has created the player array.
        if (playerInventory == null || playerInventory.length == 0) return;

        int panelWidth = 176;
        // 94 pixels hold three rows ending at 7 + 3*18 = 61, the 4-pixel gap, and the hotbar row
        // from 65 to 81.
        int panelHeight = 94;

        // Panneau sobre
        graphics.m_280509_(playerInvX, playerInvY, playerInvX + panelWidth, playerInvY + panelHeight, PANEL_COLOR);
        renderBorder(graphics, playerInvX, playerInvY, panelWidth, panelHeight);

        // Titre
        graphics.m_280488_(this.f_96547_, "Inventaire:", playerInvX, playerInvY - 12, 0xFFAAAAAA);

        // Slots de l'inventaire (inventaire principal, indices 0-26)
        for (int i = 0; i < 27 && i < playerInventory.length; i++) {
            int row = i / 9;
            int col = i % 9;
            int slotX = playerInvX + 7 + col * SLOT_SIZE;
            int slotY = playerInvY + 7 + row * SLOT_SIZE;

            // Slot style basique sobre
            graphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE - 2, slotY + SLOT_SIZE - 2, SLOT_COLOR);

            // Highlight animation - vérifier si ce slot est concerné
            // L'index dans allSlots = containerSlotCount + i
            int actualSlotIndex = containerSlotCount + i;
            if (currentAnimation != null && currentAnimation.getSlotIndex() == actualSlotIndex) {
                float alpha = currentAnimation.getHighlightAlpha();
                int highlightColor = ((int)(alpha * 128) << 24) | 0xFFFF00;
                graphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE - 2, slotY + SLOT_SIZE - 2, highlightColor);
            }

            // Item
            ItemStack item = playerInventory[i];
            if (item != null && !item.m_41619_()) {
                graphics.m_280480_(item, slotX + SLOT_PADDING, slotY + SLOT_PADDING);
                graphics.m_280370_(this.f_96547_, item, slotX + SLOT_PADDING, slotY + SLOT_PADDING);
            }

            // Tooltip
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE - 2 &&
                mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 2) {
                if (item != null && !item.m_41619_()) {
                    graphics.m_280153_(this.f_96547_, item, mouseX, mouseY);
                }
            }
        }

        // Séparateur entre inventaire principal et hotbar
        int hotbarY = playerInvY + 7 + 3 * SLOT_SIZE + 4;

        // Hotbar (indices 27-35)
        for (int i = 27; i < 36 && i < playerInventory.length; i++) {
            // Hotbar entries 27-35 fill columns 0-8 of their own row, 4 pixels below the main
            // grid, on a slightly lighter background than the main slots.
            int col = i - 27;
            int slotX = playerInvX + 7 + col * SLOT_SIZE;

            // Slot hotbar sobre
            graphics.m_280509_(slotX, hotbarY, slotX + SLOT_SIZE - 2, hotbarY + SLOT_SIZE - 2, 0xFF404040);

            // Highlight animation
            int actualSlotIndex = containerSlotCount + i;
            if (currentAnimation != null && currentAnimation.getSlotIndex() == actualSlotIndex) {
                float alpha = currentAnimation.getHighlightAlpha();
                int highlightColor = ((int)(alpha * 128) << 24) | 0xFFFF00;
                graphics.m_280509_(slotX, hotbarY, slotX + SLOT_SIZE - 2, hotbarY + SLOT_SIZE - 2, highlightColor);
            }

            ItemStack item = playerInventory[i];
            if (item != null && !item.m_41619_()) {
                graphics.m_280480_(item, slotX + SLOT_PADDING, hotbarY + SLOT_PADDING);
                graphics.m_280370_(this.f_96547_, item, slotX + SLOT_PADDING, hotbarY + SLOT_PADDING);
            }

            // Tooltip
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE - 2 &&
                mouseY >= hotbarY && mouseY < hotbarY + SLOT_SIZE - 2) {
                if (item != null && !item.m_41619_()) {
                    graphics.m_280153_(this.f_96547_, item, mouseX, mouseY);
                }
            }
        }
    }

    private void renderCursorPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        int panelWidth = 98;
        int panelHeight = 26;

        // Panneau avec bordure fine
        graphics.m_280509_(cursorPanelX, cursorPanelY, cursorPanelX + panelWidth, cursorPanelY + panelHeight, PANEL_COLOR);
        renderBorder(graphics, cursorPanelX, cursorPanelY, panelWidth, panelHeight);

        graphics.m_280488_(this.f_96547_, "Curseur:", cursorPanelX, cursorPanelY - 12, 0xFFAAAAAA);

        // Slot du curseur sans bordure
        int slotX = cursorPanelX + 4;
        int slotY = cursorPanelY + 4;
        graphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE - 2, slotY + SLOT_SIZE - 2, 0xFF4A3A5A);

        // A null or empty cursor shows the word Vide in place of an item.
        if (cursorItem != null && !cursorItem.m_41619_()) {
            graphics.m_280480_(cursorItem, slotX + SLOT_PADDING, slotY + SLOT_PADDING);
            graphics.m_280370_(this.f_96547_, cursorItem, slotX + SLOT_PADDING, slotY + SLOT_PADDING);

            // Tooltip pour l'item dans le curseur
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE - 2 &&
                mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 2) {
                graphics.m_280153_(this.f_96547_, cursorItem, mouseX, mouseY);
            }

            // Nom de l'item
            String itemName = cursorItem.m_41786_().getString();
            // Names wider than 98-18-10 = 70 pixels are cut to 65 pixels and given an ellipsis so
            // the three dots still fit inside the panel.
            if (this.f_96547_.m_92895_(itemName) > panelWidth - SLOT_SIZE - 10) {
                itemName = this.f_96547_.m_92834_(itemName, panelWidth - SLOT_SIZE - 15) + "...";
            }
            graphics.m_280488_(this.f_96547_, itemName, slotX + SLOT_SIZE + 2, slotY + 5, TITLE_COLOR);
        } else {
            graphics.m_280488_(this.f_96547_, "Vide", slotX + SLOT_SIZE + 2, slotY + 5, 0xFF666666);
        }
    }

    private void renderActionLog(GuiGraphics graphics, InventorySession session, int mouseX, int mouseY) {
        // Fond sobre
        graphics.m_280509_(actionLogX, actionLogY, actionLogX + actionLogWidth, actionLogY + actionLogHeight, PANEL_COLOR);
        renderBorder(graphics, actionLogX, actionLogY, actionLogWidth, actionLogHeight);

        // Titre
        graphics.m_280488_(this.f_96547_, "Actions:", actionLogX + 5, actionLogY + 5, TITLE_COLOR);

        List<InventoryAction> actions = session.getActions();
        int y = actionLogY + 20;

        // Afficher les actions autour de l'action actuelle
        int startIndex = Math.max(0, currentActionIndex - maxVisibleActions / 2 + actionLogScroll);
        // The window is centred on the current action and shifted by actionLogScroll: at action 20
        // with 15 visible lines and no scroll it shows entries 13 to 27. Near the start,
        // startIndex clamps to 0, and the end clamps to the list size.
        int endIndex = Math.min(actions.size(), startIndex + maxVisibleActions);

        for (int i = startIndex; i < endIndex; i++) {
            InventoryAction action = actions.get(i);
            boolean isVanished = action.getActionType() == InventoryAction.ActionType.ITEM_VANISHED;

            // Couleur selon l'état (gris = pas encore fait, jaune = en cours, vert = déjà fait)
            int color;
            // Vanish entries stay red wherever they are; other lines are green before the current
            // index, yellow at it and grey after it.
            if (isVanished) {
                color = ACTION_VANISHED_COLOR;
            } else if (i < currentActionIndex) {
                color = ACTION_DONE_COLOR;      // Déjà fait - vert
            } else if (i == currentActionIndex) {
                color = ACTION_CURRENT_COLOR;   // En cours - jaune
            } else {
                color = ACTION_PENDING_COLOR;   // Pas encore fait - gris
            }

            // Ligne actuelle
            String prefix = (i == currentActionIndex) ? "> " : "  ";

            // Largeur max pour le texte (laisser place au bouton si vanished)
            int maxDescWidth = isVanished ? (actionLogWidth - 75) : (actionLogWidth - 10);

            // Vanish lines reserve 75 pixels on the right for the give-back button, which is 55
            // wide and starts 60 pixels from the edge; over-long text is cut 10 pixels shorter
            // than the limit and given an ellipsis.
            String desc = prefix + action.getDescription();
            if (this.f_96547_.m_92895_(desc) > maxDescWidth) {
                desc = this.f_96547_.m_92834_(desc, maxDescWidth - 10) + "...";
            }
            graphics.m_280488_(this.f_96547_, desc, actionLogX + 5, y, color);

            // Bouton "Redonner" pour les items disparus
            if (isVanished) {
                int btnX = actionLogX + actionLogWidth - 60;
                int btnY = y - 2;
                int btnW = 55;
                int btnH = 12;

                boolean hovered = mouseX >= btnX && mouseX < btnX + btnW &&
                                  mouseY >= btnY && mouseY < btnY + btnH;

                // Hover uses this frame's mouse position; the box recorded next is what m_6375_
                // tests, keyed by the action index.
                int btnColor = hovered ? 0xFF55AA55 : 0xFF337733;
                graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, btnColor);
                graphics.m_280137_(this.f_96547_, "Redonner", btnX + btnW / 2, btnY + 2, 0xFFFFFFFF);

                // Stocker la position du bouton
                storeVanishedButtonPosition(i, btnX, btnY, btnW, btnH);
            }

            // Fixed 14-pixel line height, the same divisor used to compute maxVisibleActions.
            y += 14;
        }

        // Indicateur de scroll
        if (startIndex > 0) {
            // The markers appear only when entries are hidden above or below the visible window.
            graphics.m_280137_(this.f_96547_, "^ Plus ^", actionLogX + actionLogWidth / 2, actionLogY + 5, 0xFF666666);
        }
        if (endIndex < actions.size()) {
            graphics.m_280137_(this.f_96547_, "v Plus v", actionLogX + actionLogWidth / 2, actionLogY + actionLogHeight - 12, 0xFF666666);
        }
    }

    private void renderTimeline(GuiGraphics graphics, InventorySession session) {
        List<InventoryAction> actions = session.getActions();
        // An empty action list draws no timeline, which also avoids dividing by zero in the
        // progress calculation.
        if (actions.isEmpty()) return;

        int timelineX = containerX;
        // The timeline sits 60 pixels above the bottom edge, 20 pixels above the control row
        // placed at height-40 in m_7856_, and spans the width minus 40.
        int timelineY = this.f_96544_ - 60;
        int timelineWidth = this.f_96543_ - 40;
        int timelineHeight = 10;

        // Fond de la timeline sobre
        graphics.m_280509_(timelineX, timelineY, timelineX + timelineWidth, timelineY + timelineHeight, PANEL_COLOR);
        renderBorder(graphics, timelineX, timelineY, timelineWidth, timelineHeight);

        // Barre de progression
        float progress = (float) currentActionIndex / actions.size();
        int progressWidth = (int) (progress * (timelineWidth - 4));

        int progressColor = playing ? 0xFF44AA44 : 0xFF888844;
        graphics.m_280509_(timelineX + 2, timelineY + 2, timelineX + 2 + progressWidth, timelineY + timelineHeight - 2, progressColor);

        // Temps actuel et total - calculé depuis le début de la session
        String timeText;
        // Elapsed time is the timestamp gap from the first action to the action at the current
        // index, clamped to the last action once all are applied; 2350 ms prints as 2.3s.
        if (currentActionIndex > 0 && currentActionIndex <= actions.size()) {
            InventoryAction currentAction = actions.get(Math.min(currentActionIndex, actions.size() - 1));
            InventoryAction firstAction = actions.get(0);
            long elapsedMs = currentAction.getTimestamp() - firstAction.getTimestamp();
            timeText = String.format("%d.%ds / %s", elapsedMs / 1000, (elapsedMs % 1000) / 100, session.getDurationFormatted());
        } else {
            timeText = "0.0s / " + session.getDurationFormatted();
        }
        graphics.m_280488_(this.f_96547_, timeText, timelineX, timelineY + timelineHeight + 3, TEXT_COLOR);

        // Statut lecture/pause
        String statusText;
        int statusColor;
        // Finished takes precedence over playing, and playing over paused.
        if (currentActionIndex >= actions.size()) {
            statusText = "Termine";
            statusColor = ACTION_DONE_COLOR;
        } else if (playing) {
            statusText = String.format("Lecture %.1fx", playbackSpeed);
            statusColor = ACTION_DONE_COLOR;
        } else {
            statusText = "En pause";
            statusColor = 0xFFFFAA00;
        }

        // Action actuelle / total au centre
        String actionText = String.format("Action %d/%d", currentActionIndex, actions.size());
        // Centred by subtracting half the text width; the status text on the right is
        // right-aligned the same way.
        graphics.m_280488_(this.f_96547_, actionText,
                timelineX + timelineWidth / 2 - this.f_96547_.m_92895_(actionText) / 2,
                timelineY + timelineHeight + 3, 0xFFAAAAAA);

        graphics.m_280488_(this.f_96547_, statusText,
                timelineX + timelineWidth - this.f_96547_.m_92895_(statusText),
                timelineY + timelineHeight + 3, statusColor);
    }

    /**
     * Dessine une bordure d'un pixel (style sobre).
     */
    private void renderBorder(GuiGraphics graphics, int x, int y, int w, int h) {
        // Top
        graphics.m_280509_(x, y, x + w, y + 1, BORDER_COLOR);
        // Bottom
        graphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER_COLOR);
        // Left
        graphics.m_280509_(x, y, x + 1, y + h, BORDER_COLOR);
        // Right
        graphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER_COLOR);
    }

    /**
     * Scrolling is handled only when the mouse is inside the log panel; elsewhere it goes to the
     * superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scroll dans le log
        if (mouseX >= actionLogX && mouseX < actionLogX + actionLogWidth &&
            mouseY >= actionLogY && mouseY < actionLogY + actionLogHeight) {
            InventorySession session = getCurrentSession();
            if (session != null) {
                int maxScroll = Math.max(0, session.getActions().size() - maxVisibleActions);
                // delta is subtracted, so a positive delta moves the window toward earlier
                // actions; the cast truncates, so a delta of 0.5 scrolls nothing. With 40 actions
                // and 15 lines, the scroll is clamped to the range -7 to 25.
                actionLogScroll = Math.max(-maxVisibleActions / 2, Math.min(maxScroll, actionLogScroll - (int) delta));
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 32) { // Space
            togglePlayback();
            this.m_232761_(); // Mettre à jour les boutons (Play/Pause)
            return true;
        }
        // Raccourcis clavier
        if (keyCode == 263) { // Left arrow - step backward
            stepBackward();
            return true;
        }
        if (keyCode == 268) { // Home - rewind
            rewind();
            return true;
        }
        if (keyCode == 262) { // Right arrow - step forward
            stepForward();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Classe interne pour les animations de slot.
     */
    private static class SlotAnimation {
        /**
         * Combined slot index, matched by the renderers against container indices and against
         * containerSlotCount-offset player indices.
         */
        private final int slotIndex;
        private final long startTime;
        /**
         * Alpha and expiry both measure this 500 ms window on the wall clock, not in game ticks,
         * so the fade takes the same time at every playback speed.
         */
        private static final long DURATION_MS = 500;

        public SlotAnimation(int slotIndex, long startTime) {
            this.slotIndex = slotIndex;
            this.startTime = startTime;
        }

        public int getSlotIndex() {
            return slotIndex;
        }

        public float getHighlightAlpha() {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= DURATION_MS) return 0f;
            // Linear fade: 100 ms in gives 0.8 and 400 ms gives 0.2.
            return 1.0f - (elapsed / (float) DURATION_MS);
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - startTime >= DURATION_MS;
        }
    }

    /**
     * Stocke la position du bouton pour un item disparu.
     */
    private static class VanishedButtonPosition {
        /**
         * The action index links this box to the VanishedItemInfo with the same index.
         */
        final int actionIndex;
        final int x, y, w, h;

        VanishedButtonPosition(int actionIndex, int x, int y, int w, int h) {
            this.actionIndex = actionIndex;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Stocke les infos d'un item disparu.
     */
    private static class VanishedItemInfo {
        /**
         * Index into the session's action list, used as the key when a give-back button is
         * clicked.
         */
        final int actionIndex;
        final ItemStack item;
        final UUID playerUuid;
        final String playerName;

        VanishedItemInfo(int actionIndex, ItemStack item, UUID playerUuid, String playerName) {
            this.actionIndex = actionIndex;
            this.item = item;
            this.playerUuid = playerUuid;
            this.playerName = playerName;
        }
    }

    /**
     * Stocke la position du bouton "Redonner" pour un item disparu (appelé depuis renderActionLog).
     */
    private void storeVanishedButtonPosition(int actionIndex, int x, int y, int w, int h) {
        // Called once per visible vanish line per frame; the list is emptied at the start of each
        // render pass, so it never holds stale boxes.
        vanishedButtonPositions.add(new VanishedButtonPosition(actionIndex, x, y, w, h));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Vérifier si on clique sur un bouton "Redonner"
        if (button == 0) {
            // Only button 0 is handled. A box is matched by position first, then its vanished
            // entry by action index; a vanish line whose before-stack was empty has a button but
            // no entry, so its click falls through to the superclass.
            for (VanishedButtonPosition pos : vanishedButtonPositions) {
                if (mouseX >= pos.x && mouseX < pos.x + pos.w &&
                    mouseY >= pos.y && mouseY < pos.y + pos.h) {
                    // Trouver l'item correspondant
                    for (VanishedItemInfo info : vanishedItems) {
                        // The first entry with the matching index is sent and the click is
                        // consumed, so one click sends one packet.
                        if (info.actionIndex == pos.actionIndex) {
                            giveBackItem(info);
                            return true;
                        }
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Envoie une demande de restitution de l'item au serveur.
     */
    private void giveBackItem(VanishedItemInfo info) {
        // Envoyer le packet au serveur
        GiveItemPacket packet = new GiveItemPacket(
                info.playerUuid,
                info.playerName,
                info.item,
                "Item restitue via replay inventaire"
        );
        // The packet carries the session's player UUID and name, the stored item and a fixed
        // reason text; this screen does not wait for any reply.
        ModPackets.sendToServer(packet);

        // Feedback visuel immédiat
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            // Local feedback appears only when f_96541_ and its f_91074_ are non-null, and it
            // confirms that the request was sent, with the item name and count, not that the item
            // was given.
            this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Demande de restitution envoyee pour: " + info.item.m_41786_().getString() + " x" + info.item.m_41613_())
                    .m_130938_(style -> style.m_178520_(0x55FF55)), false);
        }
    }
}
