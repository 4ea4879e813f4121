package com.galratra.inventory;

import com.galratra.GalraTraMod;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Suivre l'état de l'inventaire d'un joueur et enregistrer les actions.
 * Maintient un buffer de sessions des 5 dernières minutes.
 */
public class InventoryTracker {

    /** Durée du buffer en millisecondes (5 minutes) */
    public static final long BUFFER_DURATION_MS = 5 * 60 * 1000;

    private final UUID playerUuid;
    private final String playerName;
    private final Deque<InventorySession> sessionBuffer = new ConcurrentLinkedDeque<>();

    /** Session active courante (si un conteneur est ouvert) */
    @Nullable
    private InventorySession currentSession;

    /** État précédent des slots pour détecter les changements */
    private ItemStack[] lastSlotState;

    /** Dernier état du curseur */
    private ItemStack lastCursorState = ItemStack.f_41583_;

    /** État du curseur AVANT le dernier changement (pour détecter les drops avec Q) */
    private ItemStack previousCursorState = ItemStack.f_41583_;

    /** Compteur d'items par type pour détecter les items disparus */
    private Map<String, Integer> lastItemCounts = new HashMap<>();

    /** Total d'items disparus dans la session courante */
    private int vanishedItemCount = 0;

    /** Items perdus intentionnellement (drop hors conteneur) - clé -> quantité */
    private Map<String, Integer> pendingDrops = new HashMap<>();

    public InventoryTracker(UUID playerUuid, String playerName) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
    }

    /**
     * Calculer le nombre total d'items par type dans l'inventaire.
     * @param slots Les slots du conteneur
     * @param cursor L'item sur le curseur
     * @return Map clé (itemId + hash NBT) -> quantité totale
     */
    private Map<String, Integer> calculateItemCounts(ItemStack[] slots, ItemStack cursor) {
        Map<String, Integer> counts = new HashMap<>();

        // Compter les items dans les slots
        for (ItemStack stack : slots) {
            // Null and empty entries are skipped, so an all-empty inventory gives an empty map.
            if (stack != null && !stack.m_41619_()) {
                String itemId = getItemId(stack);
                counts.merge(itemId, stack.m_41613_(), Integer::sum);
            }
        }

        // Compter l'item sur le curseur
        if (cursor != null && !cursor.m_41619_()) {
            String itemId = getItemId(cursor);
            // The cursor is counted with the slots so that items held mid-move keep their total.
            counts.merge(itemId, cursor.m_41613_(), Integer::sum);
        }

        return counts;
    }

    /**
     * Obtenir un identifiant unique pour un type d'item (incluant NBT si présent)
     */
    private String getItemId(ItemStack stack) {
        String base = stack.m_41720_().toString();
        // Ajouter le hash du tag NBT pour distinguer les items avec NBT différent
        if (stack.m_41782_()) {
            // The key is the item's string, plus "#" and the tag's hash when a tag is present.
            // Stacks of one item with different tags are counted apart, while tags with equal
            // hashes share a key.
            base += "#" + stack.m_41783_().hashCode();
        }
        return base;
    }

    /**
     * Détecter les items qui ont disparu entre deux états.
     * Prend en compte les pending drops (items perdus intentionnellement).
     * @param before Compteurs d'items avant
     * @param after Compteurs d'items après
     * @param currentSlots Les slots actuels (pour retrouver le template ItemStack)
     * @return Liste des items qui ont disparu (nom + quantité)
     */
    private List<ItemStack> detectVanishedItems(Map<String, Integer> before,
                                                 Map<String, Integer> after,
                                                 ItemStack[] currentSlots) {
        List<ItemStack> vanished = new ArrayList<>();

        for (Map.Entry<String, Integer> entry : before.entrySet()) {
            String itemId = entry.getKey();
            int beforeCount = entry.getValue();
            int afterCount = after.getOrDefault(itemId, 0);

            // Only keys present before are checked, and only decreases count; new types and gains
            // are ignored. Example: before 10, after 4, pending 2 reports 4 vanished.
            if (afterCount < beforeCount) {
                int lostCount = beforeCount - afterCount;

                // Vérifier si c'est un drop intentionnel en attente
                int pendingForItem = pendingDrops.getOrDefault(itemId, 0);
                if (pendingForItem > 0) {
                    // Déduire les drops intentionnels du compte perdu
                    lostCount -= pendingForItem;
                    // The whole pending amount is removed once applied, even when it exceeds the
                    // loss. With before 10, after 4 and pending 8, lostCount is -2 and the entry
                    // is skipped; the extra 2 are not kept for a later check.
                    pendingDrops.remove(itemId);

                    if (lostCount <= 0) {
                        continue; // Tout a été perdu intentionnellement
                    }
                }

                // Retrouver un ItemStack avec ce type pour créer l'action
                ItemStack template = findItemTemplate(currentSlots, itemId);
                // When no stack with this key is found in the current or previous slots, the loss
                // produces no action and is not counted.
                if (template != null) {
                    ItemStack lost = template.m_41777_();
                    lost.m_41764_(lostCount);
                    vanished.add(lost);
                }
            }
        }

        return vanished;
    }

    /**
     * Trouver un ItemStack avec un ID donné dans les slots ou depuis l'état précédent.
     */
    @Nullable
    private ItemStack findItemTemplate(ItemStack[] slots, String itemId) {
        // Chercher dans les slots actuels
        for (ItemStack stack : slots) {
            if (stack != null && !stack.m_41619_() && getItemId(stack).equals(itemId)) {
                return stack;
            }
        }
        // Chercher dans l'état précédent (pour récupérer les items complètement vides maintenant)
        if (lastSlotState != null) {
            // lastSlotState still holds the state before the current change, so a type whose slots
            // are all empty now is still found here.
            for (ItemStack stack : lastSlotState) {
                if (stack != null && !stack.m_41619_() && getItemId(stack).equals(itemId)) {
                    return stack;
                }
            }
        }
        return null;
    }

    /**
     * Appelé quand un conteneur est ouvert
     */
    public void onContainerOpen(ServerPlayer player, AbstractContainerMenu menu) {
        // Fermer la session précédente si elle existe
        if (currentSession != null) {
            // Any session still open, the drop/pickup one included, is closed into the buffer
            // first, so opening a container never discards recorded actions.
            currentSession.close(System.currentTimeMillis());
            sessionBuffer.addLast(currentSession);
            GalraTraMod.LOGGER.info("[InvTracker] Session fermee: {} ({} actions)",
                currentSession.getSnapshot().getContainerType(),
                currentSession.getActions().size());
        }

        // Obtenir le type de conteneur
        String containerType = getContainerType(menu);
        String containerTitle = getContainerTitle(player, menu);

        // Déterminer le nombre de slots de conteneur (différent de l'inventaire joueur)
        int totalSlots = menu.f_38839_.size();
        // Indices below this count form the container zone; indices from it onward belong to the
        // player.
        int containerSlotCount = calculateContainerSlotCount(menu, totalSlots, player);

        // Log détaillé pour debug
        GalraTraMod.LOGGER.info("[InvTracker] {} ouvre: {} ({}) - {} slots container, {} total",
            playerName, containerType, containerTitle, containerSlotCount, totalSlots);

        // Créer le snapshot initial
        ItemStack[] slots = new ItemStack[totalSlots];
        for (int i = 0; i < totalSlots; i++) {
            Slot slot = menu.m_38853_(i);
            slots[i] = slot.m_7993_().m_41777_();
        }

        // Extraire l'état de l'inventaire joueur (36 slots après les slots conteneur)
        ItemStack[] playerInventory = new ItemStack[36];
        int playerInvStart = containerSlotCount;
        // Up to 36 entries are taken from containerSlotCount onward; when fewer slots follow, the
        // rest stay null. The entries are the same objects as in slots.
        for (int i = 0; i < 36 && (playerInvStart + i) < totalSlots; i++) {
            playerInventory[i] = slots[playerInvStart + i];
        }

        // Obtenir la position du conteneur si c'est un bloc
        BlockPos pos = getContainerPosition(menu);

        ContainerSnapshot snapshot = new ContainerSnapshot(
            System.currentTimeMillis(),
            containerType,
            containerTitle,
            containerSlotCount,
            totalSlots,
            slots,
            playerInventory,
            pos,
            menu.f_38840_
        );

        currentSession = new InventorySession(playerUuid, playerName, snapshot);
        lastSlotState = new ItemStack[totalSlots];
        for (int i = 0; i < totalSlots; i++) {
            // lastSlotState is its own array, so replacing its entries in tick never alters the
            // slots held by the opening snapshot.
            lastSlotState[i] = slots[i].m_41777_();
        }
        lastCursorState = menu.m_142621_().m_41777_();
        // previousCursorState starts equal to the cursor at opening, so a drop before any cursor
        // change is compared against it.
        previousCursorState = lastCursorState.m_41777_();

        // Initialiser le suivi des items pour détecter les disparitions
        lastItemCounts = calculateItemCounts(slots, lastCursorState);
        vanishedItemCount = 0;
        pendingDrops.clear(); // Les drops d'avant l'ouverture sont déjà hors des compteurs

        // Nettoyer les anciennes sessions
        pruneOldSessions();
    }

    /**
     * Calculer le nombre de slots du conteneur.
     * Pour les conteneurs vanilla, les slots du conteneur viennent en premier,
     * suivis des 36 slots de l'inventaire joueur.
     */
    private int calculateContainerSlotCount(AbstractContainerMenu menu, int totalSlots, ServerPlayer player) {
        // Pour l'inventaire joueur, il n'y a pas de slots conteneur dédiés
        if (menu == player.f_36095_) {
            // The player's own menu has no container zone, so every index is on the player side.
            return 0;
        }

        // Pour tous les autres conteneurs, les slots du conteneur viennent en premier
        // Les 36 derniers sont l'inventaire joueur
        if (totalSlots >= 36) {
            // Vanilla menus put the 36 player slots last; for a double chest, 90 - 36 = 54
            // container slots.
            int possibleContainerSlots = totalSlots - 36;

            // Vérifier si c'est cohérent: le premier slot après les slots conteneur
            // devrait appartenir à l'inventaire du joueur
            if (possibleContainerSlots > 0 && possibleContainerSlots < menu.f_38839_.size()) {
                Slot firstPlayerSlot = menu.m_38853_(possibleContainerSlots);
                // Si le premier slot après les slots hypothétiques conteneur
                // est dans l'inventaire joueur, c'est bon
                if (firstPlayerSlot.f_40218_ == player.m_150109_()) {
                    return possibleContainerSlots;
                }
            }

            // Alternative: vérifier par tailles communes de conteneurs
            // Coffre petit: 27, Coffre double: 54, Hopper: 5, etc.
            int[] commonSizes = {54, 45, 36, 27, 18, 9, 5, 3, 1};
            // If nothing matches, all slots count as container slots. isHotbarSlot then never
            // matches, and the player part of the snapshot stays all null.
            for (int size : commonSizes) {
                // Any size matching here equals totalSlots - 36, the value the slot-owner check
                // above would have returned.
                if (totalSlots == size + 36) {
                    return size;
                }
            }
        }

        // Fallback: utiliser totalSlots directement
        return totalSlots;
    }

    /**
     * Appelé quand un conteneur est fermé (sans joueur)
     */
    public void onContainerClose() {
        // Without a player, the cursor is taken only from lastCursorState and the final vanish
        // check is skipped.
        onContainerClose(null);
    }

    /**
     * Appelé quand un conteneur est fermé.
     * Enregistre l'item sur le curseur si présent.
     * @param player Le joueur qui ferme le conteneur (peut être null)
     */
    public void onContainerClose(@Nullable ServerPlayer player) {
        if (currentSession != null) {
            // Vérifier si l'item sur le curseur a été perdu (drop en dehors du conteneur)
            // Utiliser le player si fourni, sinon utiliser lastCursorState comme fallback
            ItemStack cursorItems = ItemStack.f_41583_;

            if (player != null) {
                // Récupérer l'état actuel du curseur depuis le player
                cursorItems = player.f_36096_.m_142621_();
            }

            // Si le curseur semble vide mais lastCursorState avait quelque chose,
            // c'est que l'item a été perdu (probablement un drop hors conteneur)
            if (cursorItems.m_41619_() && !lastCursorState.m_41619_()) {
                // If the live cursor is empty but the last seen cursor was not, the last seen
                // stack is recorded as the one lost.
                cursorItems = lastCursorState;
            }

            if (!cursorItems.m_41619_()) {
                long now = System.currentTimeMillis();
                // Enregistrer l'item sur le curseur comme une action "retourné au curseur" / "perdu"
                InventoryAction returnAction = InventoryAction.cursorReturned(
                    now,
                    cursorItems
                );

                // Ajouter le snapshot de l'état final
                if (lastSlotState != null) {
                    returnAction.setContainerSnapshot(lastSlotState);
                }

                currentSession.addAction(returnAction);

                // Marquer cet item comme drop intentionnel pour ne pas le compter comme "disparu"
                String itemId = getItemId(cursorItems);
                // Added to pendingDrops before the final vanish check below, so the same cursor
                // stack is not also reported as vanished.
                pendingDrops.merge(itemId, cursorItems.m_41613_(), Integer::sum);

                GalraTraMod.LOGGER.info("[InvTracker] {} ferme avec curseur: CURSOR_RETURNED {} x{}",
                    playerName,
                    cursorItems.m_41786_().getString(),
                    cursorItems.m_41613_());
            }

            // Vérifier une dernière fois pour les items disparus
            if (player != null && lastSlotState != null) {
                // Skipped as well when the open session is the drop/pickup one, since it has no
                // slot baseline.
                checkForVanishedItems(player);
            }

            if (vanishedItemCount > 0) {
                GalraTraMod.LOGGER.warn("[InvTracker] {} ferme: {} - {} ITEMS DISPARUS detectes!",
                    playerName,
                    currentSession.getSnapshot().getContainerType(),
                    vanishedItemCount);
            }

            currentSession.close(System.currentTimeMillis());
            sessionBuffer.addLast(currentSession);

            GalraTraMod.LOGGER.info("[InvTracker] {} ferme: {} - {} actions enregistrees, buffer: {} sessions",
                playerName,
                currentSession.getSnapshot().getContainerType(),
                currentSession.getActions().size(),
                sessionBuffer.size());

            currentSession = null;
        }
        // The reset runs even when no session was open, so close always leaves an empty baseline.
        lastSlotState = null;
        lastCursorState = ItemStack.f_41583_;
        previousCursorState = ItemStack.f_41583_;
        lastItemCounts.clear();
        vanishedItemCount = 0;
        pendingDrops.clear(); // Nettoyer les drops en attente pour la prochaine session
    }

    /**
     * Vérifier si des items ont disparu de l'inventaire.
     */
    private void checkForVanishedItems(ServerPlayer player) {
        if (lastSlotState == null || currentSession == null) return;

        AbstractContainerMenu menu = player.f_36096_;
        int slotsToCheck = Math.min(menu.f_38839_.size(), lastSlotState.length);
        ItemStack[] currentSlots = new ItemStack[slotsToCheck];

        for (int i = 0; i < slotsToCheck; i++) {
            currentSlots[i] = menu.m_38853_(i).m_7993_().m_41777_();
        }
        // The cursor is counted too, so an item carried on the cursor between slots is not seen as
        // gone.
        ItemStack currentCursor = menu.m_142621_();

        Map<String, Integer> currentCounts = calculateItemCounts(currentSlots, currentCursor);
        // lastItemCounts is replaced by currentCounts at the end, so each loss is reported once
        // and the next check starts from the counts after it.
        List<ItemStack> vanished = detectVanishedItems(lastItemCounts, currentCounts, currentSlots);

        long now = System.currentTimeMillis();
        for (ItemStack item : vanished) {
            InventoryAction action = new InventoryAction(
                now,
                InventoryAction.ActionType.ITEM_VANISHED,
                -1,
                0,
                0,
                item.m_41777_(),  // clickedItem = l'item qui a disparu (copie complète)
                ItemStack.f_41583_,
                ItemStack.f_41583_,
                ItemStack.f_41583_
            );
            currentSession.addAction(action);
            // Sums item counts, not actions: two types losing 3 and 5 items give 8.
            vanishedItemCount += item.m_41613_();

            GalraTraMod.LOGGER.warn("[InvTracker] {} - ITEM DISPARU: {} x{}",
                playerName,
                item.m_41786_().getString(),
                item.m_41613_());
        }

        // Mettre à jour les compteurs
        lastItemCounts = currentCounts;
    }

    /**
     * Appelé à chaque tick pour détecter les changements dans le conteneur ouvert
     */
    public void tick(ServerPlayer player) {
        // Nothing is compared without a container baseline, which includes the case where only the
        // drop/pickup session is open.
        if (currentSession == null || lastSlotState == null) {
            return;
        }

        AbstractContainerMenu menu = player.f_36096_;
        long now = System.currentTimeMillis();
        ItemStack currentCursor = menu.m_142621_();

        // Collecter TOUS les changements de slots dans ce tick
        List<SlotChange> changes = new ArrayList<>();

        // Limiter la vérification au nombre de slots dans notre snapshot
        int slotsToCheck = Math.min(menu.f_38839_.size(), lastSlotState.length);

        // Only the first min(menu size, baseline length) slots are compared; slots beyond the
        // baseline taken at opening are never tracked.
        for (int i = 0; i < slotsToCheck; i++) {
            Slot slot = menu.m_38853_(i);
            ItemStack currentSlot = slot.m_7993_();

            if (!ItemStack.m_41728_(currentSlot, lastSlotState[i])) {
                changes.add(new SlotChange(i, lastSlotState[i].m_41777_(), currentSlot.m_41777_()));
            }
        }

        // Analyser les changements
        if (!changes.isEmpty()) {
            // This runs while lastCursorState still holds the cursor from before this tick. The
            // cursor refresh below must stay after it, or split, swap and quick-move detection
            // would read the new cursor as the old one.
            analyzeAndRecordChanges(now, changes, currentCursor);

            // Vérifier immédiatement si des items ont disparu (drop hors conteneur, etc.)
            checkForVanishedItems(player);

            // Mettre à jour le snapshot pour les slots modifiés
            for (SlotChange change : changes) {
                // The slot baseline is refreshed only after the vanish check, so findItemTemplate
                // can still fall back on lastSlotState for a stack that emptied during this tick.
                // Refreshing it first would leave such a loss without a template, and it would go
                // unreported.
                lastSlotState[change.slotIndex] = change.after.m_41777_();
            }
        }

        // Mettre à jour le snapshot du curseur
        if (!ItemStack.m_41728_(currentCursor, lastCursorState)) {
            // Sauvegarder l'état du curseur AVANT le changement
            previousCursorState = lastCursorState.m_41777_();
            // previousCursorState keeps the cursor one change back; recordDrop compares the
            // dropped stack against it.
            lastCursorState = currentCursor.m_41777_();
        }
    }

    /**
     * Analyser les changements de slots et enregistrer l'action appropriée.
     * IMPORTANT: Chaque slot modifié DOIT générer une action.
     */
    private void analyzeAndRecordChanges(long now, List<SlotChange> changes, ItemStack currentCursor) {
        ContainerSnapshot snapshot = currentSession.getSnapshot();
        int containerSlotCount = snapshot.getContainerSize();

        // Détecter le split (demi-stack)
        // Le joueur a cliqué sur un slot avec N items, maintenant le slot a N/2 et le curseur a N/2
        if (lastCursorState.m_41619_() && !currentCursor.m_41619_() && changes.size() == 1) {
            // Split needs exactly one changed slot, a cursor that was empty and now holds a
            // matching item, and an amount taken equal to the cursor. Example: 63 in the slot, 31
            // left, 32 on the cursor.
            SlotChange change = changes.get(0);
            // Vérifier: le slot avait plus qu'il n'a maintenant ET le curseur a le même item
            if (!change.before.m_41619_() && !change.after.m_41619_() &&
                change.before.m_41613_() > change.after.m_41613_() &&
                ItemStack.m_150942_(change.before, currentCursor)) {

                // Vérification plus stricte: ce qui a été pris doit être égal au curseur
                int taken = change.before.m_41613_() - change.after.m_41613_();
                // This rejects a cursor that got more or fewer items than the slot lost in the
                // same tick.
                if (currentCursor.m_41613_() == taken) {
                    InventoryAction action = InventoryAction.split(
                        now,
                        change.slotIndex,
                        change.before,
                        change.after,
                        lastCursorState.m_41777_(),
                        currentCursor.m_41777_()
                    );
                    action.setContainerSnapshot(getCurrentSlotState(changes));
                    currentSession.addAction(action);

                    GalraTraMod.LOGGER.debug("[InvTracker] {} SPLIT slot {} : {} x{} -> x{} (curseur: x{})",
                        playerName,
                        change.slotIndex,
                        itemName(change.before),
                        change.before.m_41613_(),
                        change.after.m_41613_(),
                        currentCursor.m_41613_());
                    return;
                }
            }
        }

        // Détecter le swap hotbar (2 changements : 1 slot conteneur + 1 slot hotbar)
        if (changes.size() == 2) {
            // A hotbar swap needs exactly two changes, one in the container zone and one in the
            // hotbar indices of the player zone.
            SlotChange c1 = changes.get(0);
            SlotChange c2 = changes.get(1);

            boolean c1IsContainer = c1.slotIndex < containerSlotCount;
            boolean c2IsContainer = c2.slotIndex < containerSlotCount;

            // Le slot hotbar dans le conteneur = indices containerSlotCount+27 à containerSlotCount+35
            boolean c1IsHotbar = isHotbarSlot(c1.slotIndex, containerSlotCount);
            boolean c2IsHotbar = isHotbarSlot(c2.slotIndex, containerSlotCount);

            // It is accepted when items crossed in either direction, or when the container slot
            // went from empty to filled or back.
            if ((c1IsContainer && c2IsHotbar) || (c2IsContainer && c1IsHotbar)) {
                SlotChange containerChange = c1IsContainer ? c1 : c2;
                SlotChange hotbarChange = c1IsHotbar ? c1 : c2;

                // Vérifier que les items ont été échangés
                if (ItemStack.m_41728_(containerChange.before, hotbarChange.after) ||
                    ItemStack.m_41728_(containerChange.after, hotbarChange.before) ||
                    // Ou l'un était vide
                    (containerChange.before.m_41619_() != containerChange.after.m_41619_())) {

                    // With 27 container slots the hotbar spans 54 to 62; slot 54 gives hotbarIndex
                    // 1, which is stored as 0.
                    int hotbarIndex = hotbarChange.slotIndex - containerSlotCount - 27 + 1; // 1-9
                    if (hotbarIndex < 1) hotbarIndex = hotbarChange.slotIndex + 1; // Fallback

                    InventoryAction action = new InventoryAction(
                        now,
                        InventoryAction.ActionType.HOTBAR_SWAP,
                        containerChange.slotIndex,
                        0,
                        hotbarIndex - 1, // 0-8 pour l'index hotbar
                        containerChange.before,
                        containerChange.after,
                        lastCursorState.m_41777_(),
                        currentCursor.m_41777_()
                    );
                    action.setContainerSnapshot(getCurrentSlotState(changes));
                    currentSession.addAction(action);

                    GalraTraMod.LOGGER.debug("[InvTracker] {} HOTBAR_SWAP slot {} <-> hotbar {} : {} <-> {}",
                        playerName,
                        containerChange.slotIndex,
                        hotbarIndex,
                        itemName(containerChange.before),
                        itemName(hotbarChange.before));
                    return;
                }
            }
        }

        // Détecter le quick-move (shift+clic)
        // Caractéristique: 1 slot se vide, 1 autre slot vide reçoit le même item
        if (changes.size() >= 1) {
            // Quick-move pairs the first slot that emptied with the first other slot that went
            // from empty to a matching item. Adding to a partly filled stack does not match and
            // falls through to the per-slot clicks below.
            for (SlotChange change : changes) {
                if (!change.before.m_41619_() && change.after.m_41619_()) {
                    // Source: un slot s'est vidé
                    // Chercher un slot destination qui a reçu le même item
                    SlotChange destination = null;
                    for (SlotChange other : changes) {
                        if (other.slotIndex != change.slotIndex &&
                            other.before.m_41619_() &&
                            !other.after.m_41619_() &&
                            ItemStack.m_150942_(change.before, other.after)) {
                            destination = other;
                            break;
                        }
                    }

                    if (destination != null) {
                        // Différencier shift-clic conteneur->joueur ou joueur->conteneur par les indices
                        boolean sourceIsContainer = change.slotIndex < containerSlotCount;
                        boolean destIsContainer = destination.slotIndex < containerSlotCount;

                        // When both slots sit in the same zone, the move is not treated as a
                        // shift-click.
                        if (sourceIsContainer != destIsContainer) {
                            // Vrai shift-clic entre zones différentes
                            InventoryAction action = new InventoryAction(
                                now,
                                InventoryAction.ActionType.QUICK_MOVE,
                                change.slotIndex,
                                1,  // SHIFT button
                                0,
                                change.before,
                                change.after,
                                lastCursorState.m_41777_(),
                                currentCursor.m_41777_()
                            );
                            action.setContainerSnapshot(getCurrentSlotState(changes));
                            currentSession.addAction(action);

                            GalraTraMod.LOGGER.debug("[InvTracker] {} SHIFT-CLICK slot {} -> {} : {}",
                                playerName,
                                change.slotIndex,
                                destination.slotIndex,
                                itemName(change.before));

                            // Enregistrer aussi le changement destination comme partie du même shift-clic
                            InventoryAction destAction = InventoryAction.slotClick(
                                now,
                                destination.slotIndex,
                                1,  // SHIFT button
                                0,
                                destination.before,
                                destination.after,
                                lastCursorState.m_41777_(),
                                currentCursor.m_41777_()
                            );
                            destAction.setContainerSnapshot(getCurrentSlotState(changes));
                            // Two actions are recorded, source first and then destination, both
                            // with button 1.
                            currentSession.addAction(destAction);
                            return;
                        }
                    }
                }
            }
        }

        // Clic simple ou changements multiples non catégorisés
        // TOUJOURS enregistrer une action pour CHAQUE slot modifie
        ItemStack[] slotSnapshot = getCurrentSlotState(changes);
        // Every changed slot gets a click with button 0, since the real button is not known here;
        // all these actions share one snapshot of the state after the tick.
        for (SlotChange change : changes) {
            InventoryAction action = InventoryAction.slotClick(
                now,
                change.slotIndex,
                0,  // Clic gauche par défaut
                0,
                change.before,
                change.after,
                lastCursorState.m_41777_(),
                currentCursor.m_41777_()
            );
            action.setContainerSnapshot(slotSnapshot);
            currentSession.addAction(action);

            GalraTraMod.LOGGER.debug("[InvTracker] {} slot {} : {} -> {}",
                playerName,
                change.slotIndex,
                itemName(change.before),
                itemName(change.after));
        }
    }

    /**
     * Vérifier si un index de slot correspond à une barre d'action
     */
    private boolean isHotbarSlot(int slotIndex, int containerSlotCount) {
        // La hotbar est les 9 derniers slots de l'inventaire joueur
        // Elle commence à containerSlotCount + 27 (après le conteneur et l'inventaire principal)
        int playerInvSlot = slotIndex - containerSlotCount;
        // Player offsets 27 to 35 are the hotbar; with 54 container slots, that is indices 81 to
        // 89.
        return playerInvSlot >= 27 && playerInvSlot < 36;
    }

    /**
     * Obtenir le nom d'un item pour les logs
     */
    private String itemName(ItemStack stack) {
        return stack.m_41619_() ? "vide" : stack.m_41786_().getString();
    }

    /**
     * Obtenir les états des slots après tous les changements
     */
    private ItemStack[] getCurrentSlotState(List<SlotChange> changes) {
        // Returns null when there is no baseline; change indices outside it are skipped.
        if (lastSlotState == null) return null;

        ItemStack[] snapshot = new ItemStack[lastSlotState.length];
        for (int i = 0; i < lastSlotState.length; i++) {
            // Starts from copies of the baseline and overlays every change, so each action carries
            // the state after the whole tick.
            snapshot[i] = lastSlotState[i].m_41777_();
        }

        // Appliquer tous les changements
        for (SlotChange change : changes) {
            if (change.slotIndex >= 0 && change.slotIndex < snapshot.length) {
                snapshot[change.slotIndex] = change.after.m_41777_();
            }
        }

        return snapshot;
    }

    /**
     * Représente un changement dans un slot
     */
    private static class SlotChange {
        final int slotIndex;
        final ItemStack before;
        final ItemStack after;

        SlotChange(int slotIndex, ItemStack before, ItemStack after) {
            this.slotIndex = slotIndex;
            this.before = before;
            this.after = after;
        }
    }

    /**
     * Enregistrer une action de drop (touche Q ou Ctrl+Q).
     * Détecte automatiquement si c'est un DROP_ONE ou DROP_STACK basé sur l'état du curseur.
     * @param droppedItem L'item droppé
     * @param cursorAfterDrop L'état du curseur après le drop (null ou vide si DROP_ALL)
     */
    public void recordDrop(ItemStack droppedItem, ItemStack cursorAfterDrop) {
        long now = System.currentTimeMillis();

        // Analyser l'état du curseur pour déterminer le type de drop
        // Les infos importantes sont:
        // 1. previousCursorState (AVANT le drop) - pour déterminer combien on a droppé
        // 2. cursorAfterDrop (APRÈS le drop) - pour déterminer si c'était DROP_ALL

        boolean previousCursorHadItems = !previousCursorState.m_41619_();
        // Compared with the cursor one change back, since once tick has seen the change,
        // lastCursorState may already hold the cursor after the drop.
        boolean droppedMatchesPreviousCursor = previousCursorHadItems &&
            ItemStack.m_150942_(previousCursorState, droppedItem);

        // cursorAfterDrop peut être null ou vide dans plusieurs cas:
        // 1. DROP_ALL sur un conteneur fermé
        // 2. Drop hors d'un conteneur (curseur perdu)
        boolean cursorIsNowEmpty = cursorAfterDrop == null || cursorAfterDrop.m_41619_();
        boolean droppedMatchesCurrentCursor = !cursorIsNowEmpty &&
            ItemStack.m_150942_(cursorAfterDrop, droppedItem);

        GalraTraMod.LOGGER.debug("[InvTracker] {} recordDrop: dropped={} x{}, previousCursor={} x{}, currentCursor={} x{}",
            playerName,
            droppedItem.m_41786_().getString(),
            droppedItem.m_41613_(),
            previousCursorState.m_41619_() ? "empty" : previousCursorState.m_41786_().getString(),
            previousCursorState.m_41613_(),
            cursorAfterDrop != null && !cursorAfterDrop.m_41619_() ? cursorAfterDrop.m_41786_().getString() : "empty",
            cursorAfterDrop != null ? cursorAfterDrop.m_41613_() : 0);

        InventoryAction.ActionType dropType;
        ItemStack cursorBefore;

        // Case order matters: the cursor before the last change is tried first, then the cursor
        // after the drop, and only then a drop from a slot.
        if (droppedMatchesPreviousCursor) {
            // Cas 1: L'item droppé correspond à l'état du curseur AVANT le drop
            int previousCount = previousCursorState.m_41613_();
            int droppedCount = droppedItem.m_41613_();

            // With a previous cursor of 16, dropping 16 gives DROP_ALL, dropping 1 gives DROP_ONE,
            // and dropping 5 also gives DROP_ALL.
            if (droppedCount == previousCount) {
                // On a droppé tout le curseur -> DROP_ALL
                dropType = InventoryAction.ActionType.DROP_ALL;
                cursorBefore = previousCursorState.m_41777_();
                GalraTraMod.LOGGER.debug("[InvTracker] {} DROP_ALL: dropped full cursor {} x{}",
                    playerName, droppedItem.m_41786_().getString(), droppedCount);
            } else if (droppedCount == 1 && previousCount > 1) {
                // On a droppé 1 seul (touche Q) -> DROP_ONE
                dropType = InventoryAction.ActionType.DROP_ONE;
                cursorBefore = previousCursorState.m_41777_();
                GalraTraMod.LOGGER.debug("[InvTracker] {} DROP_ONE: cursor {} -> {} (dropped 1)",
                    playerName, previousCount, previousCount - 1);
            } else {
                // Cas bizarre: droppé plusieurs mais pas tout -> traiter comme DROP_ALL partiel
                dropType = InventoryAction.ActionType.DROP_ALL;
                cursorBefore = previousCursorState.m_41777_();
                GalraTraMod.LOGGER.debug("[InvTracker] {} DROP_ALL (partial): cursor {} -> dropped {}",
                    playerName, previousCount, droppedCount);
            }
        } else if (droppedMatchesCurrentCursor && droppedItem.m_41613_() == 1) {
            // Cas 2: L'item droppé correspond au curseur actuel
            dropType = InventoryAction.ActionType.DROP_ONE;
            cursorBefore = cursorAfterDrop.m_41777_();
            // The cursor before is rebuilt as one more than after: 15 left gives 16.
            cursorBefore.m_41764_(cursorAfterDrop.m_41613_() + 1); // Reconstruire le "before"
            GalraTraMod.LOGGER.debug("[InvTracker] {} DROP_ONE (via current cursor): {} {} -> {}",
                playerName, droppedItem.m_41786_().getString(),
                cursorBefore.m_41613_(), cursorAfterDrop.m_41613_());
        } else {
            // Cas 3: Drop depuis l'inventaire joueur (pas depuis le curseur)
            // - Ctrl+Q sur un slot: drop tout le stack du slot
            // - Q sur un slot: drop 1 item du slot
            if (droppedItem.m_41613_() > 1) {
                dropType = InventoryAction.ActionType.DROP_STACK;
                GalraTraMod.LOGGER.debug("[InvTracker] {} DROP_STACK (Ctrl+Q): {} x{}",
                    playerName, droppedItem.m_41786_().getString(), droppedItem.m_41613_());
            } else {
                dropType = InventoryAction.ActionType.DROP;
                GalraTraMod.LOGGER.debug("[InvTracker] {} DROP (Q): {} x1",
                    playerName, droppedItem.m_41786_().getString());
            }
            cursorBefore = ItemStack.f_41583_; // Le curseur n'était pas impliqué
        }

        // Marquer ces items comme drop intentionnel
        String droppedItemId = getItemId(droppedItem);
        // Recorded so a later vanish check subtracts these items; the entry lasts until a check
        // consumes it or the next open or close clears it.
        pendingDrops.merge(droppedItemId, droppedItem.m_41613_(), Integer::sum);

        // Créer l'action
        InventoryAction action = new InventoryAction(
            now,
            dropType,
            -1, // Pas de slot spécifique car c'est un drop hors inventaire
            dropType == InventoryAction.ActionType.DROP_STACK ? 4 : 0, // Button 4 = Ctrl
            dropType == InventoryAction.ActionType.DROP_ONE ? 1 :
                (dropType == InventoryAction.ActionType.DROP_STACK ? 1 : 0),
            droppedItem.m_41777_(),
            ItemStack.f_41583_, // L'item n'est plus sur le curseur après le drop
            cursorBefore,
            cursorAfterDrop != null ? cursorAfterDrop.m_41777_() : ItemStack.f_41583_
        );

        // Ajouter le snapshot actuel si disponible (vérifier null)
        if (lastSlotState != null) {
            action.setContainerSnapshot(lastSlotState);
        }

        // Ajouter à la session du conteneur ouvert si elle existe, sinon créer/utiliser une session spéciale
        if (currentSession != null && lastSlotState != null) {
            // Without a slot baseline, the action goes to the drop/pickup session, which
            // ensureDropSession may rotate first.
            currentSession.addAction(action);
        } else {
            // Joueur hors conteneur - créer une session spéciale pour les drops
            ensureDropSession();
            if (currentSession != null) {
                currentSession.addAction(action);
            }
        }

        // Mettre à jour l'état du curseur
        lastCursorState = cursorAfterDrop != null ? cursorAfterDrop.m_41777_() : ItemStack.f_41583_;

        GalraTraMod.LOGGER.info("[InvTracker] {} {} : {} x{}",
            playerName,
            dropType.name(),
            droppedItem.m_41786_().getString(),
            droppedItem.m_41613_());
    }

    /**
     * Enregistrer une action de drop (version simple, curseur vide après le drop).
     */
    public void recordDrop(ItemStack droppedItem) {
        // The cursor after the drop is empty here, so the current-cursor case never applies.
        recordDrop(droppedItem, ItemStack.f_41583_);
    }

    /**
     * Enregistrer une action de ramassage d'item au sol (PICKUP).
     * @param pickedItem L'item ramassé
     */
    public void recordPickup(ItemStack pickedItem) {
        long now = System.currentTimeMillis();

        // Créer l'action PICKUP
        InventoryAction action = new InventoryAction(
            now,
            InventoryAction.ActionType.PICKUP,
            -1, // Pas de slot
            0,
            0,
            ItemStack.f_41583_,
            pickedItem.m_41777_(), // L'item est ramassé
            ItemStack.f_41583_,
            ItemStack.f_41583_
        );

        // Ajouter à la session du conteneur ouvert si elle existe, sinon créer/utiliser une session spéciale
        if (currentSession != null && lastSlotState != null) {
            currentSession.addAction(action);
        } else {
            ensureDropSession();
            if (currentSession != null) {
                currentSession.addAction(action);
            }
        }
    }

    /**
     * S'assurer qu'une session pour actions hors conteneur existe.
     * Une session ouverte depuis plus de 5 minutes est fermée et mise au buffer.
     */
    private void ensureDropSession() {
        // Rotation happens when the session started more than 300000 ms ago; this measures from
        // the start time, while pruning uses end times.
        if (currentSession != null && currentSession.getStartTime() < System.currentTimeMillis() - BUFFER_DURATION_MS) {
            currentSession.close(System.currentTimeMillis());
            sessionBuffer.addLast(currentSession);
            currentSession = null;
            pruneOldSessions();
        }
        if (currentSession == null) {
            // The drop/pickup session has no slots and a container size of 0.
            ItemStack[] emptySlots = new ItemStack[0];
            ContainerSnapshot snapshot = new ContainerSnapshot(
                System.currentTimeMillis(),
                "player_actions",
                "Actions joueur",
                0,
                emptySlots,
                null,
                -1
            );
            currentSession = new InventorySession(playerUuid, playerName, snapshot);
            GalraTraMod.LOGGER.debug("[InvTracker] Session drop/pickup creee pour {}", playerName);
        }
    }

    /**
     * Obtenir toutes les sessions (buffer + session actuelle)
     */
    public List<InventorySession> getSessions() {
        // A new list, so callers can change it without touching the buffer.
        List<InventorySession> result = new ArrayList<>(sessionBuffer);
        if (currentSession != null) {
            result.add(currentSession);
        }
        return result;
    }

    /**
     * Obtenir les sessions depuis un certain timestamp
     */
    public List<InventorySession> getSessionsSince(long timestamp) {
        List<InventorySession> result = new ArrayList<>();
        for (InventorySession session : sessionBuffer) {
            // Keeps sessions ending at or after the timestamp.
            if (session.getEndTime() >= timestamp) {
                result.add(session);
            }
        }
        if (currentSession != null && currentSession.getEndTime() >= timestamp) {
            result.add(currentSession);
        }
        return result;
    }

    /**
     * Obtenir les N sessions les plus récentes
     */
    public List<InventorySession> getRecentSessions(int count) {
        List<InventorySession> all = getSessions();
        // Sorted newest start first.
        all.sort((a, b) -> Long.compare(b.getStartTime(), a.getStartTime()));
        if (all.size() <= count) {
            return all;
        }
        // subList is a view of this new list; a count of 0 gives an empty list, and a negative
        // count throws.
        return all.subList(0, count);
    }

    /**
     * Vérifier si le joueur a une session active
     */
    public boolean hasActiveSession() {
        return currentSession != null;
    }

    /**
     * Supprimer les sessions au-delà de la fenêtre de 5 minutes
     */
    private void pruneOldSessions() {
        long cutoff = System.currentTimeMillis() - BUFFER_DURATION_MS;
        int pruned = 0;

        // Sessions are appended when closed, so the head holds the oldest end time and pruning
        // stops at the first recent one. The cutoff is now minus 300000 ms.
        while (!sessionBuffer.isEmpty()) {
            InventorySession oldest = sessionBuffer.peekFirst();
            if (oldest != null && oldest.getEndTime() < cutoff) {
                sessionBuffer.pollFirst();
                pruned++;
            } else {
                break;
            }
        }

        if (pruned > 0) {
            GalraTraMod.LOGGER.debug("[InvTracker] {} sessions prunees pour {} (reste: {})",
                pruned, playerName, sessionBuffer.size());
        }
    }

    /**
     * Obtenir le type de conteneur
     */
    private String getContainerType(AbstractContainerMenu menu) {
        String className = menu.getClass().getSimpleName();

        // Matching is done on substrings of the menu's simple class name, and the first hit wins.
        if (className.contains("Chest")) return "chest";
        // BlastFurnace must be tested before Furnace, since any name containing it also contains
        // Furnace.
        if (className.contains("BlastFurnace")) return "blast_furnace";
        if (className.contains("Furnace")) return "furnace";
        if (className.contains("Crafting")) return "crafting";
        if (className.contains("Dispenser")) return "dispenser";
        if (className.contains("Dropper")) return "dropper";
        if (className.contains("Hopper")) return "hopper";
        if (className.contains("Brewing")) return "brewing_stand";
        if (className.contains("Enchant")) return "enchanting";
        if (className.contains("Anvil")) return "anvil";
        if (className.contains("Beacon")) return "beacon";
        if (className.contains("Shulker")) return "shulker_box";
        if (className.contains("Barrel")) return "barrel";
        if (className.contains("Smoker")) return "smoker";
        if (className.contains("Cartography")) return "cartography_table";
        if (className.contains("Grindstone")) return "grindstone";
        if (className.contains("Loom")) return "loom";
        if (className.contains("Stonecutter")) return "stonecutter";
        if (className.contains("Smithing")) return "smithing_table";

        // Fallback - utiliser le nombre de slots pour estimer
        int rows = (int) Math.ceil(menu.f_38839_.size() / 9.0);
        return "generic_" + rows + "x9";
    }

    /**
     * Obtenir le titre du conteneur
     */
    private String getContainerTitle(ServerPlayer player, AbstractContainerMenu menu) {
        // On utilise le type de conteneur comme titre par défaut
        return getContainerType(menu);
    }

    /**
     * Obtenir la position du conteneur
     */
    @Nullable
    private BlockPos getContainerPosition(AbstractContainerMenu menu) {
        // La position ne peut pas être déterminée depuis le menu, on retourne null
        return null;
    }
}
