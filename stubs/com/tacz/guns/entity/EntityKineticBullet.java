// Stand-in for TACZ's com.tacz.guns.entity.EntityKineticBullet (GalraTra test host).
package com.tacz.guns.entity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A gun's bullet: a projectile owned by its shooter. */
public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE =
            new EntityType<>(null, EntityDimensions.scalable(0.0625F, 0.0625F), "Bullet");

    /** A bullet leaving the shooter's eyes along its look, at the speed in blocks per tick. */
    public EntityKineticBullet(Level level, LivingEntity shooter, float speed) {
        super(TYPE, level);
        float yaw = shooter.m_146908_();
        float pitch = shooter.m_146909_();
        moveTo(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20206_() * 0.85F, shooter.m_20189_(), yaw, pitch);
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        setDeltaMovement(new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p)).m_82490_(speed));
        setOwner(shooter);
    }
}
