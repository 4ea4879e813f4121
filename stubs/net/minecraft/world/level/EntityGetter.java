// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.EntityGetter (GalraTra test host).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /** getEntitiesOfClass: entities of the class whose bounding box intersects the area and that pass the filter. */
    <T extends Entity> List<T> m_6443_(Class<T> entityClass, AABB area, Predicate<? super T> filter);
}
