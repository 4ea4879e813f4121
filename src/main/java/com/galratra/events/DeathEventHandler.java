package com.galratra.events;

import com.galratra.GalraTraMod;
import com.galratra.tracking.TrackingManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles player death events and initiates session capture.
 */
public class DeathEventHandler {

    /**
     * HIGH priority runs before default-priority handlers. A later cancel of this event does not
     * undo the session created below.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        DamageSource source = event.getSource();
        
        // Try to find killer player
        ServerPlayer killerPlayer = findKillerPlayer(source);
        
        // Try to find killer entity (for mobs)
        LivingEntity killerEntity = findKillerEntity(source);

        // killerEntity also covers player killers. "N/A" marks deaths with no living cause.
        GalraTraMod.LOGGER.info("Player {} died. Killer: {}, Cause: {}",
            victim.m_7755_().getString(),
            killerEntity != null ? killerEntity.m_7755_().getString() : "N/A",
            source.m_19385_());

        // Create death session
        TrackingManager.createDeathSession(victim, killerPlayer, killerEntity);
    }

    /**
     * Try to find a killing player from the damage source.
     */
    private ServerPlayer findKillerPlayer(DamageSource source) {
        Entity causingEntity = source.m_7639_();
        
        if (causingEntity instanceof ServerPlayer player) {
            return player;
        }

        // Check for projectile shooter
        Entity directEntity = source.m_7640_();
        // The owner is checked only when the direct entity differs from the causing entity, which
        // is how an arrow is traced back to its shooter.
        if (directEntity != null && directEntity != causingEntity) {
            Entity owner = getOwner(directEntity);
            if (owner instanceof ServerPlayer player) {
                return player;
            }
        }

        return null;
    }

    /**
     * Try to find a killing entity (living entity that caused death).
     */
    private LivingEntity findKillerEntity(DamageSource source) {
        Entity causingEntity = source.m_7639_();
        
        if (causingEntity instanceof LivingEntity living) {
            return living;
        }

        // Check for projectile shooter
        Entity directEntity = source.m_7640_();
        if (directEntity != null) {
            // A projectile's owner is checked first. The direct entity itself is used only when it
            // is living.
            Entity owner = getOwner(directEntity);
            if (owner instanceof LivingEntity living) {
                return living;
            }
            if (directEntity instanceof LivingEntity living) {
                return living;
            }
        }

        return null;
    }

    /**
     * Get the owner of a projectile or similar entity.
     */
    private Entity getOwner(Entity entity) {
        // Only Projectile subtypes have an owner here. Any other entity gives null, so no shooter
        // is found through it.
        if (entity instanceof Projectile proj) {
            return proj.m_19749_();
        }
        return null;
    }
}
