/*
 * Tests logging out during combat. hit posts AttackEntityEvent and then deals 4 damage as a
 * player's melee hit, and removing a player from the list stands for logging out. The first test
 * checks the saved disconnect record and its linked replay session, the staff alert and the
 * automatic report. The second shows that fights with a zombie start no combat and that logouts
 * after the configured timeout leave nothing behind.
 */
package com.galratra.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.session.ReplaySession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

/** P6: combat between players and logging out in combat; the rules it rests on. */
class CombatTest extends HostTest {

    /** A melee hit as the game makes it: AttackEntityEvent, then the target hurt by the player. */
    private void hit(ServerPlayer attacker, LivingEntity target) {
        // The event is posted before the damage, in the same order the game uses.
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(attacker, target));
        target.hurt(new DamageSource("player", attacker, attacker), 4);
    }

    private List<Path> files(String dir) throws IOException {
        try (Stream<Path> files = Files.list(world("galratra/" + dir))) {
            return files.toList();
        }
    }

    @Test
    void p6LoggingOutInCombatIsRecordedAlertedAndReported() throws IOException {
        ServerPlayer staff = join("Staff", 2);
        ServerPlayer amy = join("Amy");
        ServerPlayer bob = join("Bob");
        // 20 ticks before the hit plus 5 after match the 25 victim frames expected in the session.
        tick(20);
        hit(amy, bob);
        tick(5);
        server.m_6846_().remove(bob);

        List<Path> records = files("combat_disconnects");
        assertEquals(1, records.size());
        CombatDisconnect record = CombatDisconnect.fromNbt(NbtIo.m_128937_(records.get(0).toFile()));
        assertEquals("Bob", record.getPlayerName());
        assertEquals("Amy", record.getLastAttackerName());
        // 20 starting health minus the 4 damage of one hit gives 16.
        assertEquals(16.0f, record.getHealthAtDisconnect());
        List<Path> sessions = files("sessions");
        assertEquals(1, sessions.size());
        ReplaySession session = ReplaySession.fromNbt(NbtIo.m_128937_(sessions.get(0).toFile()));
        assertEquals(List.of(session.getSessionId()), record.getRelatedSessions());
        assertEquals("Amy", session.getKillerName());
        assertEquals(25, session.getVictimFrames().size());

        // The alert comes first, then the automatic report that names Amy, the last attacker, as
        // reporter.
        assertTrue(messages(staff).get(0).startsWith("[Deco Combat] Bob s'est deconnecte en combat! (16"), messages(staff).toString());
        assertEquals("[Report] Amy a reporte Bob pour: Deco Combat", messages(staff).get(1));
        assertEquals(1, files("reports").size());
    }

    @Test
    void combatIsOnlyBetweenPlayersAndEndsAfterTheTimeout() throws Exception {
        ServerPlayer staff = join("Staff", 2);
        ServerPlayer bob = join("Bob");
        Zombie zombie = new Zombie(server.overworld());
        server.overworld().addFreshEntity(zombie);
        // Bob is hurt by a zombie and then hits it back, and neither way puts him in combat.
        bob.hurt(new DamageSource("mob", zombie, zombie), 2);
        hit(bob, zombie);
        server.m_6846_().remove(bob);
        assertEquals(List.of(), files("combat_disconnects"));
        assertEquals(List.of(), messages(staff));

        // The timeout is read when the server starts, so a restart is needed and players must join
        // again.
        setConfig("galratra-server.toml", "combatTimeoutSeconds", 5);
        restart();
        staff = join("Staff", 2);
        ServerPlayer amy = join("Amy");
        ServerPlayer carl = join("Carl");
        hit(amy, carl);
        // Runs 101 ticks with 50 ms sleeps, so both the tick count and at least 5.05 seconds of
        // real time pass the 5-second timeout.
        for (int i = 0; i <= 5 * 20; i++) {
            tick(1);
            Thread.sleep(50);
        }
        server.m_6846_().remove(carl);
        // Once combat has expired, neither logout leaves a record, a report or a staff message.
        server.m_6846_().remove(amy);
        assertEquals(List.of(), files("combat_disconnects"));
        assertEquals(List.of(), files("reports"));
        assertEquals(List.of(), messages(staff));
    }
}
