/*
 * Records one step of a player's container interaction: its kind, its timestamp, the slot, the
 * click values, and the slot and cursor stacks before and after, plus an optional per-slot
 * container snapshot. Every static factory passes through the single constructor, which replaces
 * null stacks with ItemStack.f_41583_. Each factory fixes the slot, clickType and button values
 * for its action kind. getDescription turns a record into a French display line. toNbt and fromNbt
 * round-trip it through a CompoundTag, leaving out any stack whose m_41619_ check is true.
 */
package com.galratra.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Represents a single inventory action during a container interaction.
 */
public class InventoryAction {
    private final long timestamp;
    private final ActionType actionType;
    /**
     * Set to -1 by the factories for actions tied to no slot: open, close, dropAll, dropOne and
     * cursorReturned.
     */
    private final int slotIndex;
    /**
     * The factories store 0 here, except the two slot-drop factories, which store 4.
     */
    private final int clickType;
    private final int button; // Mouse button or hotbar key
    /**
     * The meaning depends on the action kind; for every drop kind and for CURSOR_RETURNED it holds
     * the stack that left, and getDescription reads it for those kinds.
     */
    private final ItemStack itemBefore;
    private final ItemStack itemAfter;
    private final ItemStack cursorBefore;
    private final ItemStack cursorAfter;
    /**
     * Not final and null until setContainerSnapshot or fromNbt assigns it; toNbt writes nothing
     * for it while it is null or empty.
     */
    private ItemStack[] containerSnapshot; // Snapshot du conteneur apres l'action

    /**
     * getDescription has a case for each constant, but the factories below build only nine of the
     * fourteen; the rest can only come from the public constructor or from fromNbt.
     */
    public enum ActionType {
        CONTAINER_OPEN,     // Ouverture du conteneur
        CONTAINER_CLOSE,    // Fermeture du conteneur
        SLOT_CLICK,         // Clic sur un slot
        PICKUP,             // Ramasser un item
        DROP,               // Jeter un item (touche Q)
        DROP_STACK,         // Jeter le stack (ctrl+Q)
        DROP_ALL,           // Jeter tout du curseur (clic gauche hors inventaire)
        DROP_ONE,           // Jeter 1 item du curseur (clic droit hors inventaire)
        SPLIT,              // Split (clic droit pour prendre moitie)
        SWAP,               // Echanger deux items
        QUICK_MOVE,         // Shift-click
        HOTBAR_SWAP,        // Touche de hotbar (1-9)
        CURSOR_RETURNED,    // Item retourne du curseur vers l'inventaire (echange)
        ITEM_VANISHED       // Item disparu sans trace!
    }

    public InventoryAction(long timestamp, ActionType actionType, int slotIndex, int clickType, int button,
                           ItemStack itemBefore, ItemStack itemAfter, ItemStack cursorBefore, ItemStack cursorAfter) {
        this.timestamp = timestamp;
        this.actionType = actionType;
        this.slotIndex = slotIndex;
        this.clickType = clickType;
        this.button = button;
        // A null argument becomes f_41583_, so later code calls m_41619_ and m_41786_ on these
        // four fields without null checks; a non-null argument is stored after passing through
        // m_41777_.
        this.itemBefore = itemBefore != null ? itemBefore.m_41777_() : ItemStack.f_41583_;
        this.itemAfter = itemAfter != null ? itemAfter.m_41777_() : ItemStack.f_41583_;
        this.cursorBefore = cursorBefore != null ? cursorBefore.m_41777_() : ItemStack.f_41583_;
        this.cursorAfter = cursorAfter != null ? cursorAfter.m_41777_() : ItemStack.f_41583_;
    }

    // Factory methods for common actions
    public static InventoryAction containerOpen(long timestamp) {
        // Uses slot -1 and four f_41583_ stacks; InventorySession adds one of these when a session
        // starts.
        return new InventoryAction(timestamp, ActionType.CONTAINER_OPEN, -1, 0, 0,
                ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }

    public static InventoryAction containerClose(long timestamp) {
        return new InventoryAction(timestamp, ActionType.CONTAINER_CLOSE, -1, 0, 0,
                ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }

    public static InventoryAction slotClick(long timestamp, int slotIndex, int clickType, int button,
                                            ItemStack slotBefore, ItemStack slotAfter,
                                            ItemStack cursorBefore, ItemStack cursorAfter) {
        return new InventoryAction(timestamp, ActionType.SLOT_CLICK, slotIndex, clickType, button,
                slotBefore, slotAfter, cursorBefore, cursorAfter);
    }

    public static InventoryAction split(long timestamp, int slotIndex, ItemStack slotBefore, ItemStack slotAfter,
                                        ItemStack cursorBefore, ItemStack cursorAfter) {
        // Button 1 is the value that getDescription's SLOT_CLICK wording reads as a right click.
        return new InventoryAction(timestamp, ActionType.SPLIT, slotIndex, 0, 1,
                slotBefore, slotAfter, cursorBefore, cursorAfter);
    }

    /**
     * Clic gauche hors inventaire = jeter tout le curseur
     */
    public static InventoryAction dropAll(long timestamp, ItemStack droppedItem) {
        // droppedItem must not be null, because m_41777_ is called on it directly. The same stack
        // fills itemBefore and cursorBefore and cursorAfter is empty, so getDescription reports
        // the full count.
        return new InventoryAction(timestamp, ActionType.DROP_ALL, -1, 0, 0,
                droppedItem.m_41777_(), ItemStack.f_41583_, droppedItem.m_41777_(), ItemStack.f_41583_);
    }

    /**
     * Clic droit hors inventaire = jeter 1 item du curseur
     */
    public static InventoryAction dropOne(long timestamp, ItemStack cursorBefore, ItemStack cursorAfter) {
        // Both cursor arguments must be non-null, since m_41777_ is called on each of them.
        ItemStack dropped = cursorBefore.m_41777_();
        // The value 1 given to m_41764_ matches the " x1" that getDescription prints for DROP_ONE;
        // cursorBefore and cursorAfter are stored separately.
        dropped.m_41764_(1);
        return new InventoryAction(timestamp, ActionType.DROP_ONE, -1, 0, 1,
                dropped, ItemStack.f_41583_, cursorBefore.m_41777_(), cursorAfter.m_41777_());
    }

    /**
     * Touche Q sur un slot = jeter 1 item du slot
     */
    public static InventoryAction dropFromSlot(long timestamp, int slotIndex, ItemStack slotBefore, ItemStack slotAfter) {
        ItemStack dropped = slotBefore.m_41777_();
        dropped.m_41764_(1);
        // clickType 4 with button 0 separates a single drop from DROP_STACK, which uses button 1;
        // slotAfter is recorded as given and both cursor stacks are empty.
        return new InventoryAction(timestamp, ActionType.DROP, slotIndex, 4, 0,
                dropped, slotAfter, ItemStack.f_41583_, ItemStack.f_41583_);
    }

    /**
     * Ctrl+Q sur un slot = jeter tout le stack du slot
     */
    public static InventoryAction dropStackFromSlot(long timestamp, int slotIndex, ItemStack droppedStack) {
        // The whole stack goes into itemBefore and itemAfter is empty, so getDescription shows its
        // full count.
        return new InventoryAction(timestamp, ActionType.DROP_STACK, slotIndex, 4, 1,
                droppedStack.m_41777_(), ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }

    /**
     * Items du curseur retournes vers l'inventaire
     */
    public static InventoryAction cursorReturned(long timestamp, ItemStack cursorItems) {
        // The returned items fill both itemBefore and cursorBefore, and the slot is -1 because no
        // single target slot is recorded.
        return new InventoryAction(timestamp, ActionType.CURSOR_RETURNED, -1, 0, 0,
                cursorItems.m_41777_(), ItemStack.f_41583_, cursorItems.m_41777_(), ItemStack.f_41583_);
    }

    // Getters

    public long getTimestamp() {
        return timestamp;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getClickType() {
        return clickType;
    }

    public int getButton() {
        return button;
    }

    public ItemStack getItemBefore() {
        return itemBefore;
    }

    public ItemStack getItemAfter() {
        return itemAfter;
    }

    public ItemStack getCursorBefore() {
        return cursorBefore;
    }

    public ItemStack getCursorAfter() {
        return cursorAfter;
    }

    /**
     * Returns the stored array itself, not a new array, and may return null.
     */
    public ItemStack[] getContainerSnapshot() {
        return containerSnapshot;
    }

    /**
     * A null argument leaves any earlier snapshot in place. Otherwise the array is rebuilt at the
     * same length, and null entries become f_41583_.
     */
    public void setContainerSnapshot(ItemStack[] snapshot) {
        if (snapshot != null) {
            this.containerSnapshot = new ItemStack[snapshot.length];
            for (int i = 0; i < snapshot.length; i++) {
                this.containerSnapshot[i] = snapshot[i] != null ? snapshot[i].m_41777_() : ItemStack.f_41583_;
            }
        }
    }

    /**
     * Gets a human-readable description of this action.
     */
    public String getDescription() {
        switch (actionType) {
            case CONTAINER_OPEN:
                return "Ouverture conteneur";
            case CONTAINER_CLOSE:
                return "Fermeture conteneur";
            case SLOT_CLICK:
                String clickDesc = button == 0 ? "Clic gauche" : button == 1 ? "Clic droit" : "Clic " + button;
                // The wording depends on which side is empty. For example, button 1 with an empty
                // itemBefore and a non-empty itemAfter gives "Clic droit - Depose: " plus the name
                // of itemAfter. When both are non-empty, the text names itemBefore; when both are
                // empty, it falls back to the slot number.
                if (!itemBefore.m_41619_() && itemAfter.m_41619_()) {
                    return clickDesc + " - Pris: " + itemBefore.m_41786_().getString();
                } else if (itemBefore.m_41619_() && !itemAfter.m_41619_()) {
                    return clickDesc + " - Depose: " + itemAfter.m_41786_().getString();
                } else if (!itemBefore.m_41619_() && !itemAfter.m_41619_()) {
                    return clickDesc + " - Echange: " + itemBefore.m_41786_().getString();
                }
                return clickDesc + " slot " + slotIndex;
            case QUICK_MOVE:
                return "Shift-click: " + (itemBefore.m_41619_() ? "vide" : itemBefore.m_41786_().getString());
            case HOTBAR_SWAP:
                // button is shown plus one, so a stored 0 is displayed as "Touche 1".
                return "Touche " + (button + 1) + " - swap slot " + slotIndex;
            case PICKUP:
                return "Ramassage: " + (itemAfter.m_41619_() ? "item" : itemAfter.m_41786_().getString());
            case DROP:
                return "Drop (Q): " + (itemBefore.m_41619_() ? "item" : itemBefore.m_41786_().getString() + " x1");
            case DROP_STACK:
                return "Drop stack (Ctrl+Q): " + (itemBefore.m_41619_() ? "item" : itemBefore.m_41786_().getString() + " x" + itemBefore.m_41613_());
            case DROP_ALL:
                return "Drop curseur (clic gauche): " + (itemBefore.m_41619_() ? "item" : itemBefore.m_41786_().getString() + " x" + itemBefore.m_41613_());
            case DROP_ONE:
                return "Drop curseur (clic droit): " + (itemBefore.m_41619_() ? "item" : itemBefore.m_41786_().getString() + " x1");
            case SPLIT:
                // SPLIT reads cursorAfter rather than itemBefore because the taken half ends up on
                // the cursor.
                return "Split (clic droit): " + (cursorAfter.m_41619_() ? "item" : cursorAfter.m_41786_().getString() + " x" + cursorAfter.m_41613_());
            case SWAP:
                return "Echange slots";
            case CURSOR_RETURNED:
                return "Curseur -> Inventaire: " + (itemBefore.m_41619_() ? "item" : itemBefore.m_41786_().getString() + " x" + itemBefore.m_41613_());
            case ITEM_VANISHED:
                return "[!] DISPARU: " + (itemBefore.m_41619_() ? "item" : itemBefore.m_41786_().getString() + " x" + itemBefore.m_41613_());
            default:
                // Each current constant has its own case, so this line is reached only for a
                // constant that has none.
                return actionType.name();
        }
    }

    /**
     * Serializes this action to NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("timestamp", timestamp);
        // The constant is stored by name; fromNbt resolves it with valueOf, which throws
        // IllegalArgumentException for a name that is not a current constant.
        tag.m_128359_("actionType", actionType.name());
        tag.m_128405_("slotIndex", slotIndex);
        tag.m_128405_("clickType", clickType);
        tag.m_128405_("button", button);

        // Empty stacks are not written, and fromNbt turns each missing key back into f_41583_.
        if (!itemBefore.m_41619_()) {
            tag.m_128365_("itemBefore", itemBefore.m_41739_(new CompoundTag()));
        }
        if (!itemAfter.m_41619_()) {
            tag.m_128365_("itemAfter", itemAfter.m_41739_(new CompoundTag()));
        }
        if (!cursorBefore.m_41619_()) {
            tag.m_128365_("cursorBefore", cursorBefore.m_41739_(new CompoundTag()));
        }
        if (!cursorAfter.m_41619_()) {
            tag.m_128365_("cursorAfter", cursorAfter.m_41739_(new CompoundTag()));
        }

        // A zero-length array is not written either, so after a round trip containerSnapshot is
        // null rather than empty.
        if (containerSnapshot != null && containerSnapshot.length > 0) {
            ListTag snapshotList = new ListTag();
            for (ItemStack stack : containerSnapshot) {
                if (stack != null && !stack.m_41619_()) {
                    snapshotList.add(stack.m_41739_(new CompoundTag()));
                } else {
                    // Writing a placeholder keeps list positions equal to slot indexes; fromNbt
                    // maps a tag whose m_128456_ check is true back to f_41583_.
                    snapshotList.add(new CompoundTag()); // Empty tag pour slot vide
                }
            }
            tag.m_128365_("containerSnapshot", snapshotList);
        }

        return tag;
    }

    /**
     * Deserializes an action from NBT.
     */
    public static InventoryAction fromNbt(CompoundTag tag) {
        long timestamp = tag.m_128454_("timestamp");
        ActionType actionType = ActionType.valueOf(tag.m_128461_("actionType"));
        int slotIndex = tag.m_128451_("slotIndex");
        int clickType = tag.m_128451_("clickType");
        int button = tag.m_128451_("button");

        // The constructor later passes each restored stack through m_41777_ again.
        ItemStack itemBefore = tag.m_128441_("itemBefore") ? ItemStack.m_41712_(tag.m_128469_("itemBefore")) : ItemStack.f_41583_;
        ItemStack itemAfter = tag.m_128441_("itemAfter") ? ItemStack.m_41712_(tag.m_128469_("itemAfter")) : ItemStack.f_41583_;
        ItemStack cursorBefore = tag.m_128441_("cursorBefore") ? ItemStack.m_41712_(tag.m_128469_("cursorBefore")) : ItemStack.f_41583_;
        ItemStack cursorAfter = tag.m_128441_("cursorAfter") ? ItemStack.m_41712_(tag.m_128469_("cursorAfter")) : ItemStack.f_41583_;

        InventoryAction action = new InventoryAction(timestamp, actionType, slotIndex, clickType, button,
                itemBefore, itemAfter, cursorBefore, cursorAfter);

        if (tag.m_128441_("containerSnapshot")) {
            ListTag snapshotList = tag.m_128437_("containerSnapshot", 10); // 10 = CompoundTag
            ItemStack[] snapshot = new ItemStack[snapshotList.size()];
            for (int i = 0; i < snapshotList.size(); i++) {
                CompoundTag itemTag = snapshotList.m_128728_(i);
                snapshot[i] = itemTag.m_128456_() ? ItemStack.f_41583_ : ItemStack.m_41712_(itemTag);
            }
            // The field is set directly instead of through setContainerSnapshot, because the
            // entries were just built from the tags and none is null.
            action.containerSnapshot = snapshot;
        }

        return action;
    }
}
