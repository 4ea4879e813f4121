/*
 * Plays out deaths on the test server and checks the whole replay chain. This covers per-tick
 * tracking of players and nearby mobs, the session written after the post-death delay, the /replay
 * commands and their staff rule, playback on the viewer's client, and removal of old or surplus
 * session files. Shared helpers spawn mobs at y 64, give a victim 20 ticks of movement before
 * death and respawn, and read, decode and backdate the session files. Many numbers below follow
 * from walkAndDie: 20 frames before the death plus 100 after make a 120-frame, 6.0-second session.
 */
package com.galratra.replay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.session.ReplaySession;
import com.galratra.tracking.EntityFrame;
import com.galratra.tracking.ReplayFrame;
import com.galratra.tracking.TrackingManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P1-P5, P7: tracking, death sessions, /replay list|info|view|pause|speed|stop, retention; and their rules. */
class ReplayTest extends HostTest {

    /**
     * A replay left running on the client would carry into the next test, so it is stopped after
     * each one.
     */
    @AfterEach
    void endPlayback() {
        ClientReplayManager.stopReplay();
    }

    /**
     * Creates the mob in the overworld at y 64 with zero rotation and adds it to the level.
     */
    private Mob mob(EntityType<? extends Mob> type, double x, double z) {
        Mob mob = type.m_20615_(server.overworld());
        mob.moveTo(x, 64, z, 0, 0);
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    /** The victim walks east for 20 ticks, dies from the source, the post-death delay runs, the victim respawns. */
    private void walkAndDie(ServerPlayer victim, DamageSource source) {
        // Each tick moves the victim 0.2 east, so x grows by 4.0 over the 20 ticks; p4 sees the
        // replayed victim at 0.2, 2.2 and 4.0.
        for (int i = 0; i < 20; i++) {
            victim.m_6034_(victim.m_20185_() + 0.2, 64, victim.m_20189_());
            tick(1);
        }
        victim.hurt(source, 100);
        // 100 ticks is the delay p2 pins: the file appears on the 100th tick after the death, not
        // the 99th.
        tick(100);
        server.m_6846_().respawn(victim);
    }

    private List<Path> sessionFiles() throws IOException {
        try (Stream<Path> files = Files.list(world("galratra/sessions"))) {
            // Sorted by path; tests index these in the order of the deaths and rely on file names
            // sorting that way.
            return files.sorted().toList();
        }
    }

    private ReplaySession session(Path file) throws IOException {
        return ReplaySession.fromNbt(NbtIo.m_128937_(file.toFile()));
    }

    /** Makes the stored session look older, as a file kept from earlier days. */
    private void age(Path file, long hours) throws IOException {
        // Lowers only the stored timestamp, by hours × 3,600,000 ms; rewriting gives the file a
        // fresh modification time, so the deletions expected in p7 and count pruning can only come
        // from this field.
        CompoundTag tag = NbtIo.m_128937_(file.toFile());
        tag.m_128356_("timestamp", tag.m_128454_("timestamp") - hours * 3_600_000L);
        NbtIo.m_128944_(tag, file.toFile());
    }

    private String shortId(Path file) throws IOException {
        // The first 8 characters of the session UUID, the short form passed to /replay view.
        return session(file).getSessionId().toString().substring(0, 8);
    }

    @Test
    void p1PlayersAreTrackedFromLoginEachTickWithTheMobsNearThem() {
        ServerPlayer staff = join("Staff", 2);
        ServerPlayer bob = join("Bob");
        // One zombie 5 blocks from Bob's path and one 60 away; only the near one gets an entity
        // tracker, and the far one's lookup is null.
        Mob near = mob(EntityType.ZOMBIE, 5, 0);
        Mob far = mob(EntityType.ZOMBIE, 60, 0);
        // Tick i moves Bob to x = i and the near zombie to z = i, so the tenth frames read 10 on
        // those axes.
        for (int i = 1; i <= 10; i++) {
            bob.m_6034_(i, 64, 0);
            near.m_6034_(5, 64, i);
            tick(1);
        }

        run(staff, "replay info");
        // Two players are tracked: Staff and Bob, both from login.
        assertTrue(messages(staff).contains("§7Tracked players: §f2"), messages(staff).toString());
        List<ReplayFrame> frames = TrackingManager.getTracker(bob).getFrames();
        assertEquals(10, frames.size());
        assertEquals(10, frames.get(9).getPosition().f_82479_);
        List<EntityFrame> mobFrames = TrackingManager.getEntityTracker(near.m_19879_()).getFrames();
        assertEquals(10, mobFrames.size());
        assertEquals(10, mobFrames.get(9).getPosition().f_82481_);
        assertNull(TrackingManager.getEntityTracker(far.m_19879_()));
    }

    @Test
    void p2DeathIsCapturedAndSavedAfterThePostDeathDelay() throws IOException {
        ServerPlayer bob = join("Bob");
        bob.moveTo(0, 64, 0, 0, 0);
        ServerPlayer amy = join("Amy");
        amy.moveTo(3, 64, 0, 0, 0);
        Mob killer = mob(EntityType.ZOMBIE, 2, 2);
        Mob other = mob(EntityType.ZOMBIE, -2, 2);
        // 20 ticks, a move of the killer to z 5, then 20 more: the death falls at session tick 40,
        // and 40 frames before plus 100 after make 140.
        tick(20);
        killer.m_6034_(2, 64, 5);
        tick(20);
        bob.hurt(new DamageSource("mob", killer, killer), 100);
        tick(99);
        assertEquals(List.of(), sessionFiles());

        tick(1);
        ReplaySession session = session(sessionFiles().get(0));
        // 7.0s is 140 frames at 20 per second; walkAndDie's 120 frames give the 6.0s seen in p3
        // and p4.
        assertEquals("Bob killed by Zombie (7.0s)", session.getSummary());
        assertEquals("minecraft:zombie", session.getKillerEntityType());
        assertEquals(40, session.getDeathTick());
        assertEquals(140, session.getVictimFrames().size());
        assertEquals(5, session.getKillerEntityFrames().get(39).getPosition().f_82481_, "the killer mob is where it was at the death tick");
        assertEquals("Amy", session.getNearbyPlayers().get(0).getPlayerName());
        // The zombie that did not kill is a nearby entity with frames over all 140 ticks, and Amy,
        // 3 blocks away, is a nearby player.
        assertEquals(other.m_19879_(), session.getNearbyEntities().get(0).getEntityId());
        assertEquals(140, session.getNearbyEntities().get(0).getFrames().size());
    }

    @Test
    void p3ListAndInfoForStaffOnly() {
        ServerPlayer staff = join("Staff", 2);
        ServerPlayer bob = join("Bob");
        ServerPlayer amy = join("Amy");
        walkAndDie(bob, new DamageSource("player", amy, amy));
        // A damage source with no entity is summarised as Environment.
        walkAndDie(amy, new DamageSource("fall", null, null));

        run(staff, "replay list");
        run(staff, "replay list Amy");
        run(staff, "replay info");
        List<String> lines = messages(staff);
        // The newest session comes first: Amy died after Bob, so her line precedes his.
        assertEquals("§6Recent replay sessions:", lines.get(0));
        assertTrue(lines.get(1).contains("§fAmy killed by Environment"), lines.get(1));
        assertTrue(lines.get(2).contains("§fBob killed by Amy (6.0s)"), lines.get(2));
        assertEquals("§6Replay sessions for Amy:", lines.get(4));
        assertTrue(lines.get(5).contains("Amy killed by"), lines.get(5));
        assertEquals("§7Use /replay view <id> to watch a replay", lines.get(6));
        // Three tracked players and the two stored sessions, with no replay running for Staff.
        assertEquals(List.of("§6=== GalraTra Info ===", "§7Tracked players: §f3", "§7Stored sessions: §f2",
                "§7Viewing replay: §fNo"), lines.subList(7, 11));

        // Bob was joined without the level 2 given to Staff, so the command is unknown to him and
        // run returns 0.
        assertEquals(0, run(bob, "replay list"));
        assertTrue(messages(bob).get(0).startsWith("Unknown or incomplete command"), messages(bob).toString());
    }

    @Test
    void p4ViewMovesTheViewerAndPlaysTheSessionOnItsClient() throws IOException {
        ServerPlayer staff = joinClient("Staff", 2);
        // Staff starts at x 100, z 100, far from the death, so the teleport on view shows in the
        // position checks.
        staff.moveTo(100, 64, 100, 0, 0);
        ServerPlayer bob = join("Bob");
        ServerPlayer amy = join("Amy");
        amy.moveTo(3, 64, 0, 0, 0);
        Mob killer = mob(EntityType.ZOMBIE, 2, 2);
        Mob other = mob(EntityType.SKELETON, -2, 2);
        walkAndDie(bob, new DamageSource("mob", killer, killer));

        type("replay view " + shortId(sessionFiles().get(0)));
        assertEquals("§aStarting replay: Bob killed by Zombie (6.0s)", messages(staff).get(0));
        // x 4.0 is where the victim died after 20 × 0.2 east, and y 69 is five above the y 64 the
        // session was recorded at.
        assertEquals(4.0, staff.m_20185_(), 1e-6);
        assertEquals(69.0, staff.m_20186_(), 1e-9);
        assertTrue(ClientReplayManager.isPlaying());
        assertEquals("Zombie", ClientReplayManager.getKillerMobEntity().m_7755_().getString());
        assertEquals("Skeleton", ClientReplayManager.getNearbyMobEntities().get(other.m_19879_()).m_7755_().getString());
        assertNotNull(ClientReplayManager.getNearbyPlayerEntities().get(amy.m_20148_()));
        FakePlayerEntity victim = ClientReplayManager.getVictimEntity();
        assertEquals("Bob", victim.m_7755_().getString());
        // Playback starts at the first frame, recorded after the first 0.2 step.
        assertEquals(0.2, victim.m_20185_(), 1e-6);

        tick(10);
        // Ten ticks bring the victim to 2.2; 10 ticks at 20 per second is 0.5 s, and 10 of 120
        // frames is the progress.
        assertEquals(2.2, victim.m_20185_(), 1e-6);
        assertEquals(0.5f, ClientReplayManager.getCurrentTimeSeconds());
        assertEquals(10 / 120f, ClientReplayManager.getProgress());
        // Runs the listeners for the health overlay event once with a null second GuiGraphics
        // argument; nothing is asserted, so only a throw would fail here.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), new GuiGraphics(mc, null), 0,
                VanillaGuiOverlay.PLAYER_HEALTH.type()));
        tick(9);
        assertEquals(4.0, victim.m_20185_(), 1e-6);
        assertEquals(0, victim.f_20919_);
        tick(1);
        assertEquals(19, victim.f_20919_, "the body lies dead from the death tick");
    }

    @Test
    void p5PauseTogglesSpeedChangesAndStopReturnsTheViewer() throws IOException {
        ServerPlayer staff = joinClient("Staff", 2);
        staff.moveTo(100, 64, 100, 0, 0);
        ServerPlayer bob = join("Bob");
        walkAndDie(bob, new DamageSource("fall", null, null));
        type("replay view " + shortId(sessionFiles().get(0)));
        tick(10);

        type("replay pause");
        // Paused, 10 ticks leave the replay at tick 10; resumed, 10 more reach 20; at 0.5x the
        // next 10 ticks advance only 5, to 25.
        tick(10);
        assertEquals(10, ClientReplayManager.getCurrentTick());
        assertEquals("§eToggled pause", lastMessage(staff));
        type("replay pause");
        tick(10);
        assertEquals(20, ClientReplayManager.getCurrentTick());
        type("replay speed 0.5");
        tick(10);
        assertEquals(25, ClientReplayManager.getCurrentTick());
        assertEquals("§ePlayback speed: 0.5x", lastMessage(staff));

        type("replay stop");
        assertEquals("§eStopped replay", lastMessage(staff));
        assertFalse(ClientReplayManager.isPlaying());
        // Stop returns Staff to x 100, y 64, where they stood before viewing.
        assertEquals(100.0, staff.m_20185_(), 1e-9);
        assertEquals(64.0, staff.m_20186_(), 1e-9);
        // With nothing playing, pause is refused instead of toggling.
        type("replay pause");
        assertEquals("§cNo active replay", lastMessage(staff));
    }

    @Test
    void p7SessionsOlderThanTheConfiguredRetentionAreDeleted() throws IOException {
        ServerPlayer bob = join("Bob");
        walkAndDie(bob, new DamageSource("fall", null, null));
        walkAndDie(bob, new DamageSource("fall", null, null));
        List<Path> files = sessionFiles();
        // Only the first session is backdated 2 hours, so a 1-hour retention must delete it at
        // restart and keep the second.
        age(files.get(0), 2);

        setConfig("galratra-server.toml", "sessionRetentionHours", 1);
        restart();
        assertEquals(List.of(files.get(1)), sessionFiles());
    }

    @Test
    void killerIsFoundThroughTheProjectileOwner() throws IOException {
        ServerPlayer bob = join("Bob");
        ServerPlayer amy = join("Amy");
        // The arrow is owned by Amy and the damage source names no attacker, so the killer can
        // only be found through the arrow's owner.
        Arrow arrow = new Arrow(server.overworld(), amy);
        server.overworld().addFreshEntity(arrow);
        walkAndDie(bob, new DamageSource("arrow", arrow, null));
        Mob skeleton = mob(EntityType.SKELETON, 5, 5);
        // This arrow's owner is a skeleton, so the killer is stored as a mob type rather than a
        // player.
        walkAndDie(amy, new DamageSource("arrow", new Arrow(server.overworld(), skeleton), null));

        ReplaySession byPlayer = session(sessionFiles().get(0));
        assertEquals(amy.m_20148_(), byPlayer.getKillerId());
        // The killer's frames span the full 120-frame session, like the victim's.
        assertEquals(120, byPlayer.getKillerFrames().size());
        ReplaySession byMob = session(sessionFiles().get(1));
        assertEquals("minecraft:skeleton", byMob.getKillerEntityType());
        assertTrue(byMob.getSummary().startsWith("Amy killed by Skeleton"), byMob.getSummary());
    }

    @Test
    void viewFindsASessionByFullIdOrPrefix() throws IOException {
        ServerPlayer staff = joinClient("Staff", 2);
        ServerPlayer bob = join("Bob");
        ServerPlayer amy = join("Amy");
        walkAndDie(bob, new DamageSource("fall", null, null));
        walkAndDie(amy, new DamageSource("fall", null, null));
        ReplaySession amys = session(sessionFiles().get(1));

        type("replay view " + amys.getSessionId());
        assertEquals("Amy", ClientReplayManager.getCurrentSession().getVictimName());
        // A 5-character prefix of Bob's id is enough to find his session.
        type("replay view " + shortId(sessionFiles().get(0)).substring(0, 5));
        assertEquals("Bob", ClientReplayManager.getCurrentSession().getVictimName());
        type("replay view 0000zzzz");
        assertEquals("Session not found: 0000zzzz", lastMessage(staff));
        // From the server console the view command fails with result 0 and prints a message there
        // instead of playing.
        assertEquals(0, server.m_129892_().m_230957_(server.m_129893_(), "replay view " + amys.getSessionId()));
        assertTrue(server.consoleMessages.contains("This command can only be used by players"));
    }

    @Test
    void countPruningRemovesTheOldestAtThePeriodicCleanup() throws IOException {
        ServerPlayer bob = join("Bob");
        for (int i = 0; i < 3; i++) {
            walkAndDie(bob, new DamageSource("fall", null, null));
        }
        // Index 1 is the second of three sessions; backdating it 2 hours makes it the oldest by
        // stored timestamp though not the first by name.
        Path oldest = sessionFiles().get(1);
        age(oldest, 2);
        setConfig("galratra-server.toml", "maxStoredSessions", 3);
        setConfig("galratra-server.toml", "cleanupIntervalTicks", 1200);
        restart();
        // Three files do not exceed the limit of 3, so the restart removes none.
        assertEquals(3, sessionFiles().size());

        // A fourth death puts the count one over the limit; after the 1200-tick cleanup interval,
        // the backdated session is the one removed.
        bob = join("Bob");
        walkAndDie(bob, new DamageSource("fall", null, null));
        assertEquals(4, sessionFiles().size());
        tick(1200);
        List<Path> kept = sessionFiles();
        assertEquals(3, kept.size());
        assertFalse(kept.contains(oldest));
    }

    @Test
    void playbackStopsAtItsEndAndDiscardsTheStandIns() throws IOException {
        joinClient("Staff", 2);
        ServerPlayer bob = join("Bob");
        Mob killer = mob(EntityType.ZOMBIE, 2, 2);
        mob(EntityType.ZOMBIE, -2, 2);
        walkAndDie(bob, new DamageSource("mob", killer, killer));
        type("replay view " + shortId(sessionFiles().get(0)));
        FakePlayerEntity victim = ClientReplayManager.getVictimEntity();
        var mobs = List.copyOf(ClientReplayManager.getNearbyMobEntities().values());
        var killerStandIn = ClientReplayManager.getKillerMobEntity();

        // 119 ticks reach the last frame of the 120-frame session; the next tick ends playback,
        // clears the session and removes the victim, killer and nearby mob entities made for it.
        tick(119);
        assertTrue(ClientReplayManager.isPlaying());
        assertEquals(119, ClientReplayManager.getCurrentTick());
        tick(1);
        assertFalse(ClientReplayManager.isPlaying());
        assertNull(ClientReplayManager.getCurrentSession());
        assertTrue(victim.isRemoved() && killerStandIn.isRemoved() && mobs.get(0).isRemoved());
        assertNull(ClientReplayManager.getVictimEntity());
    }

    @Test
    void settingsActWhereTheirCommentsSay() throws IOException {
        ServerPlayer bob = join("Bob");
        walkAndDie(bob, new DamageSource("fall", null, null));
        // After the restart, trackOnJoin off leaves the admin untracked, op level 1 is enough for
        // /replay, teleportOnView off keeps the admin at x 50, and playback starts at 0.25x.
        setConfig("galratra-server.toml", "trackOnJoin", false);
        setConfig("galratra-server.toml", "requiredOpLevel", 1);
        setConfig("galratra-server.toml", "teleportOnView", false);
        setConfig("galratra-server.toml", "defaultPlaybackSpeed", 0.25);
        restart();
        ServerPlayer admin = joinClient("Admin", 1);
        admin.moveTo(50, 64, 50, 0, 0);
        // Five ticks would have produced frames for the admin if joining still started tracking.
        tick(5);

        type("replay info");
        assertTrue(messages(admin).contains("§7Tracked players: §f0"), messages(admin).toString());
        type("replay view " + shortId(sessionFiles().get(0)));
        assertTrue(ClientReplayManager.isPlaying());
        assertEquals(0.25f, ClientReplayManager.getSpeed());
        assertEquals(50.0, admin.m_20185_(), 1e-9);
    }
}
