/*
 * Posts a gun shot, spawns a bullet and lands a kill as TACZTest does, but without the otherMods
 * override that loads GunMod, and then checks that nothing about the gun was recorded. Bob's shot
 * and projectile queries must come back empty. The saved session file must report no TACZ data and
 * no gun id on the first killer frame. Viewing that session must still start playback on the
 * client while the TACZ replay renderer stays inactive.
 */
package com.galratra.compat.tacz;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.replay.ClientReplayManager;
import com.galratra.session.ReplaySession;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import org.junit.jupiter.api.Test;

/** P8 without "tacz" in the mod list: no gun tracking at all, and replays still play. */
class TACZNotLoadedTest extends HostTest {

    @Test
    void withoutTaczNothingIsTrackedAndReplaysStillPlay() throws Exception {
        // The replay checks at the end read ClientReplayManager state on the client joined here.
        joinClient("Staff", 2);
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        IGun.getIGunOrNull(gun).setGunId(gun, new ResourceLocation("tacz", "ak47"));
        bob.m_8061_(EquipmentSlot.MAINHAND, gun);
        // These ticks let Bob's frames be recorded while he holds the gun, so a missing gun id
        // below cannot come from there being no frame at all.
        tick(3);
        // The event is posted by hand, as TACZ would post it on the server; without the mod loaded
        // it must leave no shot behind.
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(bob, gun, LogicalSide.SERVER));
        EntityKineticBullet bullet = new EntityKineticBullet(bob.m_9236_(), bob, 5F);
        bob.m_9236_().addFreshEntity(bullet);
        tick(2);
        alice.hurt(new DamageSource("bullet", bullet, bob), 100F);
        // 110 ticks outlast the 100-tick post-death delay that ReplayTest.p2 measures, so the
        // session file exists when it is listed.
        tick(110);

        assertTrue(TACZTracker.getRecentShots(bob.m_20148_(), 10).isEmpty());
        assertTrue(TACZTracker.getRecentProjectiles(bob.m_20148_(), 10).isEmpty());
        Path file;
        try (Stream<Path> files = Files.list(world("galratra/sessions"))) {
            // Only Alice died, so the first .dat file is her session; orElseThrow fails the test
            // if none was written.
            file = files.filter(p -> p.toString().endsWith(".dat")).findFirst().orElseThrow();
        }
        ReplaySession saved = ReplaySession.fromNbt(NbtIo.m_128937_(file.toFile()));
        assertFalse(saved.hasTACZData());
        // Bob was the damage source, so killer frames exist, but they carry no gun id.
        assertNull(saved.getKillerFrames().get(0).getGunId());

        type("/replay view " + saved.getSessionId());
        assertTrue(ClientReplayManager.isPlaying());
        assertFalse(TACZReplayRenderer.isActive());
    }
}
