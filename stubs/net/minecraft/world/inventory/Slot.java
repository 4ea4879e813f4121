// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.Slot (GalraTra test host).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    /** container. */
    public final Container f_40218_;
    /** Index of this slot in its menu. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() {
        return f_40218_.getItem(slot);
    }

    public void set(ItemStack stack) {
        f_40218_.setItem(slot, stack);
    }
}
