/*
 * Runs bug reporting end to end through the client screens. Helpers create the evidence: five
 * diamonds vanishing from an open chest, and deaths from a zombie, a player or no entity. fileBug
 * then submits a reason through BugReportScreen, and savedReport reads the written report back
 * from world/galratra/bug_reports. Staff act through /bugs and its screens, found by widget label
 * (click) or by drawn text (clickText). Because mc.joinServer switches the client's player, each
 * type or click acts as whichever player joined the client last.
 */
package com.galratra.bug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.bug.gui.BugDetailScreen;
import com.galratra.bug.gui.BugReportScreen;
import com.galratra.bug.gui.BugResolutionScreen;
import com.galratra.bug.gui.BugTicketScreen;
import com.galratra.inventory.gui.InventoryReplayScreen;
import com.galratra.network.GiveItemPacket;
import com.galratra.network.ModPackets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** B1-B6: /bug, /bugs and their screens, the inventory replay and "Redonner", run as players and staff do. */
class BugReportJobsTest extends HostTest {

    /** Five diamonds vanish from a chest the player has open. */
    private void loseDiamonds(ServerPlayer player) {
        // A 27-slot container is the three-row size ChestMenu.threeRows expects.
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 5));
        player.openMenu(ChestMenu.threeRows(1, player.m_150109_(), chest));
        // One tick passes with five diamonds in slot 0 and one with the slot empty, so the loss
        // happens between two ticks while the menu is still open.
        tick(1);
        chest.setItem(0, ItemStack.f_41583_);
        tick(1);
        player.closeContainer();
    }

    /** The player dies from a hit by the entity (or by nothing), the death replay is saved, the player respawns. */
    private void dieFrom(ServerPlayer player, Entity killer) {
        // A null killer gives a "fall" source with no entity. Any killer, a player included, gives
        // "mob". 100 damage is well above a player's 20 health, so the hit always kills.
        player.hurt(new DamageSource(killer == null ? "fall" : "mob", killer, killer), 100f);
        // Waits a fixed 110 ticks (5.5 seconds at 20 ticks per second) before respawning.
        tick(110);
        server.m_6846_().respawn(player);
    }

    private Zombie zombieNear(ServerPlayer player) {
        Zombie zombie = new Zombie(player.m_9236_());
        // The zombie is placed 1 unit from the player along the first coordinate, at the same
        // height.
        zombie.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        player.m_9236_().addFreshEntity(zombie);
        return zombie;
    }

    /** On the reporter's own client: /bug, the reason, "Envoyer". */
    private void fileBug(ServerPlayer reporter, String reason) {
        // The reporter becomes the client's player, so fileBug also works for players who joined
        // with plain join.
        mc.joinServer(server, reporter);
        type("bug");
        screen(BugReportScreen.class);
        // The reason is picked by the label the screen shows. In b1, "Disparition stuff" is saved
        // as ITEM_DISAPPEAR.
        click(reason);
        click("Envoyer");
    }

    private CompoundTag savedReport(UUID reporter, String reason) throws Exception {
        // Scans every report file and returns the first one whose reporter and saved reason name
        // both match. If none matches it throws AssertionError instead of returning null, so a
        // missing report fails the test.
        try (Stream<Path> files = Files.list(world("galratra/bug_reports"))) {
            for (Path file : files.toList()) {
                CompoundTag tag = NbtIo.m_128937_(file.toFile());
                if (tag.m_128342_("reporterUuid").equals(reporter) && tag.m_128461_("reason").equals(reason)) {
                    return tag;
                }
            }
        }
        throw new AssertionError("no " + reason + " bug report file");
    }

    /** Clicks on a text drawn on the open screen (buttons the screen draws itself, like "Redonner"). */
    private void clickText(String text) {
        // render keeps the first position each text is drawn at. Clicking 1 pixel inside that
        // point reaches buttons the screen paints itself, which are not widgets.
        int[] at = render().get(text);
        assertNotNull(at, "no " + text + " drawn on " + mc.f_91080_);
        mc.f_91080_.m_6375_(at[0] + 1, at[1] + 1, 0);
    }

    private int count(ServerPlayer player, Item item) {
        // Adds up the sizes of all matching stacks in the items list, so five diamonds split
        // across two slots still count as 5.
        return player.m_150109_().items.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void b1_bugScreenSendsTheReportWithItsInventorySessions() throws Exception {
        ServerPlayer alice = joinClient("Alice", 0);
        ServerPlayer admin = join("Admin", 2);
        loseDiamonds(alice);

        fileBug(alice, "Disparition stuff");

        // A null screen shows the report screen closed after "Envoyer".
        assertNull(mc.f_91080_);
        assertEquals("Bug report envoye: Disparition stuff (1 preuves attachees)", lastMessage(alice));
        assertEquals("[Bug] Alice a signale: Disparition stuff", lastMessage(admin));
        CompoundTag saved = savedReport(alice.m_20148_(), "ITEM_DISAPPEAR");
        assertEquals("PENDING", saved.m_128461_("status"));
        // 10 is the NBT type id for compound tags, so this reads the list of attached session
        // compounds.
        assertEquals(1, saved.m_128437_("inventorySessions", 10).size());
    }

    @Test
    void b2_bugsListsPendingReportsAndActualiserAsksAgain() {
        ServerPlayer alice = join("Alice");
        ServerPlayer admin = join("Admin", 2);
        fileBug(alice, "Tue par monstres");

        mc.joinServer(server, admin);
        type("bugs");
        BugTicketScreen list = screen(BugTicketScreen.class);
        assertTrue(render().containsKey("Bug Reports (1 en attente)"));

        // This report is submitted on the server side only, so the open list cannot show it until
        // "Actualiser" asks again.
        BugReportManager.submitReport(join("Bob"), BugReportReason.ITEM_DISAPPEAR, null); // Bob sends his from his own client
        click("Actualiser");
        // The refresh updates the same screen instance rather than opening a new one.
        assertSame(list, mc.f_91080_);
        Map<String, int[]> drawn = render();
        assertTrue(drawn.containsKey("Bug Reports (2 en attente)"));
        assertTrue(drawn.containsKey("Bob") && drawn.containsKey("Alice"));
    }

    @Test
    void b3_killedByMobDetailShowsTheDeathReplays() {
        ServerPlayer alice = join("Alice");
        ServerPlayer admin = join("Admin", 2);
        // A zombie kill is the case that attaches one PvE replay, as the next assertion expects.
        dieFrom(alice, zombieNear(alice));
        fileBug(alice, "Tue par monstres");
        assertEquals("Bug report envoye: Tue par monstres (1 preuves attachees)", lastMessage(alice));

        mc.joinServer(server, admin);
        type("bugs");
        // "Voir" hits the first such button, which here belongs to the only pending report.
        click("Voir");
        screen(BugDetailScreen.class);
        Map<String, int[]> drawn = render();
        assertTrue(drawn.containsKey("Replays PvE (1):") && drawn.containsKey("Tue par: Zombie"), drawn.keySet().toString());

        click("< Retour");
        screen(BugTicketScreen.class);
        click("Voir");
        // Replay start is checked through the admin's chat, since it runs on the server.
        click("Voir Replay");
        assertTrue(messages(admin).stream().anyMatch(m -> m.contains("Starting replay")), messages(admin).toString());
    }

    @Test
    void b4_voirOnItemDisappearOpensTheInventoryReplayAndStepsThroughIt() {
        ServerPlayer alice = join("Alice");
        ServerPlayer admin = join("Admin", 2);
        loseDiamonds(alice);
        fileBug(alice, "Disparition stuff");

        mc.joinServer(server, admin);
        type("bugs");
        click("Voir");
        screen(InventoryReplayScreen.class);
        // The chest episode is recorded as 4 actions, and the count starts at 0.
        assertTrue(render().containsKey("Action 0/4"));

        // Two presses move from action 0 to action 2, where the vanished stack is shown with the
        // "> [!]" marker.
        mc.f_91080_.m_7933_(262, 0, 0); // right arrow: next action
        mc.f_91080_.m_7933_(262, 0, 0);
        Map<String, int[]> drawn = render();
        assertTrue(drawn.containsKey("Action 2/4"), drawn.keySet().toString());
        assertTrue(drawn.containsKey("> [!] DISPARU: Diamond x5"), drawn.keySet().toString());
    }

    @Test
    void b5_redonnerGivesTheVanishedItemBack() {
        ServerPlayer alice = join("Alice");
        ServerPlayer admin = join("Admin", 2);
        loseDiamonds(alice);
        fileBug(alice, "Disparition stuff");

        mc.joinServer(server, admin);
        // get(0) works because Alice's is the only pending report. The UUID goes straight to /bugs
        // inventory with no list screen.
        type("bugs inventory " + BugReportManager.getPendingReports().get(0).getReportId());
        // "Redonner" is painted by the replay screen, so it is found by drawn text rather than
        // widget label.
        clickText("Redonner");

        assertEquals(5, count(alice, Items.DIAMOND));
        assertEquals("Item redonne a Alice: Diamond x5", lastMessage(admin));
        assertEquals("[Admin] Vous avez recu: Diamond x5 (raison: Item restitue via replay inventaire)", lastMessage(alice));
    }

    @Test
    void b6_traiterThenConfirmerResolvesTheReport() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer admin = join("Admin", 2);
        fileBug(alice, "Tue par monstres");

        mc.joinServer(server, admin);
        type("bugs");
        // "Traiter" on the only row opens the resolution screen. Its choice is then sent by
        // "Confirmer".
        click("Traiter");
        screen(BugResolutionScreen.class);
        click("Bug confirme");
        click("Confirmer");

        assertNull(mc.f_91080_);
        assertEquals("Bug report resolu: Bug confirme", lastMessage(admin));
        assertEquals("[Bug Report] Votre bug report a ete confirme. Merci!", lastMessage(alice));
        // Both status and resolution type are saved as enum names, RESOLVED and BUG_CONFIRMED.
        CompoundTag saved = savedReport(alice.m_20148_(), "KILLED_BY_MOB");
        assertEquals("RESOLVED", saved.m_128461_("status"));
        assertEquals("BUG_CONFIRMED", saved.m_128461_("resolutionType"));
    }

    @Test
    void eachReasonAttachesItsOwnEvidenceAndOnlyMobDeaths() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // Alice produces one inventory episode and three deaths, but only the zombie death counts
        // as death by a monster.
        loseDiamonds(alice);
        dieFrom(alice, zombieNear(alice));
        dieFrom(alice, bob);
        dieFrom(alice, null);

        // Each report counts 1 piece of evidence of its own kind, so the player and fall deaths
        // are never attached.
        fileBug(alice, "Tue par monstres");
        assertEquals("Bug report envoye: Tue par monstres (1 preuves attachees)", lastMessage(alice));
        fileBug(alice, "Disparition stuff");
        assertEquals("Bug report envoye: Disparition stuff (1 preuves attachees)", lastMessage(alice));

        CompoundTag mob = savedReport(alice.m_20148_(), "KILLED_BY_MOB");
        assertEquals(1, mob.m_128437_("pveReplaySessions", 10).size());
        assertEquals(0, mob.m_128437_("inventorySessions", 10).size());
        CompoundTag items = savedReport(alice.m_20148_(), "ITEM_DISAPPEAR");
        assertEquals(1, items.m_128437_("inventorySessions", 10).size());
        assertEquals(0, items.m_128437_("pveReplaySessions", 10).size());
    }

    @Test
    void bugsResolveAndGiveAreRefusedWithoutTheirPermission() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer mod = join("Mod");
        // An op at level 3 gives Mod the mod role through the permissions command.
        run(join("Op", 3), "permissions add mod Mod");
        loseDiamonds(alice);
        fileBug(alice, "Disparition stuff");
        UUID reportId = BugReportManager.getPendingReports().get(0).getReportId();

        // fileBug left Alice as the client's player. Without VIEW_BUGS her /bugs opens nothing.
        type("bugs"); // Alice is no staff: VIEW_BUGS
        assertNull(mc.f_91080_);
        // The resolution screen is opened directly, skipping /bugs, so the server's own
        // RESOLVE_BUGS check is what keeps the status PENDING.
        mc.m_91152_(new BugResolutionScreen(reportId, "Alice")); // RESOLVE_BUGS
        click("Faux report");
        click("Confirmer");
        assertEquals("PENDING", savedReport(alice.m_20148_(), "ITEM_DISAPPEAR").m_128461_("status"));

        // The mod role passes the /bugs check, and the give that "Redonner" sends is refused with
        // the permission message.
        mc.joinServer(server, mod); // a moderator may view the bugs but not give items back
        type("bugs");
        click("Voir");
        clickText("Redonner");
        assertEquals("Vous n'avez pas la permission.", lastMessage(mod));
        assertEquals(0, count(alice, Items.DIAMOND));
    }

    @Test
    void redonnerDropsWhatDoesNotFitAndRefusesOfflineTargetsAndEmptyItems() {
        ServerPlayer alice = join("Alice");
        ServerPlayer admin = join("Admin", 2);
        loseDiamonds(alice);
        fileBug(alice, "Disparition stuff");
        // Slots 0 to 34 hold 64 dirt each and slot 35 holds 62 diamonds. Of the 5 given back, 2
        // fit (62 to 64) and 3 are dropped.
        for (int i = 0; i < 36; i++) {
            alice.m_150109_().setItem(i, i == 35 ? new ItemStack(Items.DIAMOND, 62) : new ItemStack(Items.DIRT, 64));
        }

        mc.joinServer(server, admin);
        type("bugs");
        click("Voir");
        clickText("Redonner");
        assertEquals("Inventaire plein - item dropp\u00e9 aux pieds de Alice: Diamond x5", lastMessage(admin));
        // Searches a box grown by 2 around Alice for the dropped stack.
        List<ItemEntity> dropped = alice.m_9236_().m_6443_(ItemEntity.class, alice.m_20191_().m_82400_(2), e -> true);
        assertEquals(1, dropped.size());
        assertEquals(3, dropped.get(0).m_32055_().m_41613_());
        assertEquals(64, count(alice, Items.DIAMOND));

        // Removing Alice from the player list makes her offline for the next "Redonner".
        server.m_6846_().remove(alice);
        clickText("Redonner");
        assertEquals("Joueur Alice hors ligne. Item non redonne.", lastMessage(admin));

        // The packet is sent directly with the empty stack that loseDiamonds also uses, to check
        // that the server rejects an empty item.
        ModPackets.sendToServer(new GiveItemPacket(admin.m_20148_(), "Admin", ItemStack.f_41583_, "test"));
        assertEquals("Item invalide.", lastMessage(admin));
    }
}
