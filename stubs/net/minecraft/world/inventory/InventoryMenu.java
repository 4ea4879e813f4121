// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu (GalraTra test host).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Slots: 0 craft result, 1-4 craft grid, 5-8 armor (head to feet), 9-35 main, 36-44 hotbar, 45 offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, Player owner) {
        super(0);
        // These are plain slots on simple containers, so unlike Minecraft's menu the grid crafts
        // no result and the armor slots accept any item.
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28));
        SimpleContainer craft = new SimpleContainer(4);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                addSlot(new Slot(craft, j + i * 2, 98 + j * 18, 18 + i * 18));
            }
        }
        for (int k = 0; k < 4; k++) {
            addSlot(new Slot(inventory, 39 - k, 8, 8 + k * 18));
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                addSlot(new Slot(inventory, j + (i + 1) * 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
