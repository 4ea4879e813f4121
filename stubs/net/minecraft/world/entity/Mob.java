// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob (GalraTra test host).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean m_5912_() {
        return false;
    }
}
