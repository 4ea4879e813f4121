// Stand-in for TACZ's com.tacz.guns.api.event.common.GunFireEvent (GalraTra test host).
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** Posted on the Forge bus, on each logical side, for each round a gun fires. */
public class GunFireEvent extends Event {
    private final LivingEntity shooter;
    private final LogicalSide logicalSide;

    public GunFireEvent(LivingEntity shooter, LogicalSide side) {
        this.shooter = shooter;
        this.logicalSide = side;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }
}
