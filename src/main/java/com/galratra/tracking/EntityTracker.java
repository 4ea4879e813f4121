/*
 * Keeps a rolling window of EntityFrame snapshots for one living entity, along with its numeric
 * id, registry type and display name, all taken once at construction. Each recordTick call
 * captures a frame, drops the oldest frames once the window is full and appends the new one.
 * Readers get copies of the window, and toNbt writes the identity fields plus the frames.
 */
package com.galratra.tracking;

import com.galratra.config.ReplayConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tracks a single entity's position and animation state over time.
 * Stores frames in a sliding window whose size comes from the config.
 */
public class EntityTracker {
    
    /**
     * Read from config on every call, so a changed size applies at the next recordTick without
     * rebuilding the tracker.
     */
    public static int getBufferSize() {
        return ReplayConfig.getBufferSizeFrames();
    }
    
    private final int entityId;
    private final String entityType;
    private final String entityName;
    private final ArrayDeque<EntityFrame> frameBuffer;
    private int tickCounter = 0;
    private long lastTickTime = 0;
    
    public EntityTracker(LivingEntity entity) {
        this.entityId = entity.m_19879_();
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Falls back to "unknown" when the registry returns no key for the entity's type.
        this.entityType = type != null ? type.toString() : "unknown";
        this.entityName = entity.m_7755_().getString();
        // The config size is only the initial capacity here. recordTick enforces the real cap.
        frameBuffer = new ArrayDeque<>(getBufferSize());
    }
    
    public void recordTick(LivingEntity entity) {
        // A null entity or a failing m_6084_ check records nothing and leaves tickCounter
        // unchanged, so tick numbers count recorded frames only, starting at 1.
        if (entity == null || !entity.m_6084_()) {
            return;
        }
        
        tickCounter++;
        lastTickTime = System.currentTimeMillis();
        
        EntityFrame frame = EntityFrame.capture(entity, tickCounter);
        
        // A loop rather than a single poll handles a shrunken config size. For example, with 100
        // frames held and the size lowered to 60, it drops the 41 oldest frames, and the add below
        // leaves exactly 60.
        while (frameBuffer.size() >= getBufferSize()) {
            frameBuffer.pollFirst();
        }
        frameBuffer.addLast(frame);
    }
    
    public List<EntityFrame> getFrames() {
        // Returns a copy, so callers cannot change the buffer.
        return new ArrayList<>(frameBuffer);
    }
    
    public List<EntityFrame> getLastFrames(int count) {
        List<EntityFrame> allFrames = getFrames();
        if (allFrames.size() <= count) {
            return allFrames;
        }
        // Returns a view over the fresh copy. For example, 10 frames with count 3 gives indices 7
        // to 9.
        return allFrames.subList(allFrames.size() - count, allFrames.size());
    }
    
    public List<EntityFrame> getFramesInTimeRange(long startTime, long endTime) {
        List<EntityFrame> allFrames = getFrames();
        List<EntityFrame> result = new ArrayList<>();
        
        for (EntityFrame frame : allFrames) {
            // Both ends are inclusive, and the check compares wall-clock timestamps, not game
            // ticks.
            if (frame.getTimestamp() >= startTime && frame.getTimestamp() <= endTime) {
                result.add(frame);
            }
        }
        
        return result;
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
    
    public int getFrameCount() {
        return frameBuffer.size();
    }
    
    public int getTickCounter() {
        return tickCounter;
    }
    
    public long getLastTickTime() {
        return lastTickTime;
    }
    
    public ListTag framesToNbt() {
        ListTag list = new ListTag();
        for (EntityFrame frame : frameBuffer) {
            list.add(frame.toNbt());
        }
        return list;
    }
    
    public static List<EntityFrame> framesFromNbt(ListTag list) {
        List<EntityFrame> frames = new ArrayList<>();
        for (Tag tag : list) {
            // Entries that are not compound tags are skipped rather than causing a failure.
            if (tag instanceof CompoundTag compound) {
                frames.add(EntityFrame.fromNbt(compound));
            }
        }
        return frames;
    }
    
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("entityId", entityId);
        tag.m_128359_("entityType", entityType);
        tag.m_128359_("entityName", entityName);
        tag.m_128365_("frames", framesToNbt());
        return tag;
    }
}
