// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (GalraTra test host).
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

/** A few vanilla items, registered in ForgeRegistries.ITEMS under "minecraft:<name>". */
public class Items {
    public static final Item AIR = register("air", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item BOW = register("bow", 1);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 1);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", 1);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", 1);
    public static final Item SHIELD = register("shield", 1);

    private Items() {}

    private static Item register(String name, int maxStackSize) {
        return ForgeRegistries.ITEMS.register(name, new Item(maxStackSize));
    }
}
