// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (GalraTra test host).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, "Player");
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, "Zombie");
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6F, 1.99F, "Skeleton");
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, "Item");
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F, "Arrow");

    @Nullable
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String description;

    public EntityType(@Nullable EntityFactory<T> factory, EntityDimensions dimensions, String description) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.description = description;
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory,
                                                             float width, float height, String description) {
        EntityType<T> type = new EntityType<>(factory, EntityDimensions.scalable(width, height), description);
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return type;
    }

    /** create: a new entity of this type in the level, or null when the type cannot be created this way (players). */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    /**
     * Gives a literal English name, unlike the real method, which gives a translatable component
     * keyed on the type's description id.
     */
    public Component getDescription() {
        return Component.m_237113_(description);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
