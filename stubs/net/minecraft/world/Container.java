// Stand-in for Minecraft 1.20.1's net.minecraft.world.Container (GalraTra test host).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
