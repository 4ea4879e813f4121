package com.galratra.compat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.galratra.GalraTraMod;
import com.galratra.session.ReplaySession;
import com.galratra.tracking.ReplayFrame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders gun shots during replay as tracer trails
 * using the guardian beam texture.
 */
@OnlyIn(Dist.CLIENT)
public class TACZReplayRenderer {

    /**
     * When this is null, update() does nothing. render() checks only activeBullets, which
     * stopSession() clears.
     */
    private static ReplaySession currentSession;
    
    // Shot pool (collected on session start)
    private static List<TACZTracker.GunShotFrame> allShots = new ArrayList<>();
    private static List<TACZTracker.ProjectileFrame> allProjectiles = new ArrayList<>();
    
    // Active rendered bullets
    private static final List<ActiveBullet> activeBullets = new ArrayList<>();
    
    // Replay start time for calculating relative timing
    private static long replayStartTime = 0;
    
    // Bullet lifetime in ticks
    private static final int BULLET_LIFETIME_TICKS = 10;
    
    // Maximum tracer trail length
    private static final float TRAIL_LENGTH = 15.0f;

    /**
     * Initialize the renderer for a replay session.
     */
    public static void startSession(ReplaySession session) {
        currentSession = session;
        // Clearing here keeps tracers from a previous session from carrying into this one.
        activeBullets.clear();
        
        // Use victim's first frame timestamp as replay start
        List<ReplayFrame> victimFrames = session.getVictimFrames();
        if (!victimFrames.isEmpty()) {
            replayStartTime = victimFrames.get(0).getTimestamp();
        } else {
            // With no victim frames, shot times are measured from the session timestamp instead.
            replayStartTime = session.getTimestamp();
        }
        
        // Get pre-filtered shots from session
        allShots = new ArrayList<>(session.getAllNearbyShots());
        allProjectiles = new ArrayList<>();
        allProjectiles.addAll(session.getVictimProjectiles());
        allProjectiles.addAll(session.getKillerProjectiles());
        
        if (!allShots.isEmpty()) {
            // The first and last entries are logged as the shot time range. That range is accurate
            // only if the session's list is in timestamp order.
            long firstShotTime = allShots.get(0).timestamp;
            long lastShotTime = allShots.get(allShots.size() - 1).timestamp;
            GalraTraMod.LOGGER.info("TACZ Renderer: replay starts at {}, shots from {} to {} (delta: {}ms to {}ms)",
                replayStartTime, firstShotTime, lastShotTime, 
                firstShotTime - replayStartTime, lastShotTime - replayStartTime);
        }
        
        GalraTraMod.LOGGER.info("TACZ Renderer started: {} shots, {} projectiles", 
            allShots.size(), allProjectiles.size());
    }

    /**
     * Clean up the renderer.
     */
    public static void stopSession() {
        currentSession = null;
        allShots.clear();
        allProjectiles.clear();
        activeBullets.clear();
    }

    /**
     * Update each frame - spawn new bullets based on replay time.
     */
    public static void update(int currentTick, float partialTick) {
        if (currentSession == null) return;
        
        // Age existing bullets
        activeBullets.removeIf(bullet -> {
            bullet.age++;
            return bullet.age > BULLET_LIFETIME_TICKS;
        });
        
        // Calculate current replay time
        // replayStartTime is in ms, currentTick * 50 converts ticks to ms (20 ticks = 1000ms)
        long currentTime = replayStartTime + (currentTick * 50L);

        // Spawn new bullets for shots that should appear now
        for (TACZTracker.GunShotFrame shot : allShots) {
            long timeDiff = shot.timestamp - replayStartTime; // Time since replay start (ms)
            long tickTime = currentTick * 50L; // Current tick time (ms)
            
            // Spawn bullet if:
            // - Shot timestamp is >= tick time - 50ms (small past grace)
            // - Shot timestamp is < tick time + 100ms (future shots in the NEXT tick)
            if (timeDiff >= tickTime - 50 && timeDiff < tickTime + 100) {
                // Check if already spawned
                boolean exists = activeBullets.stream().anyMatch(b -> b.shotTimestamp == shot.timestamp);
                if (!exists) {
                    // Calculate bullet trajectory from yaw/pitch
                    double yawRad = Math.toRadians(shot.yaw);
                    double pitchRad = Math.toRadians(shot.pitch);
                    
                    // For example, yaw 0 and pitch 0 give (0, 0, 1). Yaw 90 gives (-1, 0, 0), and
                    // pitch -90 points straight up at (0, 1, 0).
                    double dirX = -Math.sin(yawRad) * Math.cos(pitchRad);
                    double dirY = -Math.sin(pitchRad);
                    double dirZ = Math.cos(yawRad) * Math.cos(pitchRad);
                    
                    Vec3 direction = new Vec3(dirX, dirY, dirZ).m_82541_();
                    // The trail starts 1.5 blocks above the recorded shot position.
                    Vec3 startPos = shot.position.m_82520_(0, 1.5, 0);
                    
                    activeBullets.add(new ActiveBullet(startPos, direction, shot.timestamp, shot.getBulletCount()));
                    
                    GalraTraMod.LOGGER.info("Spawned bullet at tick {} (time {}ms) from {}", 
                        currentTick, timeDiff, shot.gunId);
                }
            }
        }
    }

    // Use Minecraft's guardian beam texture
    private static final ResourceLocation ENERGY_TEXTURE = new ResourceLocation("textures/entity/guardian_beam.png");

    /**
     * Render all active bullets as energy trails.
     */
    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, float partialTicks) {
        if (activeBullets.isEmpty()) return;
        
        Vec3 cameraPos = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        
        for (ActiveBullet bullet : activeBullets) {
            // Calculate fade based on age
            float progress = (float) bullet.age / BULLET_LIFETIME_TICKS;
            // Alpha falls from 1.0 at age 0 to 0.5 at age 10; it never goes lower.
            float alpha = 1.0f - progress * 0.5f; // Fade out over time
            
            // Calculate bullet position and trail
            float travelDistance = bullet.age * 8.0f; // Distance traveled
            Vec3 currentPos = bullet.startPosition.m_82549_(bullet.direction.m_82490_(travelDistance));
            
            // Trail extends behind the bullet, capped in length
            float trailLen = Math.min(TRAIL_LENGTH, travelDistance * 0.85f);
            
            // Draw tracer for each pellet
            for (int i = 0; i < Math.min(bullet.bulletCount, 5); i++) {
                Vec3 offset = Vec3.f_82478_;
                if (i > 0) {
                    double angle = i * 72 * Math.PI / 180.0;
                    offset = new Vec3(Math.cos(angle) * 0.2, Math.sin(angle) * 0.2, 0);
                }
                
                Vec3 trailEnd = currentPos.m_82549_(offset);
                Vec3 trailStart = trailEnd.m_82546_(bullet.direction.m_82490_(trailLen));
                
                renderTracerTrail(poseStack, bufferSource, cameraPos, trailStart, trailEnd, alpha);
            }
        }
    }

    /**
     * Render a single tracer trail using Energy Beam style quad strip.
     */
    private static void renderTracerTrail(PoseStack poseStack, MultiBufferSource bufferSource, 
                                          Vec3 cameraPos, Vec3 worldStart, Vec3 worldEnd, float alpha) {
        // Energy swirl render type with no texture scroll
        VertexConsumer buffer = bufferSource.m_6299_(
            RenderType.m_110436_(ENERGY_TEXTURE, 0.0f, 0.0f));
        
        poseStack.m_85836_();
        
        // Vertices are given relative to the camera position.
        Vec3 start = worldStart.m_82546_(cameraPos);
        Vec3 end = worldEnd.m_82546_(cameraPos);
        
        // Get pose matrix for rendering
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        
        // Calculate a perpendicular vector for the quad width
        Vec3 direction = end.m_82546_(start).m_82541_();
        // Since start is camera-relative, its negation points from the trail toward the camera.
        Vec3 toCamera = start.m_82490_(-1).m_82541_();
        // The cross product is at right angles to both the trail and the view line, so the quad's
        // width faces the camera.
        Vec3 perpendicular = direction.m_82537_(toCamera).m_82541_();
        
        // Width of the tracer
        float width = 0.02f;
        
        // Colors - bright yellow core
        int r = 255;
        int g = 230;
        int b = 100;
        // At full alpha this is 255; the end vertices get 30% of it, so the far end of the trail
        // fades out.
        int a = (int)(alpha * 255);
        
        // Calculate the four corners of the quad strip
        Vec3 p1 = start.m_82549_(perpendicular.m_82490_(width));       // Top-left at start
        Vec3 p2 = start.m_82549_(perpendicular.m_82490_(-width));      // Top-right at start
        Vec3 p3 = end.m_82549_(perpendicular.m_82490_(-width));        // Top-right at end
        Vec3 p4 = end.m_82549_(perpendicular.m_82490_(width));         // Top-left at end
        
        // UV coordinates cover 0 to 1 for proper texture mapping
        // U = across the beam, V = along the beam (0 = start, 1 = end)
        
        // Add vertices as a quad (4 vertices)
        addVertex(buffer, matrix, normal, p1, 0.0f, 0.0f, r, g, b, a);  // Top-left at start
        addVertex(buffer, matrix, normal, p2, 1.0f, 0.0f, r, g, b, a);  // Top-right at start
        addVertex(buffer, matrix, normal, p3, 1.0f, 1.0f, r, g, b, (int)(a * 0.3f)); // Top-right at end (fade)
        addVertex(buffer, matrix, normal, p4, 0.0f, 1.0f, r, g, b, (int)(a * 0.3f)); // Top-left at end (fade)
        
        poseStack.m_85849_();
    }

    private static void addVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                  Vec3 pos, float u, float v, int r, int g, int b, int a) {
        buffer.m_252986_(matrix, (float)pos.f_82479_, (float)pos.f_82480_, (float)pos.f_82481_)
            .m_6122_(r, g, b, a)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_7120_(240, 240) // Full brightness
            .m_252939_(normal, 0.0f, 1.0f, 0.0f)
            .m_5752_();
    }

    /**
     * Check if there are shots to render in the current session.
     */
    public static boolean isActive() {
        return currentSession != null && !allShots.isEmpty();
    }

    /**
     * Get count of active bullets.
     */
    public static int getActiveBulletCount() {
        return activeBullets.size();
    }

    /**
     * Active bullet being rendered.
     */
    private static class ActiveBullet {
        final Vec3 startPosition;
        final Vec3 direction;
        final long shotTimestamp;
        final int bulletCount;
        int age = 0;

        ActiveBullet(Vec3 startPosition, Vec3 direction, long shotTimestamp, int bulletCount) {
            this.startPosition = startPosition;
            this.direction = direction;
            this.shotTimestamp = shotTimestamp;
            // A count of zero or less still draws one tracer.
            this.bulletCount = Math.max(1, bulletCount);
        }
    }
}
