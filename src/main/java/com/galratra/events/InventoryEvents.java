/*
 * Follows which container menu each server-side player has open and passes open, close, per-tick
 * snapshot, drop and pickup notices to that player's InventoryTracker. Menus are caught in two
 * ways: by the container open and close events, and by a per-tick check that compares the player's
 * current menu id and class with the last ones stored in static maps keyed by player UUID. Both
 * paths write the same maps, so an open already seen by the event is not opened again by the tick
 * check. Drops and pickups are recorded only for players who already have a tracker.
 */
package com.galratra.events;

import com.galratra.GalraTraMod;
import com.galratra.inventory.InventoryTracker;
import com.galratra.tracking.TrackingManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Gère les événements liés à l'inventaire.
 */
public class InventoryEvents {
    
    // Tracking des menus ouverts par joueur (UUID -> containerId)
    private static final Map<UUID, Integer> lastContainerId = new ConcurrentHashMap<>();
    /**
     * Class name of the last menu seen, which lets the tick check notice a different menu that
     * reuses the same id.
     */
    private static final Map<UUID, String> lastMenuClass = new ConcurrentHashMap<>();
    // Tracking de l'état de l'inventaire joueur ouvert
    private static final Map<UUID, Boolean> inventoryOpen = new ConcurrentHashMap<>();
    
    /**
     * Removes every per-player entry for the UUID, so the next tick treats the player as never
     * tracked and takes the lastId == null branch.
     */
    public static void cleanupPlayer(UUID playerId) {
        lastContainerId.remove(playerId);
        lastMenuClass.remove(playerId);
        inventoryOpen.remove(playerId);
    }
    
    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Creates a tracker if there is none, unlike the close, drop and pickup handlers,
            // which only look one up.
            InventoryTracker tracker = TrackingManager.getOrCreateInventoryTracker(player);
            tracker.onContainerOpen(player, event.getContainer());
            
            // Mettre à jour le tracking
            lastContainerId.put(player.m_20148_(), event.getContainer().f_38840_);
            lastMenuClass.put(player.m_20148_(), event.getContainer().getClass().getName());
            
            GalraTraMod.LOGGER.info("Container opened: {} - {} (id: {}, slots: {})",
                player.m_7755_().getString(),
                event.getContainer().getClass().getSimpleName(),
                event.getContainer().f_38840_,
                event.getContainer().f_38839_.size());
        }
    }
    
    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only looks the tracker up, so a player without one is skipped, but the maps below
            // are cleared either way.
            InventoryTracker tracker = TrackingManager.getInventoryTracker(player.m_20148_());
            if (tracker != null) {
                tracker.onContainerClose(player);
            }
            
            // Nettoyer le tracking
            lastContainerId.remove(player.m_20148_());
            lastMenuClass.remove(player.m_20148_());
            inventoryOpen.remove(player.m_20148_());
            
            GalraTraMod.LOGGER.debug("Container closed: {}", 
                player.m_7755_().getString());
        }
    }
    
    /**
     * Détection approximative des containers via le tick du joueur.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player per tick, in the END phase and only on the logical server.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }
        
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        
        UUID playerId = player.m_20148_();
        AbstractContainerMenu currentMenu = player.f_36096_;
        InventoryTracker tracker = TrackingManager.getInventoryTracker(playerId);
        
        Integer lastId = lastContainerId.get(playerId);
        String lastClass = lastMenuClass.get(playerId);
        int currentId = currentMenu.f_38840_;
        String currentClass = currentMenu.getClass().getName();
        
        // Déterminer si l'état a changé
        boolean menuChanged = false;
        
        // Nothing is stored yet. Id 0 is the plain player inventory, so a survival player with no
        // menu open gives no change, while a creative inventory counts as newly opened.
        if (lastId == null) {
            // Premier tracking : si containerId != 0 ou si creative, c'est ouvert
            if (currentId != 0 || isCreativeInventory(currentMenu)) {
                menuChanged = true;
            }
        } else if (lastId != currentId) {
            // For example, moving straight from a menu with id 3 to one with id 4 is a change, so
            // the old session is closed before the new one opens.
            menuChanged = true;
        } else if (lastClass != null && !lastClass.equals(currentClass)) {
            menuChanged = true;
        }
        
        // Vérifier si c'est un vrai container (pas l'inventaire joueur standard)
        boolean hasContainer = currentId != 0 || isCreativeInventory(currentMenu) || isModdedGui(currentMenu);
        
        // Détecter l'ouverture/fermeture
        if (hasContainer) {
            // A menu counts as a container when its id is non-zero or when it looks like the
            // creative inventory or a modded GUI. A modded menu with id 0 that is first seen here
            // leaves menuChanged false, so this path only ticks a session that already exists.
            if (menuChanged) {
                if (tracker == null) {
                    tracker = TrackingManager.getOrCreateInventoryTracker(player);
                }
                
                // Closes any session still open, so the tracker never holds two sessions at once.
                if (tracker.hasActiveSession()) {
                    tracker.onContainerClose(player);
                }
                
                tracker.onContainerOpen(player, currentMenu);
                lastContainerId.put(playerId, currentId);
                lastMenuClass.put(playerId, currentClass);
                
                GalraTraMod.LOGGER.info("Container detected (tick): {} - {} (id: {}, slots: {})",
                    player.m_7755_().getString(),
                    currentMenu.getClass().getSimpleName(),
                    currentId,
                    currentMenu.f_38839_.size());
            }
            
            // Capturer les snapshots
            if (tracker != null && tracker.hasActiveSession()) {
                // A snapshot is taken on every tick while the session stays active, even when the
                // menu did not change.
                tracker.tick(player);
            }
        } else if (lastId != null) {
            // Container fermé
            if (tracker != null && tracker.hasActiveSession()) {
                tracker.onContainerClose(player);
                GalraTraMod.LOGGER.debug("Container closed (tick): {}", 
                    player.m_7755_().getString());
            }
            // The entries are removed even when no session was active, so the next tick starts
            // again from the first-tracking branch.
            lastContainerId.remove(playerId);
            lastMenuClass.remove(playerId);
        }
    }
    
    private boolean isCreativeInventory(AbstractContainerMenu menu) {
        String className = menu.getClass().getName().toLowerCase();
        // Matches any menu class whose lowercased name contains "creative".
        return className.contains("creative") || className.contains("creativemodeInventory");
    }
    
    /**
     * Counts a menu as modded when its class name does not start with "net.minecraft.", so such a
     * menu is treated as a container even when its id is 0.
     */
    private boolean isModdedGui(AbstractContainerMenu menu) {
        String className = menu.getClass().getName();
        // Si ce n'est pas l'inventaire standard du joueur
        return !className.startsWith("net.minecraft.") 
            && !className.equals(menu.getClass().getSuperclass().getName());
    }
    
    /**
     * Détecte quand un joueur jette un item.
     */
    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            ItemEntity itemEntity = event.getEntity();
            ItemStack droppedItem = itemEntity.m_32055_();
            
            // An empty thrown stack has nothing to record.
            if (droppedItem.m_41619_()) return;
            
            InventoryTracker tracker = TrackingManager.getInventoryTracker(player.m_20148_());
            // Players without a tracker are skipped, and no tracker is created for a toss.
            if (tracker != null) {
                // Récupérer le carryingItem du joueur APRÈS le drop
                // Le curseur contient l'item restant (ex: 31 diamants)
                ItemStack cursorAfter = player.f_36096_.m_142621_();
                tracker.recordDrop(droppedItem, cursorAfter);
                GalraTraMod.LOGGER.debug("Item dropped: {} x{} by {} (cursor after: {})", 
                    droppedItem.m_41786_().getString(), droppedItem.m_41613_(), player.m_7755_().getString(),
                    cursorAfter.m_41619_() ? "empty" : cursorAfter.m_41786_().getString() + " x" + cursorAfter.m_41613_());
            }
        }
    }
    
    /**
     * Détecte quand un joueur ramasse un item.
     */
    @SubscribeEvent
    public void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Récupérer l'item APRÈS le ramassage (contient le montant ramassé)
            ItemStack pickedItem = event.getStack();
            // Empty stacks are skipped, and as with tosses a pickup is recorded only when a
            // tracker already exists.
            if (pickedItem.m_41619_()) return;
            
            InventoryTracker tracker = TrackingManager.getInventoryTracker(player.m_20148_());
            if (tracker != null) {
                tracker.recordPickup(pickedItem);
                GalraTraMod.LOGGER.debug("Item picked up: {} x{} by {}", 
                    pickedItem.m_41786_().getString(), pickedItem.m_41613_(), player.m_7755_().getString());
            }
        }
    }
}
