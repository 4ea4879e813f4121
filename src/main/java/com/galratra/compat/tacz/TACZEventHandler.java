package com.galratra.compat.tacz;

import com.galratra.GalraTraMod;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Event handler for TACZ gun events.
 * Uses reflection to avoid compile-time dependency on TACZ.
 * Listens to the GunShootEvent to track when players shoot.
 */
public class TACZEventHandler {

    private static boolean registered = false;
    /**
     * Once this is set, both listeners return at once. Because registered stays true, the lookups
     * are never retried.
     */
    private static boolean initFailed = false;

    // TACZ class references (loaded via reflection)
    private static Class<?> gunShootEventClass;
    private static Class<?> gunFireEventClass;
    private static Class<?> entityKineticBulletClass;
    private static Class<?> iGunClass;
    private static Method getShooterMethod;
    private static Method getGunItemStackMethod;
    private static Method getLogicalSideMethod;
    private static Method getIGunOrNullMethod;
    private static Method getGunIdMethod;

    public static void register() {
        if (registered) return;
        // This is set before the try block, so a failed lookup is not attempted again on later
        // calls.
        registered = true;

        try {
            // Load TACZ event class
            gunShootEventClass = Class.forName("com.tacz.guns.api.event.common.GunShootEvent");
            gunFireEventClass = Class.forName("com.tacz.guns.api.event.common.GunFireEvent");
            entityKineticBulletClass = Class.forName("com.tacz.guns.entity.EntityKineticBullet");
            iGunClass = Class.forName("com.tacz.guns.api.item.IGun");

            // Get methods for GunShootEvent
            getShooterMethod = gunShootEventClass.getMethod("getShooter");
            getGunItemStackMethod = gunShootEventClass.getMethod("getGunItemStack");
            getLogicalSideMethod = gunShootEventClass.getMethod("getLogicalSide");

            // Get methods for IGun
            getIGunOrNullMethod = iGunClass.getMethod("getIGunOrNull", ItemStack.class);
            getGunIdMethod = iGunClass.getMethod("getGunId", ItemStack.class);

            // The handler is subscribed only after every class and method has been resolved. If
            // any lookup throws, nothing listens.
            MinecraftForge.EVENT_BUS.register(new TACZEventHandler());
            GalraTraMod.LOGGER.info("TACZ event handlers registered - listening for: {}", gunShootEventClass.getName());
        } catch (Throwable e) {
            // Throwable is caught so that a missing class, a missing method or a linkage error
            // from a different TACZ build is logged and not thrown.
            initFailed = true;
            GalraTraMod.LOGGER.warn("Could not register TACZ event handlers: {}", e.getMessage());
        }
    }

    /**
     * The parameter is the base Event type so that no TACZ class is needed to compile. That means
     * this runs for every event on the bus, and the isInstance checks below pick out the two TACZ
     * types.
     */
    @SubscribeEvent
    public void onEvent(Event event) {
        // If initialization failed, skip all processing
        if (initFailed) return;

        try {
            if (gunShootEventClass != null && gunShootEventClass.isInstance(event)) {
                handleGunShoot(event);
            } else if (gunFireEventClass != null && gunFireEventClass.isInstance(event)) {
                handleGunFire(event);
            }
        } catch (Throwable e) {
            // Silently fail - don't spam logs for every event
        }
    }

    private void handleGunShoot(Event event) {
        try {
            // Get the logical side from the event
            Object logicalSide = getLogicalSideMethod.invoke(event);

            // Only the server side is recorded; client-side and side-less events return here.
            if (logicalSide == null) return;

            // LogicalSide is an enum, check if it's SERVER
            Method isServerMethod = logicalSide.getClass().getMethod("isServer");
            boolean isServer = (boolean) isServerMethod.invoke(logicalSide);
            if (!isServer) return;

            // Get the shooter
            Object shooter = getShooterMethod.invoke(event);
            if (!(shooter instanceof ServerPlayer player)) return;

            // Get the gun ItemStack
            Object gunStackObj = getGunItemStackMethod.invoke(event);
            if (!(gunStackObj instanceof ItemStack gunStack)) return;

            // Get the IGun from the ItemStack
            Object iGun = getIGunOrNullMethod.invoke(null, gunStack);
            if (iGun == null) return;

            // Get the gun ID
            Object gunIdObj = getGunIdMethod.invoke(iGun, gunStack);
            // A null gun ID is still recorded, under the name "unknown".
            String gunId = gunIdObj != null ? gunIdObj.toString() : "unknown";

            // Record with player's actual position and rotation
            TACZTracker.recordShot(player, gunId, player.m_20182_(),
                    player.m_146909_(), player.m_146908_());

            GalraTraMod.LOGGER.debug("Recorded TACZ shot: {} by {}", gunId, player.m_7755_().getString());

        } catch (Throwable e) {
            GalraTraMod.LOGGER.debug("TACZ shot capture error: {}", e.getMessage());
        }
    }

    private void handleGunFire(Event event) {
        try {
            // Get the logical side from the event
            Method getShooter = gunFireEventClass.getMethod("getShooter");
            Method getLogicalSide = gunFireEventClass.getMethod("getLogicalSide");

            Object logicalSide = getLogicalSide.invoke(event);
            if (logicalSide == null) return;

            // Only process on server
            Method isServerMethod = logicalSide.getClass().getMethod("isServer");
            boolean isServer = (boolean) isServerMethod.invoke(logicalSide);
            if (!isServer) return;

            // Get the shooter
            Object shooter = getShooter.invoke(event);
            if (!(shooter instanceof ServerPlayer player)) return;

            // Record bullet fired
            TACZTracker.recordBulletFired(player);

        } catch (Throwable e) {
            // Silently fail
        }
    }

    /**
     * Track projectile spawn - captures each TACZ bullet's trajectory
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (initFailed) return;
        if (event.getLevel().m_5776_()) return;

        try {
            Entity entity = event.getEntity();

            // Check if this is a TACZ bullet
            if (entityKineticBulletClass != null && entityKineticBulletClass.isInstance(entity)) {
                // Get the shooter (owner)
                if (entity instanceof Projectile projectile) {
                    // Only bullets that are Projectiles owned by a ServerPlayer are recorded.
                    // Bullets fired by other entities are ignored.
                    Entity owner = projectile.m_19749_();
                    if (owner instanceof ServerPlayer player) {
                        // Record this bullet's trajectory!
                        TACZTracker.recordBulletSpawn(player, entity.m_19879_(),
                                entity.m_20182_(), entity.m_20184_(),
                                entity.m_146908_(), entity.m_146909_());
                    }
                }
            }
        } catch (Throwable e) {
            // Silently fail
        }
    }
}
