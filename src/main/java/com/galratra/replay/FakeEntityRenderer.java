/*
 * Holds the single non-player killer entity of a replay in static fields, apart from the player
 * and mob entities of ClientReplayManager. createEntity builds it from the session's killer type
 * and places it at the first recorded frame. update is then called once per playback tick with the
 * shared playhead and writes the previous and current frames into the entity. cleanup releases it
 * and clears the stored frames. createEntity does not release an earlier entity itself, so cleanup
 * has to run before it, as stopReplay does.
 */
package com.galratra.replay;

import com.galratra.GalraTraMod;
import com.galratra.session.ReplaySession;
import com.galratra.tracking.EntityFrame;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renderer for a non-player killer entity during replay.
 * Creates and manages a living entity driven by the recorded frames.
 */
@OnlyIn(Dist.CLIENT)
public class FakeEntityRenderer {
    
    // The killer entity to render during replay
    @Nullable
    private static LivingEntity killerEntity = null;
    
    // Recorded frames of the killer entity
    private static List<EntityFrame> entityFrames = null;
    /**
     * Kept only for the log message and cleared by cleanup.
     */
    private static String entityType = null;
    
    // Current frame index
    private static int lastFrameIndex = -1;
    
    /**
     * Create the killer entity from the replay session.
     * Only living entity types are created; the frames are stored for playback.
     */
    public static void createEntity(ReplaySession session) {
        // With no entity killer, both fields are cleared so update returns early.
        if (!session.hasEntityKiller()) {
            killerEntity = null;
            entityFrames = null;
            return;
        }
        
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            // Returns without storing anything, so update later sees a null entity.
            return;
        }
        
        // Type and frames are stored before they are checked. If the type then turns out unknown
        // or not living, killerEntity stays null and update still returns early.
        entityType = session.getKillerEntityType();
        entityFrames = session.getKillerEntityFrames();
        
        if (entityType == null || entityFrames == null || entityFrames.isEmpty()) {
            GalraTraMod.LOGGER.warn("No entity frames for killer entity");
            return;
        }
        
        // Create the killer entity (will be moved around via frames)
        ResourceLocation typeId = new ResourceLocation(entityType);
        // An ID that is not in the registry yields null here and is rejected below.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        
        if (type == null) {
            GalraTraMod.LOGGER.warn("Unknown entity type: {}", entityType);
            return;
        }
        
        Entity entity = type.m_20615_(level);
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        
        killerEntity = living;
        killerEntity.f_19794_ = true;
        killerEntity.m_20331_(true); // Make it invulnerable
        // Reset together with the new entity so the index starts fresh for this session.
        lastFrameIndex = -1;
        
        // Set initial position from first frame
        if (!entityFrames.isEmpty()) {
            EntityFrame first = entityFrames.get(0);
            Vec3 pos = first.getPosition();
            killerEntity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            killerEntity.f_19854_ = pos.f_82479_;
            killerEntity.f_19855_ = pos.f_82480_;
            killerEntity.f_19856_ = pos.f_82481_;
            killerEntity.f_19790_ = pos.f_82479_;
            killerEntity.f_19791_ = pos.f_82480_;
            killerEntity.f_19792_ = pos.f_82481_;
            killerEntity.m_146922_(first.getYaw());
            killerEntity.m_146926_(first.getPitch());
            killerEntity.m_5616_(first.getHeadYaw());
            killerEntity.f_19859_ = first.getYaw();
            killerEntity.f_19860_ = first.getPitch();
            killerEntity.f_20886_ = first.getHeadYaw();
            killerEntity.f_20883_ = first.getYBodyRot();
            killerEntity.f_20884_ = first.getYBodyRot();
        }
        
        GalraTraMod.LOGGER.info("Created killer entity: {} with {} frames", entityType, entityFrames.size());
    }
    
    /**
     * Update the killer entity position based on current tick.
     */
    public static void update(int currentTick, float partialTick) {
        if (killerEntity == null || entityFrames == null || entityFrames.isEmpty()) {
            return;
        }
        
        // Clamps to the last frame. With 40 recorded frames and tick 55 the index is 39, so the
        // killer holds its final pose while playback continues.
        int frameIndex = Math.min(currentTick, entityFrames.size() - 1);
        EntityFrame current = entityFrames.get(frameIndex);
        EntityFrame previous = frameIndex > 0 ? entityFrames.get(frameIndex - 1) : current;
        
        // Apply position
        applyFrame(killerEntity, previous, current);
        lastFrameIndex = frameIndex;
    }
    
    /**
     * Writes the previous frame into the first group of fields and the current frame into the
     * rest. It then drives the walk animation from the horizontal distance between the two frames
     * and replays a recorded swing.
     */
    private static void applyFrame(LivingEntity entity, EntityFrame previous, EntityFrame current) {
        // Set old position for interpolation
        Vec3 prevPos = previous.getPosition();
        entity.f_19854_ = prevPos.f_82479_;
        entity.f_19855_ = prevPos.f_82480_;
        entity.f_19856_ = prevPos.f_82481_;
        entity.f_19790_ = prevPos.f_82479_;
        entity.f_19791_ = prevPos.f_82480_;
        entity.f_19792_ = prevPos.f_82481_;
        entity.f_19859_ = previous.getYaw();
        entity.f_19860_ = previous.getPitch();
        entity.f_20886_ = previous.getHeadYaw();
        entity.f_20884_ = previous.getYBodyRot();
        
        // Set current position
        Vec3 pos = current.getPosition();
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.m_146922_(current.getYaw());
        entity.m_146926_(current.getPitch());
        entity.m_5616_(current.getHeadYaw());
        entity.f_20883_ = current.getYBodyRot();
        entity.f_20916_ = current.getHurtTime();
        
        // Update walk animation based on movement
        double deltaX = pos.f_82479_ - prevPos.f_82479_;
        double deltaZ = pos.f_82481_ - prevPos.f_82481_;
        // Only X and Z count, so purely vertical motion such as falling leaves the walk animation
        // at zero.
        float speed = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        
        if (speed > 0.001f) {
            // Scales per-tick distance by 4 and caps it at 1.0. A move of 0.15 on X and 0.2 on Z
            // gives 0.25, which maps to 1.0. A move of 0.1 maps to 0.4. Anything under 0.001
            // counts as standing still.
            entity.f_267362_.m_267566_(Math.min(speed * 4.0f, 1.0f), 0.4f);
        } else {
            entity.f_267362_.m_267566_(0.0f, 0.4f);
        }
        
        // Sync swinging
        if (current.isSwinging()) {
            entity.m_6674_(entity.m_7655_());
        }
    }
    
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
    
    /**
     * t = 0 gives a and t = 1 gives b. t is not clamped, so values outside 0 to 1 extrapolate.
     */
    private static double lerp(double a, double b, float t) {
        return a + (b - a) * t;
    }
    
    /**
     * Wraps the difference into -180 to 180 so the turn takes the short way. From 350 to 10 the
     * difference -340 becomes 20, so t = 0.5 gives 360 rather than 180.
     */
    private static float lerpAngle(float a, float b, float t) {
        float diff = b - a;
        while (diff < -180) diff += 360;
        while (diff > 180) diff -= 360;
        return a + diff * t;
    }
    
    /**
     * Get the current killer entity.
     */
    @Nullable
    public static LivingEntity getKillerEntity() {
        return killerEntity;
    }
    
    /**
     * Clean up and remove the entity.
     */
    public static void cleanup() {
        // The entity is released only if one exists. The other fields are reset either way, so
        // stopReplay can call this whether or not an entity killer was created.
        if (killerEntity != null) {
            killerEntity.m_146870_();
            killerEntity = null;
        }
        entityFrames = null;
        entityType = null;
        lastFrameIndex = -1;
    }
}
