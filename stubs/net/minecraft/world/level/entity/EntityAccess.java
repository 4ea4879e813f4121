// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.entity.EntityAccess (GalraTra test host).
package net.minecraft.world.level.entity;

import java.util.UUID;
import net.minecraft.world.phys.AABB;

public interface EntityAccess {
    int m_19879_();

    UUID m_20148_();

    AABB m_20191_();
}
