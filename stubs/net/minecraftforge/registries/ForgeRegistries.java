// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries (GalraTra test host).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    /** Defaulted to minecraft:air, as the host's item registry. */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("air"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(null);

    static {
        // The vanilla entries register themselves when their holder classes load; load them now.
        load("net.minecraft.world.item.Items");
        load("net.minecraft.world.entity.EntityType");
    }

    private ForgeRegistries() {}

    private static void load(String className) {
        try {
            Class.forName(className, true, ForgeRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
