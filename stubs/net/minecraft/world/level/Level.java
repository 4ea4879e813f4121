// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (GalraTra test host).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    private static final ResourceLocation DIMENSION = new ResourceLocation("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, new ResourceLocation("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return clientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> entityClass, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entityClass.isInstance(entity) && !entity.isRemoved() && entity.m_20191_().intersects(area)) {
                T t = entityClass.cast(entity);
                if (filter.test(t)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    /** Snapshot of the entities in this level, in the order they were added. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Posts EntityJoinLevelEvent; a cancelled event leaves the entity out. */
    public boolean addFreshEntity(Entity entity) {
        // Unlike the vanilla server level, this stub does not reject an entity whose UUID is
        // already present, and an entity with an existing id replaces the earlier one.
        if (entity.isRemoved() || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_(), entity);
    }

    /** Ticks every entity except players (the server ticks those between the player tick events). */
    public void tickEntities() {
        // Vanilla leaves a riding entity to be ticked by its vehicle, but this stub ticks
        // passengers directly as well.
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !(entity instanceof Player)) {
                entity.setOldPosAndRot();
                entity.tick();
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
