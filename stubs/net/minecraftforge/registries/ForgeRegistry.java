// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistry (GalraTra test host).
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** A two-way map of keys and values, optionally defaulted (like the host's item registry, defaulted to air). */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    @Nullable
    private final ResourceLocation defaultKey;

    ForgeRegistry(@Nullable ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    @Override
    @Nullable
    public synchronized ResourceLocation getKey(V value) {
        ResourceLocation key = keys.get(value);
        return key != null ? key : defaultKey;
    }

    @Override
    @Nullable
    public synchronized V getValue(ResourceLocation key) {
        V value = values.get(key);
        return value != null || defaultKey == null ? value : values.get(defaultKey);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    @Override
    public V register(String path, V value) {
        // A bare path falls under the minecraft namespace here, unlike Forge, whose
        // register(String) adds the namespace of the active mod.
        return register(new ResourceLocation(path), value);
    }

    @Override
    public synchronized V register(ResourceLocation key, V value) {
        // Entries are accepted at any time here, unlike Forge, which rejects registration once the
        // registry is frozen.
        if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        if (keys.containsKey(value)) throw new IllegalStateException("Value already registered as " + keys.get(value) + ": " + key);
        values.put(key, value);
        keys.put(value, key);
        return value;
    }
}
