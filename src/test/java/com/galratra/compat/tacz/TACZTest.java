/*
 * Loads TACZ through otherMods and reproduces the server side of Bob firing a "tacz:ak47" at
 * Alice: the shoot event, one fire event per round, a bullet joining the level, and then a lethal
 * hit credited to that bullet. After the post-death delay the session file is read back. The test
 * checks the shot's gun id, position, angles and round count, the bullet's entity id and velocity,
 * and the gun state on Bob's first frame. The session is then viewed, the client is ticked until
 * the TACZ renderer holds a bullet, and a world render event is posted to drive its drawing with
 * that bullet.
 */
package com.galratra.compat.tacz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.replay.ClientReplayManager;
import com.galratra.session.ReplaySession;
import com.galratra.tracking.ReplayFrame;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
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
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import org.junit.jupiter.api.Test;

/** P8: with TACZ installed, a shot, its rounds, its bullet and the gun state go into the death session, its file and the replay. */
class TACZTest extends HostTest {

    /**
     * Adds GunMod to the mods the host loads; TACZNotLoadedTest leaves this out and expects
     * nothing tracked.
     */
    @Override
    protected Class<?>[] otherMods() {
        return new Class<?>[] {GunMod.class};
    }

    @Test
    void shotsBulletsAndGunStateAreKeptInTheDeathSessionAndReplayed() throws Exception {
        joinClient("Staff", 2);
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // Sets x 3, y 64, z 0, yaw 90 and pitch 10; the shot must later report x 3.0, yaw 90 and
        // pitch 10, so it records the shooter's place and facing.
        bob.moveTo(3, 64, 0, 90F, 10F);
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        IGun iGun = IGun.getIGunOrNull(gun);
        iGun.setGunId(gun, new ResourceLocation("tacz", "ak47"));
        // Fire mode and ammo count come back on the first killer frame as the string "AUTO" and
        // 30.
        iGun.setFireMode(gun, FireMode.AUTO);
        iGun.setCurrentAmmoCount(gun, 30);
        bob.m_8061_(EquipmentSlot.MAINHAND, gun);
        // Aiming and crawling are both set because the frame check requires isGunAiming and
        // isTaczProne together.
        IGunOperator.fromLivingEntity(bob).aim(true);
        IGunOperator.fromLivingEntity(bob).crawl(true);
        // Three ticks let frames capture this gun state before any shot is fired.
        tick(3);

        // As TACZ does on the server: the shoot event, one fire event per round, the bullet joins the level.
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(bob, gun, LogicalSide.SERVER));
        // The shoot event and these two fire events go together with the assertion that this
        // single shot's getBulletCount() is 3.
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(bob, LogicalSide.SERVER));
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(bob, LogicalSide.SERVER));
        EntityKineticBullet bullet = new EntityKineticBullet(bob.m_9236_(), bob, 5F);
        bob.m_9236_().addFreshEntity(bullet);
        tick(2);
        alice.hurt(new DamageSource("bullet", bullet, bob), 100F);
        // 110 ticks cover the 100-tick post-death delay before the file is written.
        tick(110);

        Path file;
        try (Stream<Path> files = Files.list(world("galratra/sessions"))) {
            file = files.filter(p -> p.toString().endsWith(".dat")).findFirst().orElseThrow();
        }
        ReplaySession saved = ReplaySession.fromNbt(NbtIo.m_128937_(file.toFile()));
        // Bob fired only once, so the first killer shot is the one posted above.
        TACZTracker.GunShotFrame shot = saved.getKillerShots().get(0);
        assertEquals("tacz:ak47", shot.gunId);
        assertEquals(3.0, shot.position.f_82479_);
        assertEquals(10F, shot.pitch);
        assertEquals(90F, shot.yaw);
        assertEquals(3, shot.getBulletCount());
        // The same shot must also be among all nearby shots, matched only by timestamp.
        assertTrue(saved.getAllNearbyShots().stream().anyMatch(s -> s.timestamp == shot.timestamp));
        assertEquals(bullet.m_19879_(), saved.getKillerProjectiles().get(0).entityId);
        // The stored y velocity must equal the live bullet's current y motion within 1e-6.
        assertEquals(bullet.m_20184_().f_82480_, saved.getKillerProjectiles().get(0).velocity.f_82480_, 1e-6);
        ReplayFrame frame = saved.getKillerFrames().get(0);
        assertEquals("tacz:ak47", frame.getGunId());
        assertTrue(frame.isGunAiming() && frame.isTaczProne());
        assertEquals("AUTO", frame.getGunFireMode());
        assertEquals(30, frame.getGunAmmoCount());

        type("/replay view " + saved.getSessionId());
        assertTrue(ClientReplayManager.isPlaying() && TACZReplayRenderer.isActive());
        // Gives playback up to 100 client ticks to reach the shot and spawn a bullet, stopping as
        // soon as one is active; the next assertion fails if none appears.
        for (int i = 0; i < 100 && TACZReplayRenderer.getActiveBulletCount() == 0; i++) {
            mc.tick();
        }
        assertTrue(TACZReplayRenderer.getActiveBulletCount() > 0);
        // Posted at AFTER_ENTITIES with partial tick 0 while a bullet is active; nothing is
        // asserted, so the test only requires that rendering does not throw.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), 0F));
    }
}
