/*
 * Opens a chest menu for one joined player and changes chest slots, menu slots, the cursor, drops
 * and pickups with tick(1) calls between them. It then checks the action list that the player's
 * inventory tracker keeps for the single resulting session. Expected action kinds are compared as
 * an ordered list of type names. Two descriptions are also pinned: a stack that vanished and a
 * hotbar swap. A further test shows that getSessionsSince returns a session opened before the
 * cutoff when that session has an action after it.
 */
package com.galratra.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galratra.HostTest;
import com.galratra.tracking.TrackingManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** B7: InventoryEvents feed the player's InventoryTracker as the game opens, ticks and closes menus. */
class InventoryTrackingTest extends HostTest {

    /**
     * Reduces a session to its action type names in record order, so a whole sequence is compared
     * in one assertEquals.
     */
    private static List<String> kinds(InventorySession session) {
        return session.getActions().stream().map(a -> a.getActionType().name()).toList();
    }

    /**
     * Fails unless the player's tracker holds exactly one session, as each test here opens one
     * menu, and returns that session.
     */
    private static InventorySession onlySession(ServerPlayer player) {
        List<InventorySession> sessions = TrackingManager.getInventoryTracker(player.m_20148_()).getSessions();
        assertEquals(1, sessions.size());
        return sessions.get(0);
    }

    @Test
    void b7_chestSessionRecordsAStackThatVanishes() {
        ServerPlayer alice = join("Alice");
        // 27 slots match the three-row menu, so chest slots are menu slots 0 to 26 and the
        // player's inventory follows from 27.
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 5));
        alice.openMenu(ChestMenu.threeRows(1, alice.m_150109_(), chest));
        // A tick with the diamonds in place comes before their removal, so the tracker has seen
        // them there.
        tick(1);
        chest.setItem(0, ItemStack.f_41583_); // gone: not on the cursor, not dropped
        tick(1);
        alice.closeContainer();

        InventorySession session = onlySession(alice);
        assertEquals(List.of("CONTAINER_OPEN", "SLOT_CLICK", "ITEM_VANISHED", "CONTAINER_CLOSE"), kinds(session));
        // Index 2 is ITEM_VANISHED; its text carries the item name and the count of 5 from before
        // the stack disappeared.
        assertEquals("[!] DISPARU: Diamond x5", session.getActions().get(2).getDescription());
    }

    @Test
    void sessionsSinceKeepTheOpenSessionWithActionsSinceThen() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        SimpleContainer chest = new SimpleContainer(27);
        alice.openMenu(ChestMenu.threeRows(1, alice.m_150109_(), chest));
        tick(1);
        // Sleeping 5 ms makes the session's opening strictly earlier than since, so it can be
        // returned only because of the later diamond action.
        Thread.sleep(5);
        long since = System.currentTimeMillis();
        chest.setItem(0, new ItemStack(Items.DIAMOND, 5)); // acted on after "since", opened before it
        tick(1);

        InventorySession open = onlySession(alice);
        assertEquals(List.of(open), TrackingManager.getInventoryTracker(alice.m_20148_()).getSessionsSince(since));
    }

    @Test
    void trackerTellsSplitQuickMoveHotbarSwapDropAndPickupApart() {
        ServerPlayer alice = join("Alice");
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 10));
        chest.setItem(2, new ItemStack(Items.IRON_INGOT, 4));
        alice.m_150109_().setItem(9, new ItemStack(Items.GOLD_INGOT, 3)); // first main row: menu slot 27
        ChestMenu menu = ChestMenu.threeRows(1, alice.m_150109_(), chest);
        alice.openMenu(menu);
        tick(1);

        chest.setItem(0, new ItemStack(Items.DIAMOND, 5)); // right click: half on the cursor
        menu.setCarried(new ItemStack(Items.DIAMOND, 5));
        tick(1);
        // Menu slot 28 is the main-inventory slot next to the gold in 27; the cursor is then
        // emptied, as a real put-down leaves it.
        menu.m_38853_(28).set(menu.m_142621_()); // put down in the main inventory
        menu.setCarried(ItemStack.f_41583_);
        tick(1);
        menu.m_38853_(27).set(ItemStack.f_41583_); // shift-click the gold into the chest
        chest.setItem(1, new ItemStack(Items.GOLD_INGOT, 3));
        tick(1);
        chest.setItem(2, ItemStack.f_41583_); // key 1 on the iron: hotbar slot 1 is menu slot 54
        menu.m_38853_(54).set(new ItemStack(Items.IRON_INGOT, 4));
        tick(1);
        chest.getItem(1).shrink(1); // Q on the gold
        // The gold in chest slot 1 drops from 3 to 2 while one ingot is dropped by Alice, and the
        // list expects a DROP here.
        alice.m_36176_(new ItemStack(Items.GOLD_INGOT), true);
        tick(1);
        ItemEntity bread = new ItemEntity(alice.m_9236_(), alice.m_20185_(), alice.m_20186_(), alice.m_20189_(),
                new ItemStack(Items.BREAD, 2));
        alice.m_9236_().addFreshEntity(bread);
        // Touching the bread hands it to Alice directly, which the list expects as PICKUP.
        bread.playerTouch(alice);
        tick(1);
        alice.closeContainer();

        InventorySession session = onlySession(alice);
        assertEquals(List.of("CONTAINER_OPEN", "SPLIT", "SLOT_CLICK", "QUICK_MOVE", "SLOT_CLICK", "HOTBAR_SWAP",
                "DROP", "SLOT_CLICK", "PICKUP", "SLOT_CLICK", "CONTAINER_CLOSE"), kinds(session));
        // Index 5 is HOTBAR_SWAP: key 1 is the first hotbar slot, menu slot 54 after 27 chest and
        // 27 main slots, and slot 2 is the chest slot the iron left.
        assertEquals("Touche 1 - swap slot 2", session.getActions().get(5).getDescription());
    }
}
