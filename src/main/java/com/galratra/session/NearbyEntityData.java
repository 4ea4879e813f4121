package com.galratra.session;

import com.galratra.config.ReplayConfig;
import com.galratra.tracking.EntityFrame;
import com.galratra.tracking.EntityTracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stores data about a nearby Entity during a death/disconnect event.
 */
public class NearbyEntityData {
    private final int entityId;
    private final String entityType;
    private final String entityName;
    private final List<EntityFrame> frames;
    private final boolean isKiller;
    
    /** Maximum number of frames to store (buffer + post-death) */
    private static int getMaxFrames() {
        return ReplayConfig.getBufferSizeFrames() + ReplayConfig.getPostDeathDurationTicks();
    }
    
    /**
     * Create entity data from tracker buffer and current state.
     * Resamples tracker frames to match the target frame count for proper alignment.
     */
    public NearbyEntityData(LivingEntity entity, EntityTracker tracker, boolean isKiller, int targetFrameCount) {
        this.entityId = entity.m_19879_();
        
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        this.entityType = type != null ? type.toString() : "unknown";
        this.entityName = entity.m_7755_().getString();
        
        // Get tracker frames and resample to match target frame count
        List<EntityFrame> alignedFrames = tracker.getLastFrames(targetFrameCount);
        
        if (alignedFrames.size() < targetFrameCount && !alignedFrames.isEmpty()) {
            // Pad at the START with copies of the first frame
            List<EntityFrame> paddedFrames = new ArrayList<>();
            EntityFrame firstFrame = alignedFrames.get(0);
            int padding = targetFrameCount - alignedFrames.size();
            for (int i = 0; i < padding; i++) {
                paddedFrames.add(firstFrame); // Stand still before first recorded position
            }
            paddedFrames.addAll(alignedFrames);
            this.frames = paddedFrames;
        } else if (alignedFrames.size() > targetFrameCount) {
            // Sample down to exactly target count (spread evenly across time range)
            this.frames = sampleFrames(alignedFrames, targetFrameCount);
        } else {
            // alignedFrames.size() == targetFrameCount (or no frames at all)
            this.frames = new ArrayList<>(alignedFrames);
        }
        
        this.isKiller = isKiller;
    }
    
    /**
     * Create entity data from tracker for a specific TIME range.
     * This ensures alignment with player replays by matching actual timestamps.
     * 
     * @param entity The entity
     * @param tracker The entity tracker
     * @param isKiller Whether this entity killed the target
     * @param startTime Start of the time range to take frames from
     * @param endTime End of the time range to take frames from
     * @param targetFrameCount Number of frames to output
     */
    public NearbyEntityData(LivingEntity entity, EntityTracker tracker, boolean isKiller, long startTime, long endTime, int targetFrameCount) {
        this.entityId = entity.m_19879_();
        
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        this.entityType = type != null ? type.toString() : "unknown";
        this.entityName = entity.m_7755_().getString();
        
        // Use TIME-BASED retrieval to match the player replay's time range
        List<EntityFrame> timeAlignedFrames = tracker.getFramesInTimeRange(startTime, endTime);
        
        // Fall back to count-based if time-based returns nothing
        if (timeAlignedFrames.isEmpty()) {
            timeAlignedFrames = tracker.getLastFrames(targetFrameCount);
        }
        
        if (timeAlignedFrames.size() < targetFrameCount && !timeAlignedFrames.isEmpty()) {
            // Pad at the START with copies of the first frame
            List<EntityFrame> paddedFrames = new ArrayList<>();
            EntityFrame firstFrame = timeAlignedFrames.get(0);
            int padding = targetFrameCount - timeAlignedFrames.size();
            for (int i = 0; i < padding; i++) {
                paddedFrames.add(firstFrame);
            }
            paddedFrames.addAll(timeAlignedFrames);
            this.frames = paddedFrames;
        } else if (timeAlignedFrames.size() > targetFrameCount) {
            // Sample down to exactly target count
            this.frames = sampleFrames(timeAlignedFrames, targetFrameCount);
        } else {
            this.frames = new ArrayList<>(timeAlignedFrames);
        }
        
        this.isKiller = isKiller;
    }
    
    /**
     * Sample frames evenly from a source list to reach target count.
     */
    private static List<EntityFrame> sampleFrames(List<EntityFrame> source, int targetCount) {
        if (source.size() <= targetCount) {
            return new ArrayList<>(source);
        }
        
        List<EntityFrame> result = new ArrayList<>(targetCount);
        float step = (float) source.size() / targetCount;
        
        for (int i = 0; i < targetCount; i++) {
            int sourceIndex = Math.min((int)(i * step), source.size() - 1);
            result.add(source.get(sourceIndex));
        }
        
        return result;
    }
    
    /**
     * Create entity data from tracker buffer.
     * @deprecated Use the overload with targetFrameCount
     */
    @Deprecated
    public NearbyEntityData(LivingEntity entity, EntityTracker tracker, boolean isKiller) {
        this(entity, tracker, isKiller, getMaxFrames());
    }
    
    /**
     * Create entity data with just current position (no history).
     */
    public NearbyEntityData(LivingEntity entity, boolean isKiller) {
        this.entityId = entity.m_19879_();
        
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        this.entityType = type != null ? type.toString() : "unknown";
        this.entityName = entity.m_7755_().getString();
        
        // Just current frame
        this.frames = new ArrayList<>();
        this.frames.add(EntityFrame.capture(entity));
        
        this.isKiller = isKiller;
    }
    
    /**
     * Create entity data from already known values.
     */
    public NearbyEntityData(int entityId, String entityType, String entityName, List<EntityFrame> frames, boolean isKiller) {
        this.entityId = entityId;
        this.entityType = entityType;
        this.entityName = entityName;
        this.frames = frames;
        this.isKiller = isKiller;
    }
    
    public int getEntityId() {
        return entityId;
    }
    
    public String getEntityType() {
        return entityType;
    }
    
    public String getEntityName() {
        return entityName;
    }
    
    public List<EntityFrame> getFrames() {
        return frames;
    }
    
    public boolean isKiller() {
        return isKiller;
    }
    
    /**
     * Serialize to NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        
        tag.m_128405_("entityId", entityId);
        tag.m_128359_("entityType", entityType);
        tag.m_128359_("entityName", entityName);
        tag.m_128379_("isKiller", isKiller);
        
        // Serialize frames
        ListTag framesList = new ListTag();
        for (EntityFrame frame : frames) {
            framesList.add(frame.toNbt());
        }
        tag.m_128365_("frames", framesList);
        
        return tag;
    }
    
    /**
     * Deserialize from NBT.
     */
    public static NearbyEntityData fromNbt(CompoundTag tag) {
        int entityId = tag.m_128451_("entityId");
        String entityType = tag.m_128461_("entityType");
        String entityName = tag.m_128461_("entityName");
        boolean isKiller = tag.m_128471_("isKiller");
        
        List<EntityFrame> frames = new ArrayList<>();
        ListTag framesList = tag.m_128437_("frames", 10);
        for (Tag frameTag : framesList) {
            if (frameTag instanceof CompoundTag) {
                frames.add(EntityFrame.fromNbt((CompoundTag) frameTag));
            }
        }
        
        return new NearbyEntityData(entityId, entityType, entityName, frames, isKiller);
    }
}
