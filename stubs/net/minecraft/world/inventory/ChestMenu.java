// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu (GalraTra test host).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** Slots: the chest's rows, then the 27 main-inventory slots, then the 9 hotbar slots. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(int containerId, Inventory playerInventory, Container container, int rows) {
        super(containerId);
        if (container.getContainerSize() < rows * 9) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize()
                    + " is smaller than expected " + rows * 9);
        }
        // Unlike Minecraft's chest menu, this stub never calls the container's startOpen for the
        // player who opens it.
        this.container = container;
        for (int j = 0; j < rows; j++) {
            for (int k = 0; k < 9; k++) {
                addSlot(new Slot(container, k + j * 9, 8 + k * 18, 18 + j * 18));
            }
        }
        int offset = (rows - 4) * 18;
        for (int l = 0; l < 3; l++) {
            for (int k = 0; k < 9; k++) {
                addSlot(new Slot(playerInventory, k + l * 9 + 9, 8 + k * 18, 103 + l * 18 + offset));
            }
        }
        for (int k = 0; k < 9; k++) {
            addSlot(new Slot(playerInventory, k, 8 + k * 18, 161 + offset));
        }
    }

    public static ChestMenu threeRows(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(containerId, playerInventory, container, 3);
    }

    public Container getContainer() {
        return container;
    }
}
