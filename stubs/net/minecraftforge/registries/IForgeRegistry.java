// Stand-in for Forge 47's net.minecraftforge.registries.IForgeRegistry (GalraTra test host).
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The key of a value; a defaulted registry answers its default key for an unregistered value. */
    @Nullable
    ResourceLocation getKey(V value);

    /** The value of a key; a defaulted registry answers its default value for an unknown key. */
    @Nullable
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    /** Registers under "minecraft:<path>" (or the namespace the path carries). */
    V register(String path, V value);

    V register(ResourceLocation key, V value);
}
