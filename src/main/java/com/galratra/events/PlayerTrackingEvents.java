/*
 * Connects Forge player events to TrackingManager. Login starts tracking when the TRACK_ON_JOIN
 * setting is on, logout stops it, and the end of each server tick advances all trackers together.
 * Attack, right-click and empty left-click events are logged as actions on the player's
 * PlayerTracker and are ignored for players who have none.
 */
package com.galratra.events;

import com.galratra.config.ReplayConfig;
import com.galratra.tracking.PlayerTracker;
import com.galratra.tracking.ReplayFrame;
import com.galratra.tracking.TrackingManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Gère les événements Forge pour le tracking des joueurs.
 */
public class PlayerTrackingEvents {
    
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // With the setting off, no tracker is started at login, so the action handlers below find
        // none and record nothing for that player.
        if (event.getEntity() instanceof ServerPlayer serverPlayer && ReplayConfig.TRACK_ON_JOIN.get()) {
            TrackingManager.startTracking(serverPlayer);
        }
    }
    
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Stop is called for every server player who logs out, whether or not tracking was
            // ever started.
            TrackingManager.stopTracking(serverPlayer);
        }
    }
    
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // Only the END phase is used, so tickAll runs once per server tick instead of twice.
            TrackingManager.tickAll();
        }
    }
    
    @SubscribeEvent
    public void onPlayerAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerTracker tracker = TrackingManager.getTracker(serverPlayer);
            if (tracker != null) {
                tracker.recordAction(ReplayFrame.ActionType.ATTACK);
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerUseItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerTracker tracker = TrackingManager.getTracker(serverPlayer);
            if (tracker != null) {
                tracker.recordAction(ReplayFrame.ActionType.USE_ITEM);
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerTracker tracker = TrackingManager.getTracker(serverPlayer);
            if (tracker != null) {
                // Right-clicking a block is recorded as USE_ITEM, the same action recorded for
                // using an item in the air.
                tracker.recordAction(ReplayFrame.ActionType.USE_ITEM);
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerSwing(PlayerInteractEvent.LeftClickEmpty event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerTracker tracker = TrackingManager.getTracker(serverPlayer);
            if (tracker != null) {
                // LeftClickEmpty covers swings that hit nothing. Hits on entities arrive through
                // onPlayerAttack as ATTACK.
                tracker.recordAction(ReplayFrame.ActionType.SWING_ARM);
            }
        }
    }
}
