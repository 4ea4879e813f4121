/*
 * Keeps one player's combat state, driven by the damage, position and health updates it receives
 * from the rest of the code. A player counts as in combat while either the last hit dealt or the
 * last hit received is newer than the configured timeout. Both record methods check that state
 * before stamping the new hit, so the combat start time is set only when a player enters combat.
 * The last position, health and combatant details are then copied into a CombatDisconnect snapshot
 * by createDisconnectRecord, and reset clears the combat fields.
 */
package com.galratra.combat;

import com.galratra.GalraTraMod;
import com.galratra.config.ReplayConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Tracks combat state for a single player
 */
public class CombatTracker {
    
    private final UUID playerId;
    private final String playerName;
    
    // Combat timestamps (ms)
    private long lastDamageDealt = 0;
    /**
     * Both damage timestamps start at 0, so for any current clock value the elapsed time is huge
     * and a fresh tracker reads as out of combat.
     */
    private long lastDamageReceived = 0;
    
    // Last combatant info
    @Nullable private UUID lastAttacker;
    @Nullable private String lastAttackerName;
    @Nullable private UUID lastVictim;
    @Nullable private String lastVictimName;
    
    // Position tracking
    private Vec3 lastPosition = Vec3.f_82478_;
    private String lastDimension = "minecraft:overworld";
    /**
     * Overwritten both by recordDamageReceived and by updateHealth, whichever ran last.
     */
    private float lastHealth = 20.0f;

    // Combat start time
    private long combatStartTime = 0;

    /** Durée d'inactivité (ms) après laquelle un joueur n'est plus considéré en combat. */
    public static long getCombatTimeoutMs() {
        // Read from config on every call, so a changed timeout applies at once to isInCombat and
        // getCombatTimeRemaining.
        return ReplayConfig.getCombatTimeoutMs();
    }
    
    public CombatTracker(UUID playerId, String playerName) {
        this.playerId = playerId;
        this.playerName = playerName;
    }
    
    /**
     * Record damage dealt to another player
     */
    public void recordDamageDealt(UUID victimId, String victimName, float damage) {
        long now = System.currentTimeMillis();
        
        // Checked before lastDamageDealt is updated; once the new hit is stamped the player is
        // always in combat, so a later check could not tell entry from a follow-up hit.
        if (!isInCombat(now)) {
            combatStartTime = now;
            GalraTraMod.LOGGER.info("[Combat] {} entre en combat (a attaque {})", playerName, victimName);
        }
        
        lastDamageDealt = now;
        lastVictim = victimId;
        lastVictimName = victimName;
        
        // The damage amount is only logged; no stored field keeps it.
        GalraTraMod.LOGGER.debug("[Combat] {} -> {} : {} degats", 
            playerName, victimName, damage);
    }
    
    /**
     * Record damage received from another player
     */
    public void recordDamageReceived(UUID attackerId, String attackerName, float damage, float newHealth) {
        long now = System.currentTimeMillis();
        
        // Same entry rule as for dealt damage: further hits inside the timeout keep the original
        // combatStartTime.
        if (!isInCombat(now)) {
            combatStartTime = now;
            GalraTraMod.LOGGER.info("[Combat] {} entre en combat (attaque par {})", 
                playerName, attackerName);
        }
        
        lastDamageReceived = now;
        lastAttacker = attackerId;
        lastAttackerName = attackerName;
        lastHealth = newHealth;
        
        GalraTraMod.LOGGER.debug("[Combat] {} <- {} : {} degats (HP: {})", 
            playerName, attackerName, damage, newHealth);
    }
    
    /**
     * Update position tracking
     */
    public void updatePosition(Vec3 position, String dimension) {
        this.lastPosition = position;
        this.lastDimension = dimension;
    }
    
    /**
     * Update health
     */
    public void updateHealth(float health) {
        this.lastHealth = health;
    }
    
    /**
     * Check if player is currently in combat
     */
    public boolean isInCombat() {
        return isInCombat(System.currentTimeMillis());
    }
    
    /**
     * Check if player was in combat at a specific time
     */
    public boolean isInCombat(long timestamp) {
        long timeSinceDealt = timestamp - lastDamageDealt;
        long timeSinceReceived = timestamp - lastDamageReceived;
        
        // Example with a 15000 ms timeout: last hit dealt at 100000 and checked at 110000 gives
        // 10000, which is below 15000, so this returns true even if no damage was received.
        return timeSinceDealt < getCombatTimeoutMs() || timeSinceReceived < getCombatTimeoutMs();
    }
    
    /**
     * Get time remaining in combat (ms), 0 if not in combat
     */
    public long getCombatTimeRemaining() {
        long now = System.currentTimeMillis();
        long remainingDealt = getCombatTimeoutMs() - (now - lastDamageDealt);
        long remainingReceived = getCombatTimeoutMs() - (now - lastDamageReceived);
        
        // The later of the two windows wins, and negatives clamp to 0. With a 15000 ms timeout, a
        // hit dealt 4000 ms ago and one received 9000 ms ago give 11000 and 6000, so 11000 is
        // returned.
        return Math.max(0, Math.max(remainingDealt, remainingReceived));
    }
    
    /**
     * Get combat duration so far (ms)
     */
    public long getCombatDuration() {
        if (!isInCombat()) return 0;
        // Measured from combatStartTime, so it covers every hit since entering combat, not only
        // the latest one.
        return System.currentTimeMillis() - combatStartTime;
    }
    
    /**
     * Create a disconnect record for this player
     */
    public CombatDisconnect createDisconnectRecord() {
        // The attacker and victim fields can be null if no hit of that kind was recorded since
        // construction or the last reset, and the duration is 0 when the player is not in combat.
        return new CombatDisconnect(
            playerId,
            playerName,
            System.currentTimeMillis(),
            lastPosition,
            lastDimension,
            lastAttacker,
            lastAttackerName,
            lastVictim,
            lastVictimName,
            getCombatDuration(),
            lastHealth
        );
    }
    
    /**
     * Reset combat state
     */
    public void reset() {
        // Logged before the fields are cleared, because once the timestamps are 0 isInCombat is
        // false and the duration reads 0.
        if (isInCombat()) {
            GalraTraMod.LOGGER.debug("[Combat] {} reset (etait en combat depuis {}s)", 
                playerName, getCombatDuration() / 1000);
        }
        
        lastDamageDealt = 0;
        lastDamageReceived = 0;
        lastAttacker = null;
        lastAttackerName = null;
        lastVictim = null;
        lastVictimName = null;
        // Position, dimension and health are left untouched, so a later disconnect record still
        // carries the last known location.
        combatStartTime = 0;
    }
    
    // === GETTERS ===
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public long getLastDamageDealt() {
        return lastDamageDealt;
    }
    
    public long getLastDamageReceived() {
        return lastDamageReceived;
    }
    
    @Nullable
    public UUID getLastAttacker() {
        return lastAttacker;
    }
    
    @Nullable
    public String getLastAttackerName() {
        return lastAttackerName;
    }
    
    @Nullable
    public UUID getLastVictim() {
        return lastVictim;
    }
    
    @Nullable
    public String getLastVictimName() {
        return lastVictimName;
    }
    
    public Vec3 getLastPosition() {
        return lastPosition;
    }
    
    public String getLastDimension() {
        return lastDimension;
    }
    
    public float getLastHealth() {
        return lastHealth;
    }
}
