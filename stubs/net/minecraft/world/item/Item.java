// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (GalraTra test host).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** An item type; its id comes from ForgeRegistries.ITEMS. Compared by identity. */
public class Item {
    private final int maxStackSize;

    public Item() {
        this(64);
    }

    Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /** The English name the host's en_us gives vanilla items: the path in title case ("diamond_sword" → "Diamond Sword"). */
    Component getName(ItemStack stack) {
        StringBuilder sb = new StringBuilder();
        for (String word : ForgeRegistries.ITEMS.getKey(this).getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(sb.toString());
    }

    /** The registry path, e.g. "diamond". */
    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key.getPath();
    }
}
