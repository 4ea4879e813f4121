// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (GalraTra test host).
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

/** A few vanilla items, registered in ForgeRegistries.ITEMS under "minecraft:<name>". */
public class Items {
    public static final Item AIR = register("air", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item BREAD = register("bread", 64);

    private Items() {}

    private static Item register(String name, int maxStackSize) {
        return ForgeRegistries.ITEMS.register(name, new Item(maxStackSize));
    }
}
