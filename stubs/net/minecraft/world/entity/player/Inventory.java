// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (GalraTra test host).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armor (feet to head), 40 offhand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.f_41583_);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.f_41583_;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + 4 + 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        } else if (slot >= INVENTORY_SIZE && slot < SLOT_OFFHAND) {
            return armor.get(slot - INVENTORY_SIZE);
        } else if (slot == SLOT_OFFHAND) {
            return offhand.get(0);
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < SLOT_OFFHAND) {
            armor.set(slot - INVENTORY_SIZE, stack);
        } else if (slot == SLOT_OFFHAND) {
            offhand.set(0, stack);
        }
    }

    /**
     * add: merges the stack into matching stacks (selected slot, offhand, then 0-35), then into free slots 0-35.
     * The given stack shrinks by what was taken and keeps what did not fit; false while some remains.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        mergeInto(selected, stack);
        mergeInto(SLOT_OFFHAND, stack);
        for (int i = 0; i < INVENTORY_SIZE && !stack.m_41619_(); i++) {
            mergeInto(i, stack);
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack.split(Math.min(stack.getMaxStackSize(), stack.m_41613_())));
            }
        }
        // Returns true only when all of the stack fit, unlike Minecraft's add, which returns true
        // once any of it was taken, and in creative mode also when none fit.
        return stack.m_41619_();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack current = getItem(slot);
        if (stack.m_41619_() || current.m_41619_() || !ItemStack.m_150942_(current, stack)) {
            return;
        }
        int space = Math.min(current.getMaxStackSize(), 64) - current.m_41613_();
        int moved = Math.min(space, stack.m_41613_());
        if (moved > 0) {
            current.grow(moved);
            stack.shrink(moved);
        }
    }
}
