/*
 * Drives client-side playback of a recorded replay session through static fields shared by every
 * method. startReplay must run first. It ends any earlier playback through stopReplay, builds fake
 * player and mob entities from each recorded list's first frame, and hands a non-player killer to
 * FakeEntityRenderer and shot data to TACZReplayRenderer. Each later call to tick moves a playhead
 * made of currentTick and partialTick forward by the speed factor, then pushes the matching frames
 * to every entity. Playback ends once the playhead reaches the session duration. pause, setSpeed
 * and seek only change fields that the next tick reads.
 */
package com.galratra.replay;

import com.galratra.GalraTraMod;
import com.galratra.compat.tacz.TACZCompat;
import com.galratra.compat.tacz.TACZReplayRenderer;
import com.galratra.config.ReplayConfig;
import com.galratra.session.NearbyEntityData;
import com.galratra.session.NearbyPlayerData;
import com.galratra.session.ReplaySession;
import com.galratra.tracking.EntityFrame;
import com.galratra.tracking.ReplayFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side manager for replay playback.
 * Creates fake player entities and interpolates between frames for smooth playback.
 */
@OnlyIn(Dist.CLIENT)
public class ClientReplayManager {
    
    /**
     * The session being played, or null when nothing plays. tick, seek and the progress getters
     * check it before reading durations, and stopReplay sets it back to null.
     */
    private static ReplaySession currentSession = null;
    
    // Main entities (victim and optional player killer)
    private static FakePlayerEntity victimEntity = null;
    /**
     * Set only when the session reports a player killer whose frame list exists and is not empty.
     * tick skips it while it is null.
     */
    private static FakePlayerEntity killerPlayerEntity = null;
    
    // Nearby entities, keyed by player UUID and entity ID
    private static final Map<UUID, FakePlayerEntity> nearbyPlayerEntities = new HashMap<>();
    /**
     * Keyed by the recorded entity ID. tick looks up each mob by the same ID from the session's
     * nearby entity list, so a mob that failed to build has no entry and is skipped.
     */
    private static final Map<Integer, LivingEntity> nearbyMobEntities = new HashMap<>();
    
    /**
     * True from a successful startReplay until stopReplay. tick needs it true and paused false
     * before it advances anything.
     */
    private static boolean playing = false;
    /**
     * Pausing only freezes tick. The entities and the session stay in place until stopReplay.
     */
    private static boolean paused = false;
    /**
     * Recorded ticks to advance per call to tick. startReplay loads it from the config, and
     * setSpeed keeps it within 0.25 to 2.0.
     */
    private static float speed = 1.0f;
    
    // Playback position (subtick)
    private static int currentTick = 0;
    /**
     * Fractional tick in the range 0 up to but not including 1, collected by tick. It is passed to
     * the player entities and to the killer and bullet renderers along with currentTick.
     */
    private static float partialTick = 0.0f;
    
    /**
     * Start playing a replay.
     */
    public static void startReplay(ReplaySession session) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level there is nothing to create entities in. The method returns before
        // stopReplay, so any replay already running keeps playing.
        if (level == null) {
            GalraTraMod.LOGGER.warn("Cannot start replay - no level");
            return;
        }
        
        // Releases the entities and renderer sessions of any earlier replay before the shared
        // static fields are overwritten below.
        stopReplay();
        
        currentSession = session;
        playing = true;
        paused = false;
        speed = ReplayConfig.DEFAULT_PLAYBACK_SPEED.get().floatValue();
        currentTick = 0;
        partialTick = 0.0f;
        
        // Create victim entity
        List<ReplayFrame> victimFrames = session.getVictimFrames();
        // With no victim frames no victim entity is made. tick still runs, because updateEntity
        // ignores a null entity.
        if (!victimFrames.isEmpty()) {
            victimEntity = new FakePlayerEntity(level, 
                session.getVictimId(), 
                session.getVictimName(),
                session.getVictimEquipment());
            // Places the new entity at frame 0 so it shows the recorded start before the first
            // tick moves it.
            victimEntity.applyFrame(victimFrames.get(0));
            
            // Set death info if victim died
            if (session.getDeathTick() >= 0) {
                // A negative death tick means no death was recorded. When there is one, the entity
                // receives the effective death tick, not the raw value.
                victimEntity.setDeathInfo(session.getEffectiveDeathTick());
            }
            
            GalraTraMod.LOGGER.info("Created victim replay entity: {}", session.getVictimName());
        }
        
        // Create killer player entity if applicable (entities are handled by FakeEntityRenderer)
        if (session.hasPlayerKiller() && session.getKillerFrames() != null) {
            List<ReplayFrame> killerFrames = session.getKillerFrames();
            if (!killerFrames.isEmpty()) {
                killerPlayerEntity = new FakePlayerEntity(level,
                    session.getKillerId(),
                    session.getKillerName(),
                    session.getKillerEquipment());
                killerPlayerEntity.applyFrame(killerFrames.get(0));
                
                // Check for killer disconnect
                if (session.isKillerDisconnected()) {
                    killerPlayerEntity.setDisconnectInfo(true, session.getKillerDisconnectTick());
                    GalraTraMod.LOGGER.info("Killer {} disconnected at tick {}", 
                        session.getKillerName(), session.getKillerDisconnectTick());
                }
                
                GalraTraMod.LOGGER.info("Created killer player replay entity: {}", session.getKillerName());
            }
        }
        
        // Create killer entity (non-player killer)
        if (session.hasEntityKiller()) {
            // Unlike the players, the non-player killer's entity and frames belong to
            // FakeEntityRenderer's own static fields. That class is advanced from tick and cleared
            // from stopReplay.
            FakeEntityRenderer.createEntity(session);
            GalraTraMod.LOGGER.info("Created killer entity replay: {} ({})", 
                session.getKillerEntityName(), session.getKillerEntityType());
        }
        
        // Create nearby player entities
        for (NearbyPlayerData nearbyData : session.getNearbyPlayers()) {
            if (!nearbyData.getFrames().isEmpty()) {
                FakePlayerEntity nearbyEntity = new FakePlayerEntity(level,
                    nearbyData.getPlayerId(),
                    nearbyData.getPlayerName(),
                    nearbyData.getEquipment());
                nearbyEntity.applyFrame(nearbyData.getFrames().get(0));
                
                // Set disconnect info if player disconnected during replay
                if (nearbyData.isDisconnectedDuringReplay()) {
                    nearbyEntity.setDisconnectInfo(true, nearbyData.getDisconnectTick());
                    GalraTraMod.LOGGER.info("Player {} disconnected at tick {}", 
                        nearbyData.getPlayerName(), nearbyData.getDisconnectTick());
                }
                
                // Keyed by player UUID, so a second entry with the same UUID replaces the first
                // entity in the map.
                nearbyPlayerEntities.put(nearbyData.getPlayerId(), nearbyEntity);
            }
        }
        
        if (!nearbyPlayerEntities.isEmpty()) {
            GalraTraMod.LOGGER.info("Created {} nearby player entities", nearbyPlayerEntities.size());
        }
        
        // Create nearby mob entities
        // The interpolation uses the same currentTick for all entities
        int victimFrameCount = victimFrames.size();
        // Every mob is indexed by the same currentTick as the victim, so frame i of each list must
        // describe the same recorded tick. The victim frame count is only logged so list lengths
        // can be compared.
        for (NearbyEntityData nearbyData : session.getNearbyEntities()) {
            if (!nearbyData.getFrames().isEmpty()) {
                // createMobEntity returns null for an unknown or non-living type or after any
                // exception. In that case the mob gets no map entry and is never updated.
                LivingEntity mobEntity = createMobEntity(level, nearbyData);
                if (mobEntity != null) {
                    nearbyMobEntities.put(nearbyData.getEntityId(), mobEntity);
                    GalraTraMod.LOGGER.debug("Created nearby mob {} with {} frames (victim has {} frames)", 
                        nearbyData.getEntityName(), nearbyData.getFrames().size(), victimFrameCount);
                }
            }
        }
        
        if (!nearbyMobEntities.isEmpty()) {
            GalraTraMod.LOGGER.info("Created {} nearby mob entities (aligned to {} frames)", 
                nearbyMobEntities.size(), victimFrameCount);
        }
        
        // Start TACZ bullet rendering if available
        if (TACZCompat.isTACZLoaded()) {
            // Shot counts are logged whenever the TACZ compat layer is loaded, even when the
            // session has no TACZ data to render.
            int victimShots = session.getVictimShots().size();
            int killerShots = session.getKillerShots().size();
            GalraTraMod.LOGGER.info("TACZ data: victim={} shots, killer={} shots", victimShots, killerShots);
            
            if (session.hasTACZData()) {
                TACZReplayRenderer.startSession(session);
                GalraTraMod.LOGGER.info("TACZ bullet rendering enabled for replay");
            }
        }
        
        GalraTraMod.LOGGER.info("Started replay: {} ({} frames)", 
            session.getSessionId(), session.getDurationTicks());
    }
    
    /**
     * Stop the current replay.
     */
    public static void stopReplay() {
        // Clean up victim entity
        if (victimEntity != null) {
            // Each entity gets the same call before its field or map entry is dropped. stopReplay
            // can therefore be called with nothing active: the null checks and empty maps make it
            // do only the resets.
            victimEntity.m_146870_();
            victimEntity = null;
        }
        
        // Clean up killer player entity
        if (killerPlayerEntity != null) {
            killerPlayerEntity.m_146870_();
            killerPlayerEntity = null;
        }
        
        // Clean up nearby player entities
        for (FakePlayerEntity entity : nearbyPlayerEntities.values()) {
            entity.m_146870_();
        }
        nearbyPlayerEntities.clear();
        
        // Clean up nearby mob entities
        for (LivingEntity entity : nearbyMobEntities.values()) {
            entity.m_146870_();
        }
        nearbyMobEntities.clear();
        
        // Clean up killer entity
        FakeEntityRenderer.cleanup();
        
        // Clean up TACZ bullet rendering
        TACZReplayRenderer.stopSession();
        
        // The speed is left unchanged because startReplay reloads it from the config.
        currentSession = null;
        playing = false;
        paused = false;
        currentTick = 0;
        partialTick = 0.0f;
        
        GalraTraMod.LOGGER.info("Stopped replay");
    }
    
    /**
     * Update the replay playback.
     */
    public static void tick() {
        // While paused nothing advances, so the playhead and every entity keep their last state.
        if (!playing || paused || currentSession == null) {
            return;
        }
        
        // Advance time by speed factor
        partialTick += speed;
        
        // Moves whole ticks out of the accumulator. At speed 0.25 currentTick goes up once every
        // fourth call. At 2.0 it goes up by two per call, so frame index 1, 3, 5… is never used.
        while (partialTick >= 1.0f) {
            partialTick -= 1.0f;
            currentTick++;
        }
        
        // Check if replay is complete
        if (currentTick >= currentSession.getDurationTicks()) {
            GalraTraMod.LOGGER.info("Replay complete");
            stopReplay();
            return;
        }
        
        // Update victim
        updateEntity(victimEntity, currentSession.getVictimFrames());
        
        // Update killer player
        if (killerPlayerEntity != null && currentSession.getKillerFrames() != null) {
            // The killer's frames are fetched from the session again on every tick rather than
            // cached here.
            updateEntity(killerPlayerEntity, currentSession.getKillerFrames());
        }
        
        // Update nearby players
        for (NearbyPlayerData nearbyData : currentSession.getNearbyPlayers()) {
            FakePlayerEntity entity = nearbyPlayerEntities.get(nearbyData.getPlayerId());
            if (entity != null) {
                updateEntity(entity, nearbyData.getFrames());
            }
        }
        
        // Update nearby mobs
        for (NearbyEntityData nearbyData : currentSession.getNearbyEntities()) {
            // Mobs are visited in the session's order and found by ID. Entities missing from the
            // map are left out.
            LivingEntity entity = nearbyMobEntities.get(nearbyData.getEntityId());
            if (entity != null) {
                updateMobEntity(entity, nearbyData.getFrames());
            }
        }
        
        // Update killer entity
        FakeEntityRenderer.update(currentTick, partialTick);
        
        // Update TACZ bullet rendering
        if (TACZReplayRenderer.isActive()) {
            // Gets the same playhead as every other entity, so the bullets stay in step with the
            // bodies.
            TACZReplayRenderer.update(currentTick, partialTick);
        }
    }
    
    /**
     * Update a replay entity with interpolation.
     */
    private static void updateEntity(FakePlayerEntity entity, List<ReplayFrame> frames) {
        // A missing entity or frame list makes the call a no-op. This is why tick can pass the
        // victim without checking it.
        if (entity == null || frames == null || frames.isEmpty()) {
            return;
        }
        
        // Clamps to the last frame, so a list shorter than the session holds its final pose. For
        // example, 50 frames at tick 70 gives index 49 and no next frame.
        int frameIndex = Math.min(currentTick, frames.size() - 1);
        ReplayFrame current = frames.get(frameIndex);
        // next is null on the last frame. It is still passed along with partialTick.
        ReplayFrame next = frameIndex + 1 < frames.size() ? frames.get(frameIndex + 1) : null;
        
        // The two frames and the fraction are given to the entity first, and applyInterpolated is
        // called after them.
        entity.setInterpolationFrames(current, next, partialTick);
        entity.applyInterpolated();
        
        // Periodically refresh equipment (every 20 ticks)
        if (currentTick % 20 == 0) {
            // Runs when currentTick is a multiple of 20. At low speeds tick sees the same
            // currentTick on several calls and refreshes each time. At a speed such as 1.5 whole
            // ticks are skipped and a multiple of 20 can be passed over.
            entity.refreshEquipment();
        }
    }
    
    /**
     * Pause the replay.
     */
    public static void pause() {
        // Does not check whether a replay is playing. The flag is cleared again by stopReplay or
        // startReplay.
        paused = true;
        GalraTraMod.LOGGER.debug("Replay paused");
    }
    
    /**
     * Resume the replay.
     */
    public static void resume() {
        paused = false;
        GalraTraMod.LOGGER.debug("Replay resumed");
    }
    
    /**
     * Toggle pause state.
     */
    public static void togglePause() {
        // Goes through pause and resume so each change is logged the same way.
        if (paused) {
            resume();
        } else {
            pause();
        }
    }
    
    /**
     * Set playback speed (0.25x to 2.0x).
     */
    public static void setSpeed(float newSpeed) {
        // Clamps out-of-range requests: 5.0 becomes 2.0 and 0.1 becomes 0.25. The change takes
        // effect on the next call to tick.
        speed = Math.max(0.25f, Math.min(2.0f, newSpeed));
        GalraTraMod.LOGGER.debug("Replay speed set to: {}", speed);
    }
    
    /**
     * Seek to a specific tick.
     */
    public static void seek(int tick) {
        if (currentSession == null) {
            return;
        }
        
        // Clamps into 0 to duration - 1: seek(-5) gives 0, and seek(1000) on a 200-tick session
        // gives 199. Entities are not moved here. They jump to the new frame on the next unpaused
        // tick.
        currentTick = Math.max(0, Math.min(tick, currentSession.getDurationTicks() - 1));
        partialTick = 0.0f;
        
        GalraTraMod.LOGGER.debug("Seeked to tick: {}", currentTick);
    }
    
    // Getters
    
    public static boolean isPlaying() {
        return playing;
    }
    
    public static boolean isPaused() {
        return paused;
    }
    
    public static float getSpeed() {
        return speed;
    }
    
    public static int getCurrentTick() {
        return currentTick;
    }
    
    public static float getPartialTick() {
        return partialTick;
    }
    
    @Nullable
    public static ReplaySession getCurrentSession() {
        return currentSession;
    }
    
    @Nullable
    public static FakePlayerEntity getVictimEntity() {
        return victimEntity;
    }
    
    @Nullable
    public static FakePlayerEntity getKillerPlayerEntity() {
        return killerPlayerEntity;
    }
    
    @Nullable
    public static LivingEntity getKillerMobEntity() {
        // The non-player killer is held by FakeEntityRenderer, not by this class.
        return FakeEntityRenderer.getKillerEntity();
    }
    
    /**
     * Get replay progress as a fraction (0.0 to 1.0).
     */
    public static float getProgress() {
        if (currentSession == null) {
            return 0.0f;
        }
        // While playing, currentTick stays below the duration, so the result stays under 1.0. For
        // example, tick 50 of 200 gives 0.25.
        return (float) currentTick / (float) currentSession.getDurationTicks();
    }
    
    /**
     * Get current time in seconds.
     */
    public static float getCurrentTimeSeconds() {
        // Uses 20 ticks per second, so tick 30 gives 1.5 seconds. No session check is needed,
        // because stopReplay sets currentTick back to 0.
        return currentTick / 20.0f;
    }
    
    /**
     * Get total duration in seconds.
     */
    public static float getTotalTimeSeconds() {
        if (currentSession == null) {
            return 0.0f;
        }
        // The session computes its own duration in seconds.
        return currentSession.getDurationSeconds();
    }
    
    /**
     * Create a mob entity from nearby entity data.
     */
    @Nullable
    private static LivingEntity createMobEntity(ClientLevel level, NearbyEntityData data) {
        try {
            // The recorded type string is parsed as a registry ID. A malformed string throws and
            // is caught below.
            ResourceLocation typeId = new ResourceLocation(data.getEntityType());
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(typeId);
            
            if (entityType == null) {
                GalraTraMod.LOGGER.warn("Unknown entity type: {}", data.getEntityType());
                return null;
            }
            
            Entity entity = entityType.m_20615_(level);
            // Non-living types are rejected because updateMobEntity writes fields that only
            // LivingEntity has.
            if (!(entity instanceof LivingEntity living)) {
                return null;
            }
            
            living.m_6593_(Component.m_237113_(data.getEntityName()));
            living.m_20340_(true);
            living.f_19794_ = true;
            living.m_20331_(true); // Make it invulnerable
            
            // Set initial position from first frame
            if (!data.getFrames().isEmpty()) {
                // Frame 0 is copied into each position and rotation field listed below. This gives
                // the same shape of state that updateMobEntity writes later with a previous and a
                // current frame.
                EntityFrame frame = data.getFrames().get(0);
                living.m_6034_(frame.getPosition().f_82479_, frame.getPosition().f_82480_, frame.getPosition().f_82481_);
                living.f_19854_ = frame.getPosition().f_82479_;
                living.f_19855_ = frame.getPosition().f_82480_;
                living.f_19856_ = frame.getPosition().f_82481_;
                living.f_19790_ = frame.getPosition().f_82479_;
                living.f_19791_ = frame.getPosition().f_82480_;
                living.f_19792_ = frame.getPosition().f_82481_;
                living.m_146922_(frame.getYaw());
                living.m_146926_(frame.getPitch());
                living.m_5616_(frame.getHeadYaw());
                living.f_19859_ = frame.getYaw();
                living.f_19860_ = frame.getPitch();
                living.f_20886_ = frame.getHeadYaw();
                living.f_20883_ = frame.getYBodyRot();
                living.f_20884_ = frame.getYBodyRot();
            }
            
            return living;
        } catch (Exception e) {
            // A failure only drops this one mob. The replay carries on without it.
            GalraTraMod.LOGGER.warn("Failed to create entity {}: {}", data.getEntityType(), e.getMessage());
            return null;
        }
    }
    
    /**
     * Update a mob entity with interpolation.
     */
    private static void updateMobEntity(LivingEntity entity, List<EntityFrame> frames) {
        if (entity == null || frames == null || frames.isEmpty()) {
            return;
        }
        
        // Uses the same clamp as updateEntity, so a short mob list freezes on its last frame.
        int frameIndex = Math.min(currentTick, frames.size() - 1);
        EntityFrame current = frames.get(frameIndex);
        // At frame 0 the previous frame is the current one, so both sets of fields get the same
        // values.
        EntityFrame previous = frameIndex > 0 ? frames.get(frameIndex - 1) : current;
        
        // Set old positions for interpolation
        entity.f_19854_ = previous.getPosition().f_82479_;
        entity.f_19855_ = previous.getPosition().f_82480_;
        entity.f_19856_ = previous.getPosition().f_82481_;
        entity.f_19790_ = previous.getPosition().f_82479_;
        entity.f_19791_ = previous.getPosition().f_82480_;
        entity.f_19792_ = previous.getPosition().f_82481_;
        // Fields in this first block receive the previous frame's values, and the calls below
        // receive the current frame. Unlike the player entities, partialTick is not used here.
        entity.f_19859_ = previous.getYaw();
        entity.f_19860_ = previous.getPitch();
        entity.f_20886_ = previous.getHeadYaw();
        entity.f_20884_ = previous.getYBodyRot();
        
        // Set current position
        entity.m_6034_(current.getPosition().f_82479_, current.getPosition().f_82480_, current.getPosition().f_82481_);
        entity.m_146922_(current.getYaw());
        entity.m_146926_(current.getPitch());
        entity.m_5616_(current.getHeadYaw());
        entity.f_20883_ = current.getYBodyRot();
        entity.f_20916_ = current.getHurtTime();
        
        // Sync swinging
        if (current.isSwinging()) {
            // The swing call is made only when the flag is set. A false flag leaves the entity's
            // swing state as it is.
            entity.m_6674_(entity.m_7655_());
        }
    }
    
    /**
     * Get nearby player entities.
     */
    public static Map<UUID, FakePlayerEntity> getNearbyPlayerEntities() {
        // Returns the live map, not a copy. stopReplay clears it, so a caller keeping the
        // reference sees it empty once playback ends.
        return nearbyPlayerEntities;
    }
    
    /**
     * Get nearby mob entities.
     */
    public static Map<Integer, LivingEntity> getNearbyMobEntities() {
        return nearbyMobEntities;
    }
}
