/*
 * Keeps per-player CombatTracker objects up to date from server events. Any damage to a player
 * updates that player's tracked position, but only player-on-player hits are recorded, as damage
 * received by the victim and damage dealt by the attacker, with the attacker's position updated
 * too. On logout a player still in combat is logged as a warning, and on respawn their tracker is
 * reset.
 */
package com.galratra.events;

import com.galratra.GalraTraMod;
import com.galratra.combat.CombatTracker;
import com.galratra.tracking.TrackingManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles combat-related events for tracking combat state.
 */
public class CombatEvents {

    /**
     * LOWEST priority runs after other handlers, so the amount read reflects their changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = event.getSource().m_7639_();
        float damage = event.getAmount();

        // Track damage for player victims
        if (victim instanceof ServerPlayer playerVictim) {
            // Created for any player victim, including from mob or environmental damage, so the
            // position update below always has a tracker.
            CombatTracker tracker = TrackingManager.getOrCreateCombatTracker(playerVictim);

            // Record damage received
            if (attacker instanceof ServerPlayer) {
                String attackerName = attacker.m_7755_().getString();
                tracker.recordDamageReceived(
                    attacker.m_20148_(),
                    attackerName,
                    damage,
                    playerVictim.m_21223_() - damage // Approximate remaining health
                );
            }

            // Update position
            tracker.updatePosition(
                playerVictim.m_20182_(),
                playerVictim.m_9236_().m_46472_().m_135782_().toString()
            );
        }

        // Track damage dealt by player attackers
        if (attacker instanceof ServerPlayer playerAttacker && victim instanceof ServerPlayer) {
            // Creates a tracker for the attacker as well, so dealing damage alone is enough to
            // start tracking a player.
            CombatTracker tracker = TrackingManager.getOrCreateCombatTracker(playerAttacker);

            // Record damage dealt
            tracker.recordDamageDealt(
                victim.m_20148_(),
                victim.m_7755_().getString(),
                damage
            );

            // Update position
            tracker.updatePosition(
                playerAttacker.m_20182_(),
                playerAttacker.m_9236_().m_46472_().m_135782_().toString()
            );
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Looks up without creating, so a player with no tracker is skipped.
        CombatTracker tracker = TrackingManager.getCombatTracker(player.m_20148_());

        if (tracker != null && tracker.isInCombat()) {
            // Remaining time is divided by 1000L with integer division, so 12500 prints as 12.
            GalraTraMod.LOGGER.warn("[Combat] {} se deconnecte EN COMBAT! ({}s restants, {}HP)",
                player.m_7755_().getString(),
                tracker.getCombatTimeRemaining() / 1000L,
                tracker.getLastHealth());
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Clear combat state on respawn
        CombatTracker tracker = TrackingManager.getCombatTracker(player.m_20148_());
        if (tracker != null) {
            GalraTraMod.LOGGER.debug("[Combat] {} respawn - reset combat state", player.m_7755_().getString());
            // Reset rather than removed, so the same tracker object is reused after respawn.
            tracker.reset();
        }
    }
}
