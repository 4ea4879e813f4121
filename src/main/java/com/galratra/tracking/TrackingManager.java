package com.galratra.tracking;

import com.galratra.GalraTraMod;
import com.galratra.combat.CombatDisconnect;
import com.galratra.combat.CombatDisconnectStorage;
import com.galratra.combat.CombatTracker;
import com.galratra.compat.tacz.TACZCompat;
import com.galratra.compat.tacz.TACZTracker;
import com.galratra.config.ReplayConfig;
import com.galratra.events.InventoryEvents;
import com.galratra.inventory.InventoryTracker;
import com.galratra.permissions.PermissionManager;
import com.galratra.report.ReportManager;
import com.galratra.report.ReportReason;
import com.galratra.session.NearbyEntityData;
import com.galratra.session.NearbyPlayerData;
import com.galratra.session.PendingDeathSession;
import com.galratra.session.ReplaySession;
import com.galratra.session.SessionStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Central manager for all player and entity tracking.
 * 
 * This class coordinates:
 * - Adding/removing player, inventory and combat trackers
 * - Recording ticks for all tracked players and entities
 * - Creating replay sessions when deaths or combat disconnects occur
 * - Cleaning up old replay data
 */
public class TrackingManager {
    
    // Configuration
    public static double getPlayerTrackingRadius() {
        // Radii are read from config on every call rather than cached here.
        return ReplayConfig.PLAYER_TRACKING_RADIUS.get();
    }
    
    public static double getEntityTrackingRadius() {
        return ReplayConfig.ENTITY_TRACKING_RADIUS.get();
    }
    
    /** Maximum nearby players to track simultaneously */
    public static final int MAX_NEARBY_PLAYERS = 10;
    
    /** Maximum nearby entities to track simultaneously */
    public static final int MAX_NEARBY_ENTITIES = 20;
    
    // Active player trackers: player UUID -> tracker
    private static final Map<UUID, PlayerTracker> playerTrackers = new ConcurrentHashMap<>();
    
    // Entity trackers: entity ID -> tracker
    private static final Map<Integer, EntityTracker> entityTrackers = new ConcurrentHashMap<>();
    
    // Inventory trackers: player UUID -> tracker
    private static final Map<UUID, InventoryTracker> inventoryTrackers = new ConcurrentHashMap<>();
    
    // Combat trackers: player UUID -> tracker (for disconnect detection)
    private static final Map<UUID, CombatTracker> combatTrackers = new ConcurrentHashMap<>();
    
    // Pending death sessions (waiting for post-death recording to complete)
    private static final List<PendingDeathSession> pendingDeathSessions = new ArrayList<>();
    
    // Server reference (for world/player lookups)
    private static MinecraftServer server;
    
    // Session storage
    private static SessionStorage sessionStorage;
    
    // Combat disconnect storage
    private static CombatDisconnectStorage combatDisconnectStorage;
    
    // Tick counter for periodic cleanup
    private static int tickCounter = 0;
    
    // Deferred cleanups: UUID -> disconnect timestamp
    // Allows access to inventory tabs after player leaves while still cleaning up eventually
    private static final Map<UUID, Long> deferredCleanups = new ConcurrentHashMap<>();
    
    // Time to keep data after disconnect (15 minutes)
    private static final long DEFERRED_CLEANUP_DELAY_MS = 15 * 60 * 1000L;
    
    /**
     * Initialize the tracking manager with server reference.
     */
    public static void init(MinecraftServer serverInstance) {
        // init replaces storage and clears all state, so calling it again starts from scratch.
        server = serverInstance;
        sessionStorage = new SessionStorage(server);
        combatDisconnectStorage = new CombatDisconnectStorage(server);
        playerTrackers.clear();
        entityTrackers.clear();
        inventoryTrackers.clear();
        combatTrackers.clear();
        // This list is a plain ArrayList, so every access to it is guarded by synchronizing on the
        // list itself. The other maps are concurrent.
        synchronized (pendingDeathSessions) {
            pendingDeathSessions.clear();
        }
        tickCounter = 0;
        deferredCleanups.clear();
        GalraTraMod.LOGGER.info("TrackingManager initialized");
    }
    
    /**
     * Shutdown the tracking manager.
     */
    public static void shutdown() {
        // Finalize any pending sessions with whatever data they have
        synchronized (pendingDeathSessions) {
            // Pending sessions are finalized here with however many post-death ticks they have so
            // far. This has to happen before sessionStorage is set to null further down, or
            // finalizePendingSession builds the session but never saves it.
            for (PendingDeathSession pending : pendingDeathSessions) {
                if (!pending.isFinalized()) {
                    finalizePendingSession(pending);
                }
            }
            pendingDeathSessions.clear();
        }
        
        playerTrackers.clear();
        entityTrackers.clear();
        inventoryTrackers.clear();
        combatTrackers.clear();
        deferredCleanups.clear();
        server = null;
        sessionStorage = null;
        combatDisconnectStorage = null;
        GalraTraMod.LOGGER.info("TrackingManager shutdown");
    }
    
    // ========== Player Tracker Management ==========
    
    /**
     * Start tracking a player.
     */
    public static void startTracking(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        String name = player.m_7755_().getString();
        
        // Create player tracker if not exists
        if (!playerTrackers.containsKey(uuid)) {
            PlayerTracker tracker = new PlayerTracker(player);
            playerTrackers.put(uuid, tracker);
            GalraTraMod.LOGGER.debug("Started tracking player: {}", name);
        }
        
        // Create inventory tracker if not exists
        if (!inventoryTrackers.containsKey(uuid)) {
            // Inventory and combat trackers are kept from an earlier session if cleanup has not
            // yet removed them.
            inventoryTrackers.put(uuid, new InventoryTracker(uuid, name));
        }
        
        // Create combat tracker if not exists
        if (!combatTrackers.containsKey(uuid)) {
            combatTrackers.put(uuid, new CombatTracker(uuid, name));
        }
    }
    
    /**
     * Stop tracking a player.
     * 
     * Inventory and combat data are NOT removed here - they are only removed
     * during periodic cleanup via deferredCleanups, to allow access to the
     * inventory tab after the player leaves.
     */
    public static void stopTracking(ServerPlayer player) {
        UUID playerUuid = player.m_20148_();
        
        // Handle combat disconnect check if player was in combat
        handleCombatDisconnect(player);
        
        // Remove position/movement tracker immediately (high-frequency data, no longer needed)
        PlayerTracker removed = playerTrackers.remove(playerUuid);
        if (removed != null) {
            GalraTraMod.LOGGER.debug("Stopped tracking player: {}", removed.getPlayerName());
        }
        
        // Handle player disconnection in pending death sessions
        synchronized (pendingDeathSessions) {
            for (PendingDeathSession pending : pendingDeathSessions) {
                // Each pending session records the disconnect, so the replay can mark when this
                // player left during the post-death window.
                pending.onPlayerDisconnect(playerUuid);
            }
        }
        
        // Close inventory session if player was viewing inventory when disconnecting
        InventoryTracker invTracker = inventoryTrackers.get(playerUuid);
        if (invTracker != null && invTracker.hasActiveSession()) {
            invTracker.onContainerClose();
        }
        
        // Clear TACZ tracking for disconnected player
        if (TACZCompat.isTACZLoaded()) {
            TACZTracker.clearPlayer(playerUuid);
        }
        
        InventoryEvents.cleanupPlayer(playerUuid);
        
        // Schedule deferred cleanup of inventory/combat trackers
        deferredCleanups.put(playerUuid, System.currentTimeMillis());
    }
    
    /**
     * Get or create an entity tracker for a living entity.
     * Returns null for players.
     */
    public static EntityTracker getOrCreateEntityTracker(LivingEntity entity) {
        // Don't track players
        if (entity instanceof ServerPlayer) {
            return null;
        }
        
        int entityId = entity.m_19879_();
        // Trackers are keyed by entity ID, so a second call for the same entity returns the
        // existing tracker.
        return entityTrackers.computeIfAbsent(entityId, id -> {
            GalraTraMod.LOGGER.debug("Started tracking entity: {} ({})", 
                entity.m_7755_().getString(), entity.m_6095_());
            return new EntityTracker(entity);
        });
    }
    
    /**
     * Get entity tracker by ID, or null if not tracked.
     */
    @Nullable
    public static EntityTracker getEntityTracker(int entityId) {
        return entityTrackers.get(entityId);
    }
    
    /**
     * Get player tracker for a player UUID, or null if not tracked.
     */
    @Nullable
    public static PlayerTracker getTracker(UUID playerUuid) {
        return playerTrackers.get(playerUuid);
    }
    
    /**
     * Get player tracker for a player, or null if not tracked.
     */
    @Nullable
    public static PlayerTracker getTracker(ServerPlayer player) {
        return getTracker(player.m_20148_());
    }
    
    // ========== Tick Recording ==========
    
    /**
     * Record a tick for all tracked players and nearby entities.
     * 
     * Players are always tracked by UUID regardless of distance.
     * Entities are tracked by ID, with deduplication to avoid slowdowns
     * when multiple players are nearby the same entities.
     */
    public static void tickAll() {
        if (server == null) return;
        
        tickCounter++;
        
        // Track which entities have been recorded this tick (avoid duplicates)
        Set<Integer> entitiesTrackedThisTick = new HashSet<>();
        
        // Record tick for each online player
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PlayerTracker tracker = playerTrackers.get(player.m_20148_());
            if (tracker != null) {
                tracker.recordTick(player);
            }
            
            // Check for nearby entities to track
            double entityRadius = getEntityTrackingRadius();
            player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(entityRadius),
                e -> !(e instanceof ServerPlayer) && e.m_6084_()
            ).forEach(entity -> {
                int entityId = entity.m_19879_();
                
                // Skip if already tracked this tick
                if (entitiesTrackedThisTick.contains(entityId)) return;
                entitiesTrackedThisTick.add(entityId);
                
                // Get or create tracker and record
                EntityTracker entityTracker = getOrCreateEntityTracker(entity);
                if (entityTracker != null) {
                    entityTracker.recordTick(entity);
                }
            });
        }
        
        // Clean up stale entity trackers (entities that haven't been updated recently)
        long now = System.currentTimeMillis();
        // Example: with 30 stale seconds and now = 1,000,000 ms, the threshold is 970,000 ms.
        // Trackers last ticked before then are dropped.
        long staleThreshold = now - (ReplayConfig.ENTITY_TRACKER_STALE_SECONDS.get() * 1000L);
        
        entityTrackers.entrySet().removeIf(entry -> {
            long lastTick = entry.getValue().getLastTickTime();
            // A tracker whose last tick time is zero or less is never removed as stale. A tracker
            // is removed only once it has stopped being refreshed for longer than the configured
            // time.
            return lastTick > 0 && lastTick < staleThreshold;
        });
        
        // Process pending death sessions (for post-death recording)
        tickPendingSessions();
        
        // Periodic cleanup
        int cleanupInterval = ReplayConfig.CLEANUP_INTERVAL_TICKS.get();
        // The cleanup interval must be positive, because a modulo by zero throws. The cleanup runs
        // on every tick count that is an exact multiple of the interval.
        if (tickCounter % cleanupInterval == 0) {
            runPeriodicCleanup();
        }
    }
    
    /**
     * Get all player trackers within range of a position.
     * Used for creating synchronized replay sessions.
     */
    public static Map<UUID, PlayerTracker> getNearbyPlayerTrackers(ServerPlayer centerPlayer) {
        Map<UUID, PlayerTracker> nearby = new ConcurrentHashMap<>();
        
        for (ServerPlayer otherPlayer : server.m_6846_().m_11314_()) {
            // Players are compared by level reference, so only those in the victim's level count.
            if (otherPlayer.m_9236_() != centerPlayer.m_9236_()) continue;
            
            double distance = otherPlayer.m_20270_(centerPlayer);
            if (distance <= getPlayerTrackingRadius()) {
                PlayerTracker tracker = playerTrackers.get(otherPlayer.m_20148_());
                if (tracker != null) {
                    nearby.put(otherPlayer.m_20148_(), tracker);
                }
            }
        }
        
        return nearby;
    }
    
    /**
     * Get all entity trackers within range of a position that are being tracked.
     */
    public static Map<Integer, EntityTracker> getNearbyEntityTrackers(ServerPlayer centerPlayer) {
        Map<Integer, EntityTracker> nearby = new ConcurrentHashMap<>();
        
        double entityRadius = getEntityTrackingRadius();
        
        centerPlayer.m_9236_().m_6443_(
            LivingEntity.class,
            centerPlayer.m_20191_().m_82400_(entityRadius),
            e -> !(e instanceof ServerPlayer) && e.m_6084_()
        ).forEach(entity -> {
            EntityTracker tracker = entityTrackers.get(entity.m_19879_());
            if (tracker != null) {
                nearby.put(entity.m_19879_(), tracker);
            }
        });
        
        return nearby;
    }
    
    // ========== Session Creation ==========
    
    /**
     * Called when a player dies.
     * Gathers all tracked data and creates replay sessions.
     * 
     * If a post-death duration is configured, creates a PendingDeathSession
     * that will record a few extra seconds after death to capture what other
     * tracked entities do after the victim dies.
     * 
     * @param victim The player who died
     * @param killerPlayer The attacking player (null if not a player)
     * @param killerEntity The attacking entity (null if not an entity or is player)
     * @return The created replay session, or null if not tracked OR if post-death recording is needed
     */
    public static ReplaySession createDeathSession(
            ServerPlayer victim,
            @Nullable ServerPlayer killerPlayer,
            @Nullable LivingEntity killerEntity) {
        
        // Get victim tracker
        PlayerTracker victimTracker = getTracker(victim);
        if (victimTracker == null) {
            GalraTraMod.LOGGER.warn("No tracker found for victim: {}", victim.m_7755_().getString());
            return null;
        }
        
        // Get killer data
        PlayerTracker killerPlayerTracker = killerPlayer != null ? getTracker(killerPlayer) : null;
        EntityTracker killerEntityTracker = null;
        if (killerEntity != null && !(killerEntity instanceof ServerPlayer)) {
            killerEntityTracker = getEntityTracker(killerEntity.m_19879_());
            // A killer entity without a tracker gets a one-frame tracker from its current state.
            // This tracker is not stored in entityTrackers.
            if (killerEntityTracker == null) {
                // Create a temporary tracker with current state for non-tracked entities
                killerEntityTracker = new EntityTracker(killerEntity);
                killerEntityTracker.recordTick(killerEntity);
            }
        }
        
        // Get equipment snapshots
        ItemStack[] victimEquip = victimTracker.getEquipmentSnapshot();
        
        // Log equipment for debugging
        ItemStack mainHand = victimEquip[4]; // mainhand slot
        GalraTraMod.LOGGER.info("Victim equipment captured - main hand: {}", 
            mainHand != null && !mainHand.m_41619_() ? mainHand.m_41720_().toString() : "empty");
        
        if (killerPlayerTracker != null) {
            ItemStack[] killerEquip = killerPlayerTracker.getEquipmentSnapshot();
            ItemStack killerMainHand = killerEquip[4];
            GalraTraMod.LOGGER.info("Killer equipment captured - main hand: {}", 
                killerMainHand != null && !killerMainHand.m_41619_() ? killerMainHand.m_41720_().toString() : "empty");
        }
        
        // Determine if we should record post-death data
        int postDeathSeconds = ReplayConfig.POST_DEATH_DURATION_SECONDS.get();
        
        if (postDeathSeconds > 0) {
            // Create a pending session that will record post-death data
            PendingDeathSession pending = createPendingSession(
                victim, killerPlayer, killerEntity,
                victimTracker, killerPlayerTracker, killerEntityTracker,
                victimEquip, postDeathSeconds * 20  // Convert seconds to ticks
            );
            
            if (pending != null) {
                synchronized (pendingDeathSessions) {
                    pendingDeathSessions.add(pending);
                }
                String killerName = killerPlayer != null ? killerPlayer.m_7755_().getString() :
                                   (killerEntity != null ? killerEntity.m_7755_().getString() : "Environment");
                GalraTraMod.LOGGER.info("Created pending death session for {} (killer: {}, {}s post-death)",
                    victim.m_7755_().getString(),
                    killerName,
                    postDeathSeconds);
            }
            // Null is returned whenever post-death recording is enabled, whether or not a pending
            // session was actually created. The finished session is saved later by
            // finalizePendingSession.
            return null; // Session will be created later
        }
        
        // No post-death recording needed - create session immediately
        return createImmediateSession(
            victim, killerPlayer, killerEntity,
            victimTracker, killerPlayerTracker, killerEntityTracker, victimEquip
        );
    }
    
    /**
     * Create a replay session immediately (when post-death recording is disabled).
     */
    private static ReplaySession createImmediateSession(
            ServerPlayer victim,
            @Nullable ServerPlayer killerPlayer,
            @Nullable LivingEntity killerEntity,
            PlayerTracker victimTracker,
            @Nullable PlayerTracker killerPlayerTracker,
            @Nullable EntityTracker killerEntityTracker,
            ItemStack[] victimEquip) {
        
        // Collect nearby player data
        List<NearbyPlayerData> nearbyPlayers = collectNearbyPlayers(victim, killerPlayer);
        
        // Collect nearby entity data with TIME-FILTERING to avoid retroactive frames
        List<ReplayFrame> victimFramesList = victimTracker.getFrames();
        int victimFrameCount = victimFramesList.size();
        
        // Calculate time range of the victim's replay
        long startTime = victimFramesList.isEmpty() ? 0 : victimFramesList.get(0).getTimestamp();
        long endTime = victimFramesList.isEmpty() ? 0 : victimFramesList.get(victimFramesList.size() - 1).getTimestamp();
        
        // Collect nearby entities, using the victim's replay time range for tracked ones
        List<NearbyEntityData> nearbyEntities = collectNearbyEntities(victim, killerEntity, startTime, endTime, victimFrameCount);
        
        // Create replay session
        ReplaySession session = new ReplaySession(
            victim,
            killerPlayer,
            killerEntity,
            victimTracker.getFrames(),
            victimEquip,
            killerPlayerTracker != null ? killerPlayerTracker.getFrames() : null,
            killerPlayerTracker != null ? killerPlayerTracker.getEquipmentSnapshot() : null,
            killerEntityTracker,
            nearbyPlayers,
            nearbyEntities
        );
        
        // Log if TACZ data was captured
        if (session.hasTACZData()) {
            GalraTraMod.LOGGER.info("TACZ data captured: victim={} shots, killer={} shots",
                session.getVictimShots().size(),
                session.getKillerShots().size());
        }
        
        // Save session
        if (sessionStorage != null) {
            sessionStorage.saveSession(session);
            String killerName = killerPlayer != null ? killerPlayer.m_7755_().getString() :
                               (killerEntity != null ? killerEntity.m_7755_().getString() : "Environment");
            GalraTraMod.LOGGER.info("Saved replay session: {} (victim: {}, killer: {})",
                session.getSessionId(),
                victim.m_7755_().getString(),
                killerName);
        }
        
        return session;
    }
    
    /**
     * Collect data for nearby players (within tracking range, not victim or killer).
     */
    private static List<NearbyPlayerData> collectNearbyPlayers(ServerPlayer victim, @Nullable ServerPlayer killerPlayer) {
        List<NearbyPlayerData> nearbyPlayers = new ArrayList<>();
        List<ServerPlayer> sortedPlayers = new ArrayList<>();
        
        for (ServerPlayer otherPlayer : server.m_6846_().m_11314_()) {
            // Skip victim and killer
            if (otherPlayer.m_20148_().equals(victim.m_20148_())) continue;
            if (killerPlayer != null && otherPlayer.m_20148_().equals(killerPlayer.m_20148_())) continue;
            
            // Must be same dimension
            if (otherPlayer.m_9236_() != victim.m_9236_()) continue;
            
            double distance = otherPlayer.m_20270_(victim);
            if (distance <= getPlayerTrackingRadius()) {
                sortedPlayers.add(otherPlayer);
            }
        }
        
        // Sort by distance (closest first)
        sortedPlayers.sort((a, b) -> Double.compare(a.m_20270_(victim), b.m_20270_(victim)));
        
        // Take only MAX_NEARBY_PLAYERS closest
        for (int i = 0; i < Math.min(sortedPlayers.size(), MAX_NEARBY_PLAYERS); i++) {
            ServerPlayer otherPlayer = sortedPlayers.get(i);
            PlayerTracker tracker = playerTrackers.get(otherPlayer.m_20148_());
            if (tracker != null) {
                nearbyPlayers.add(new NearbyPlayerData(otherPlayer, tracker, false));
            }
        }
        
        GalraTraMod.LOGGER.info("Captured {} nearby players (max {}) within {} blocks",
            nearbyPlayers.size(), MAX_NEARBY_PLAYERS, getPlayerTrackingRadius());
        return nearbyPlayers;
    }
    
    /**
     * Collect data for nearby living entities (within tracking range, not players or the killer).
     * 
     * Tracked entities get frames filtered to the victim's replay time range;
     * untracked entities get their current position only.
     * 
     * @param victim The victim player
     * @param killerEntity The killer entity (to exclude from nearby list)
     * @param startTime Start timestamp of victim's replay
     * @param endTime End timestamp of victim's replay
     * @param victimFrameCount Number of frames in victim's replay
     */
    private static List<NearbyEntityData> collectNearbyEntities(
            ServerPlayer victim, 
            @Nullable LivingEntity killerEntity,
            long startTime,
            long endTime,
            int victimFrameCount) {
        List<NearbyEntityData> nearbyEntities = new ArrayList<>();
        
        // Get all living entities nearby, excluding:
        // - The killer
        // - Any player (players are tracked separately)
        UUID killerEntityUUID = killerEntity != null ? killerEntity.m_20148_() : null;
        
        List<LivingEntity> sortedEntities = new ArrayList<>(victim.m_9236_().m_6443_(
            LivingEntity.class,
            victim.m_20191_().m_82400_(getEntityTrackingRadius()),
            e -> !(e instanceof ServerPlayer) && e.m_6084_()
        ));
        
        // Remove killer from list
        sortedEntities.removeIf(e -> killerEntityUUID != null && e.m_20148_().equals(killerEntityUUID));
        
        // Sort by distance (closest first)
        sortedEntities.sort((a, b) -> Double.compare(a.m_20270_(victim), b.m_20270_(victim)));
        
        // Take only MAX_NEARBY_ENTITIES closest
        for (int i = 0; i < Math.min(sortedEntities.size(), MAX_NEARBY_ENTITIES); i++) {
            LivingEntity entity = sortedEntities.get(i);
            EntityTracker tracker = entityTrackers.get(entity.m_19879_());
            if (tracker != null) {
                // Pass time range for filtering frames
                nearbyEntities.add(new NearbyEntityData(entity, tracker, false, startTime, endTime, victimFrameCount));
            } else {
                // Fallback: capture current position
                nearbyEntities.add(new NearbyEntityData(entity, false));
            }
        }
        
        GalraTraMod.LOGGER.info("Captured {} nearby entities (max {}) within {} blocks (time range: {}ms)",
            nearbyEntities.size(), MAX_NEARBY_ENTITIES, getEntityTrackingRadius(), endTime - startTime);
        return nearbyEntities;
    }
    
    // ========== Post-Death Recording ==========
    
    /**
     * Create a pending death session that will be finalized after post-death recording.
     */
    private static PendingDeathSession createPendingSession(
            ServerPlayer victim,
            @Nullable ServerPlayer killerPlayer,
            @Nullable LivingEntity killerEntity,
            PlayerTracker victimTracker,
            @Nullable PlayerTracker killerPlayerTracker,
            @Nullable EntityTracker killerEntityTracker,
            ItemStack[] victimEquip,
            int postDeathDurationTicks) {
        
        // Get pre-death frames
        List<ReplayFrame> victimPreDeathFrames = victimTracker.getFrames();
        List<ReplayFrame> killerPreDeathFrames = killerPlayerTracker != null ? killerPlayerTracker.getFrames() : null;
        ItemStack[] killerPlayerEquipment = killerPlayerTracker != null ? killerPlayerTracker.getEquipmentSnapshot() : null;
        
        // Capture killer entity metadata and pre-death frames
        String killerEntityType = null;
        String killerEntityName = null;
        List<EntityFrame> killerEntityPreDeathFrames = null;
        if (killerEntityTracker != null) {
            killerEntityType = killerEntityTracker.getEntityType();
            killerEntityName = killerEntityTracker.getEntityName();

            long startTime = victimPreDeathFrames.isEmpty() ? 0 : victimPreDeathFrames.get(0).getTimestamp();
            long endTime = victimPreDeathFrames.isEmpty() ? 0 : victimPreDeathFrames.get(victimPreDeathFrames.size() - 1).getTimestamp();
            killerEntityPreDeathFrames = killerEntityTracker.getFramesInTimeRange(startTime, endTime);
            // Falls back to the killer's most recent frames, the same number as the victim's, when
            // none fall inside the victim's time range.
            if (killerEntityPreDeathFrames.isEmpty()) {
                killerEntityPreDeathFrames = killerEntityTracker.getLastFrames(victimPreDeathFrames.size());
            }
        } else if (killerEntity != null && killerPlayer == null) {
            // FALLBACK: create basic data if no tracker available
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(killerEntity.m_6095_());
            // "unknown" is stored when the entity type has no registry key.
            killerEntityType = type != null ? type.toString() : "unknown";
            killerEntityName = killerEntity.m_7755_().getString();
            killerEntityPreDeathFrames = new ArrayList<>();
            killerEntityPreDeathFrames.add(EntityFrame.capture(killerEntity));
        }
        
        // Collect nearby players (for recording post-death movements)
        Set<UUID> trackedPlayerUUIDs = new HashSet<>();
        List<PendingDeathSession.NearbyPlayerSnapshot> nearbyPlayerSnapshots = new ArrayList<>();
        List<ServerPlayer> sortedPlayers = new ArrayList<>();
        
        for (ServerPlayer otherPlayer : server.m_6846_().m_11314_()) {
            if (otherPlayer.m_20148_().equals(victim.m_20148_())) continue;
            if (killerPlayer != null && otherPlayer.m_20148_().equals(killerPlayer.m_20148_())) continue;
            if (otherPlayer.m_9236_() != victim.m_9236_()) continue;
            
            double distance = otherPlayer.m_20270_(victim);
            if (distance <= getPlayerTrackingRadius()) {
                sortedPlayers.add(otherPlayer);
            }
        }
        
        sortedPlayers.sort((a, b) -> Double.compare(a.m_20270_(victim), b.m_20270_(victim)));
        
        for (int i = 0; i < Math.min(sortedPlayers.size(), MAX_NEARBY_PLAYERS); i++) {
            ServerPlayer otherPlayer = sortedPlayers.get(i);
            PlayerTracker tracker = playerTrackers.get(otherPlayer.m_20148_());
            if (tracker != null) {
                nearbyPlayerSnapshots.add(new PendingDeathSession.NearbyPlayerSnapshot(
                    otherPlayer.m_20148_(),
                    otherPlayer.m_7755_().getString(),
                    tracker.getFrames(),
                    tracker.getEquipmentSnapshot(),
                    false
                ));
                trackedPlayerUUIDs.add(otherPlayer.m_20148_());
            }
        }
        
        // The killer is only added to the tracked set here. The killer's frames are kept
        // separately and are never added as a nearby snapshot.
        if (killerPlayer != null) {
            trackedPlayerUUIDs.add(killerPlayer.m_20148_());
        }
        
        // Collect nearby LIVING entities (mobs and NPCs, not players)
        Set<Integer> trackedEntityIds = new HashSet<>();
        List<PendingDeathSession.NearbyEntitySnapshot> nearbyEntitySnapshots = new ArrayList<>();
        
        UUID killerEntityUUID = killerEntity != null ? killerEntity.m_20148_() : null;
        List<LivingEntity> sortedEntities = new ArrayList<>(victim.m_9236_().m_6443_(
            LivingEntity.class,
            victim.m_20191_().m_82400_(getEntityTrackingRadius()),
            e -> !(e instanceof ServerPlayer) && e.m_6084_()
        ));
        // The killer entity is matched by UUID and left out of the nearby entities.
        sortedEntities.removeIf(e -> killerEntityUUID != null && e.m_20148_().equals(killerEntityUUID));
        sortedEntities.sort((a, b) -> Double.compare(a.m_20270_(victim), b.m_20270_(victim)));
        
        long victimStartTime = victimPreDeathFrames.isEmpty() ? 0 : victimPreDeathFrames.get(0).getTimestamp();
        long victimEndTime = victimPreDeathFrames.isEmpty() ? 0 : victimPreDeathFrames.get(victimPreDeathFrames.size() - 1).getTimestamp();
        
        // The limit counts both tracked and untracked entities. Untracked ones get a single frame
        // from their current state.
        for (int i = 0; i < Math.min(sortedEntities.size(), MAX_NEARBY_ENTITIES); i++) {
            LivingEntity entity = sortedEntities.get(i);
            EntityTracker tracker = entityTrackers.get(entity.m_19879_());
            if (tracker != null) {
                List<EntityFrame> entityFrames = tracker.getFramesInTimeRange(victimStartTime, victimEndTime);
                // Same fallback as for the killer entity: the latest frames, one per victim
                // pre-death frame.
                if (entityFrames.isEmpty()) {
                    entityFrames = tracker.getLastFrames(victimPreDeathFrames.size());
                }
                nearbyEntitySnapshots.add(new PendingDeathSession.NearbyEntitySnapshot(
                    entity.m_19879_(),
                    ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) != null ? ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString() : "unknown",
                    entity.m_7755_().getString(),
                    entityFrames,
                    false
                ));
                trackedEntityIds.add(entity.m_19879_());
            } else {
                // UNTRACKED entities get a single frame from current state
                nearbyEntitySnapshots.add(new PendingDeathSession.NearbyEntitySnapshot(
                    entity.m_19879_(),
                    ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) != null ? ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString() : "unknown",
                    entity.m_7755_().getString(),
                    List.of(EntityFrame.capture(entity)),
                    false
                ));
            }
        }
        
        // TACZ shots and projectiles (pre-death context)
        List<TACZTracker.GunShotFrame> victimShots = null;
        List<TACZTracker.GunShotFrame> killerShots = null;
        List<TACZTracker.ProjectileFrame> victimProjectiles = null;
        List<TACZTracker.ProjectileFrame> killerProjectiles = null;
        List<TACZTracker.GunShotFrame> allNearbyShots = new ArrayList<>();
        
        // TACZ data is only gathered when there are pre-death frames. Otherwise the victim and
        // killer shot lists stay null and the nearby list stays empty.
        if (TACZCompat.isTACZLoaded() && !victimPreDeathFrames.isEmpty()) {
            // The shot window reaches 100 ms past each end of the victim's frames. Example: frames
            // from 1,000 to 6,000 ms give a window of 900 to 6,100 ms.
            long taczStart = victimStartTime - 100; // 100ms before
            long taczEnd = victimEndTime + 100;   // 100ms after (pre-death part)
            
            victimShots = TACZTracker.getShotsInTimeWindow(victim.m_20148_(), taczStart, taczEnd);
            victimProjectiles = TACZTracker.getProjectilesInTimeWindow(victim.m_20148_(), taczStart, taczEnd);
            
            if (killerPlayer != null) {
                killerShots = TACZTracker.getShotsInTimeWindow(killerPlayer.m_20148_(), taczStart, taczEnd);
                killerProjectiles = TACZTracker.getProjectilesInTimeWindow(killerPlayer.m_20148_(), taczStart, taczEnd);
            }
            
            // The victim's shots can be null here, so an empty list stands in for them.
            allNearbyShots.addAll(victimShots != null ? victimShots : Collections.emptyList());
            if (killerShots != null) allNearbyShots.addAll(killerShots);
            for (var snapshot : nearbyPlayerSnapshots) {
                allNearbyShots.addAll(TACZTracker.getShotsInTimeWindow(snapshot.playerId, taczStart, taczEnd));
            }
        }
        
        GalraTraMod.LOGGER.info("Pending session: {} nearby players, {} nearby entities",
            nearbyPlayerSnapshots.size(), nearbyEntitySnapshots.size());
        
        return new PendingDeathSession(
            victim.m_20148_(),
            victim.m_7755_().getString(),
            victimPreDeathFrames,
            victimEquip,
            victim.m_20182_(),
            victim.m_9236_().m_46472_().m_135782_().toString(),
            killerPlayer != null ? killerPlayer.m_20148_() : null,
            killerPlayer != null ? killerPlayer.m_7755_().getString() : null,
            killerPreDeathFrames,
            killerPlayerEquipment,
            killerEntityType,
            killerEntityName,
            killerEntityPreDeathFrames,
            nearbyPlayerSnapshots,
            nearbyEntitySnapshots,
            trackedPlayerUUIDs,
            trackedEntityIds,
            postDeathDurationTicks,
            victimShots, killerShots, victimProjectiles, killerProjectiles, allNearbyShots
        );
    }
    
    /**
     * Tick all pending death sessions and finalize those that are ready.
     */
    private static void tickPendingSessions() {
        if (pendingDeathSessions.isEmpty()) return;
        
        List<PendingDeathSession> toFinalize = new ArrayList<>();
        
        synchronized (pendingDeathSessions) {
            Iterator<PendingDeathSession> it = pendingDeathSessions.iterator();
            while (it.hasNext()) {
                PendingDeathSession pending = it.next();
                pending.tick();
                
                if (pending.isReady()) {
                    toFinalize.add(pending);
                    it.remove();
                }
            }
        }
        
        // Finalize outside of synchronized block
        for (PendingDeathSession pending : toFinalize) {
            finalizePendingSession(pending);
        }
    }
    
    /**
     * Finalize a pending death session and create the actual replay.
     */
    private static void finalizePendingSession(PendingDeathSession pending) {
        // The flag is set before any work is done, so a session reached from both shutdown and the
        // tick path is only built and saved once.
        if (pending.isFinalized()) return;
        pending.setFinalized();
        
        int postDeathTicks = pending.getTicksElapsed();
        int preDeathVictimFrameCount = pending.getVictimPreDeathFrames().size();
        
        // Death tick = index of the first post-death frame
        int deathTick = preDeathVictimFrameCount;
        
        // Build victim replay: pre-death frames + ONLY death frames (body stays dead)
        List<ReplayFrame> victimFrames = new ArrayList<>(pending.getVictimPreDeathFrames());
        ReplayFrame lastVictimFrame = victimFrames.isEmpty() ? null : victimFrames.get(victimFrames.size() - 1);
        
        // If there are no pre-death frames, no dead frames are added and the total frame count
        // stays zero.
        if (lastVictimFrame != null) {
            for (int i = 0; i < postDeathTicks; i++) {
                victimFrames.add(createDeadFrame(lastVictimFrame, i + 1));
            }
        }
        
        int totalFrameCount = victimFrames.size();
        
        // Build killer player frames: pre-death + post-death
        List<ReplayFrame> killerPlayerFrames = null;
        if (pending.getKillerPlayerId() != null && pending.getKillerPreDeathFrames() != null) {
            killerPlayerFrames = new ArrayList<>(pending.getKillerPreDeathFrames());
            PlayerTracker killerTracker = playerTrackers.get(pending.getKillerPlayerId());
            if (killerTracker != null) {
                // This takes as many of the newest frames as ticks have elapsed. They match the
                // dead frames one for one only if the tracker added one frame per tick during the
                // post-death window.
                killerPlayerFrames.addAll(killerTracker.getLastFrames(postDeathTicks));
            }
            // A killer who is still tracked is padded or trimmed to the full length, including
            // post-death frames. A killer whose tracker is gone has only pre-death frames, so
            // those are aligned to deathTick instead.
            killerPlayerFrames = alignPlayerFrames(killerPlayerFrames, killerTracker != null ? totalFrameCount : deathTick);
        }
        
        // Build killer entity frames: pre-death frames only
        List<EntityFrame> killerEntityFrames = null;
        if (pending.getKillerEntityPreDeathFrames() != null) {
            killerEntityFrames = new ArrayList<>(pending.getKillerEntityPreDeathFrames());
            // Pre-death frames are aligned (padded or trimmed) to the death tick; playback holds the last one after it.
            killerEntityFrames = alignEntityFrames(killerEntityFrames, deathTick);
        }
        
        // Build nearby players: pre-death + post-death (or pre-death only if disconnected)
        List<NearbyPlayerData> nearbyPlayers = new ArrayList<>();
        for (PendingDeathSession.NearbyPlayerSnapshot snapshot : pending.getNearbyPlayerSnapshots()) {
            List<ReplayFrame> combinedFrames = new ArrayList<>(snapshot.preDeathFrames);
            
            PlayerTracker tracker = playerTrackers.get(snapshot.playerId);
            if (tracker != null) {
                combinedFrames.addAll(tracker.getLastFrames(postDeathTicks));
            }
            
            combinedFrames = alignPlayerFrames(combinedFrames, tracker != null ? totalFrameCount : deathTick);
            
            NearbyPlayerData data = new NearbyPlayerData(
                snapshot.playerId,
                snapshot.playerName,
                combinedFrames,
                snapshot.equipment,
                snapshot.isKiller
            );
            
            // If this player disconnected, mark the tick at which they left.
            Integer disconnectTickOffset = pending.getPlayerDisconnectTicks().get(snapshot.playerId);
            if (disconnectTickOffset != null) {
                // Disconnect offsets are counted from the death, so they are shifted by deathTick
                // to index into the combined frame list.
                data.setDisconnected(deathTick + disconnectTickOffset);
            }
            
            nearbyPlayers.add(data);
        }
        
        // Build nearby entities: pre-death + post-death
        List<NearbyEntityData> nearbyEntities = new ArrayList<>();
        for (PendingDeathSession.NearbyEntitySnapshot snapshot : pending.getNearbyEntitySnapshots()) {
            List<EntityFrame> combinedFrames = new ArrayList<>(snapshot.preDeathFrames);
            
            EntityTracker tracker = entityTrackers.get(snapshot.entityId);
            if (tracker != null) {
                combinedFrames.addAll(tracker.getLastFrames(postDeathTicks));
            }
            
            // Entities are always aligned to the total count, even when their tracker is gone. In
            // that case the pre-death frames get copies of the first frame added in front, so they
            // end on the last tick instead of at the death tick.
            combinedFrames = alignEntityFrames(combinedFrames, totalFrameCount);
            nearbyEntities.add(new NearbyEntityData(
                snapshot.entityId,
                snapshot.entityType,
                snapshot.entityName,
                combinedFrames,
                snapshot.isKiller
            ));
        }
        
        // TACZ shots (post-death extension)
        List<TACZTracker.GunShotFrame> victimShots = pending.getVictimPreDeathShots();
        List<TACZTracker.GunShotFrame> killerShots = pending.getKillerPreDeathShots();
        List<TACZTracker.ProjectileFrame> victimProjectiles = pending.getVictimPreDeathProjectiles();
        List<TACZTracker.ProjectileFrame> killerProjectiles = pending.getKillerPreDeathProjectiles();
        List<TACZTracker.GunShotFrame> allNearbyShots = new ArrayList<>(pending.getAllNearbyPreDeathShots());
        
        if (TACZCompat.isTACZLoaded()) {
            long postDeathStart = pending.getPreDeathEndTimestamp();
            // The post-death window runs from the end of the pre-death data to 100 ms past the
            // current time.
            long postDeathEnd = System.currentTimeMillis() + 100; // Tiny buffer
            
            if (pending.getKillerPlayerId() != null) {
                var postKillerShots = TACZTracker.getShotsInTimeWindow(pending.getKillerPlayerId(), postDeathStart, postDeathEnd);
                if (killerShots != null) {
                    // Create a modifiable list
                    killerShots = new ArrayList<>(killerShots);
                    killerShots.addAll(postKillerShots);
                } else {
                    killerShots = new ArrayList<>(postKillerShots);
                }
                allNearbyShots.addAll(postKillerShots);
            }
            
            for (var snapshot : pending.getNearbyPlayerSnapshots()) {
                allNearbyShots.addAll(TACZTracker.getShotsInTimeWindow(snapshot.playerId, postDeathStart, postDeathEnd));
            }
        }
        
        // Create the final replay session
        ReplaySession session = new ReplaySession(
            pending.getVictimId(),
            pending.getVictimName(),
            victimFrames,
            pending.getVictimEquipment(),
            pending.getKillerPlayerId(),
            pending.getKillerPlayerName(),
            killerPlayerFrames,
            pending.getKillerPlayerEquipment(),
            pending.getKillerEntityType(),
            pending.getKillerEntityName(),
            killerEntityFrames,
            pending.getDeathPosition(),
            pending.getDimension(),
            nearbyPlayers,
            nearbyEntities,
            deathTick,
            victimShots, killerShots, victimProjectiles, killerProjectiles, allNearbyShots
        );
        
        // Mark killer as disconnected if they left during the post-death window
        if (pending.getKillerPlayerId() != null) {
            Integer killerDisconnectOffset = pending.getPlayerDisconnectTicks().get(pending.getKillerPlayerId());
            if (killerDisconnectOffset != null) {
                // The killer's disconnect offset is shifted by deathTick in the same way as those
                // of nearby players.
                session.setKillerDisconnect(deathTick + killerDisconnectOffset);
                GalraTraMod.LOGGER.info("Killer {} disconnected during post-death window at tick {}",
                    pending.getKillerPlayerName(), deathTick + killerDisconnectOffset);
            }
        }
        
        // Save session
        if (sessionStorage != null) {
            sessionStorage.saveSession(session);
            GalraTraMod.LOGGER.info(
                "Finalized pending death session: {} (victim: {}, {} total frames, death at tick {})",
                session.getSessionId(),
                pending.getVictimName(),
                totalFrameCount,
                deathTick
            );
        }
    }
    
    /**
     * Create a "body" frame - valid but persistent dead state.
     */
    private static ReplayFrame createDeadFrame(ReplayFrame lastAliveFrame, int tickOffset) {
        return new ReplayFrame.Builder()
            .timestamp(lastAliveFrame.getTimestamp() + tickOffset * 50L)
            .gameTick(lastAliveFrame.getGameTick() + tickOffset)
            .position(lastAliveFrame.getPosition())  // Stay at death spot
            .rotation(lastAliveFrame.getYaw(), lastAliveFrame.getPitch(), lastAliveFrame.getHeadYaw())
            .sneaking(false)
            .sprinting(false)
            .swimming(false)
            .onGround(true)
            .flying(false)
            .pose(Pose.DYING)  // Dead pose, but NOT an invalid action
            .velocity(Vec3.f_82478_)
            .action(ReplayFrame.ActionType.NONE)
            .hurtTime(0)
            .health(0.0f)
            .useItemRemainingTicks(0)
            .build();
    }
    
    /**
     * Align a list of player frames to a target count by padding or trimming.
     * If padding, copies the first available frame (known state).
     * If trimming, takes the LAST N frames.
     */
    private static List<ReplayFrame> alignPlayerFrames(List<ReplayFrame> frames, int targetCount) {
        // An empty list is returned unchanged, so its length can be shorter than the target.
        // Callers get it back at length zero.
        if (frames.size() == targetCount) return frames;
        if (frames.isEmpty()) return frames;
        
        // Example: 3 frames padded to 5 gives [f0, f0, f0, f1, f2]. The padding entries are the
        // same frame instance, not copies.
        if (frames.size() < targetCount) {
            // Pad at START: prepend copies of first frame
            List<ReplayFrame> padded = new ArrayList<>();
            ReplayFrame first = frames.get(0);
            int padding = targetCount - frames.size();
            for (int i = 0; i < padding; i++) {
                padded.add(first);
            }
            padded.addAll(frames);
            return padded;
        } else {
            // Trim: take LAST N frames (ensures we have the most relevant ending)
            return new ArrayList<>(frames.subList(frames.size() - targetCount, frames.size()));
        }
    }
    
    /**
     * Align a list of entity frames (same logic as players).
     */
    private static List<EntityFrame> alignEntityFrames(List<EntityFrame> frames, int targetCount) {
        if (frames.size() == targetCount) return frames;
        if (frames.isEmpty()) return frames;
        
        if (frames.size() < targetCount) {
            List<EntityFrame> padded = new ArrayList<>();
            EntityFrame first = frames.get(0);
            int padding = targetCount - frames.size();
            for (int i = 0; i < padding; i++) {
                padded.add(first);
            }
            padded.addAll(frames);
            return padded;
        } else {
            return new ArrayList<>(frames.subList(frames.size() - targetCount, frames.size()));
        }
    }
    
    /**
     * Perform periodic cleanup of old data.
     */
    private static void runPeriodicCleanup() {
        GalraTraMod.LOGGER.debug("Running periodic cleanup...");
        
        // Clean up old session files
        if (sessionStorage != null) {
            sessionStorage.periodicCleanup();
        }
        
        // Clean up old combat disconnect records
        if (combatDisconnectStorage != null) {
            combatDisconnectStorage.cleanup();
        }
        
        // Process deferred cleanups (remove data for players who left 15+ minutes ago)
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> it = deferredCleanups.entrySet().iterator();
        int cleaned = 0;
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            // The delay is 900,000 ms. Entries are only checked when periodic cleanup runs, so
            // removal can happen up to one cleanup interval later than that.
            if (now - entry.getValue() >= DEFERRED_CLEANUP_DELAY_MS) {
                UUID playerUuid = entry.getKey();
                // Only remove if the player is NOT currently tracked (not reconnected)
                if (!playerTrackers.containsKey(playerUuid)) {
                    inventoryTrackers.remove(playerUuid);
                    combatTrackers.remove(playerUuid);
                    cleaned++;
                }
                // The entry is dropped whether or not anything was removed. The player's next
                // disconnect schedules a new one.
                it.remove();
            }
        }
        if (cleaned > 0) {
            GalraTraMod.LOGGER.debug("Deferred cleanup: removed {} inventory/combat trackers", cleaned);
        }
        
        // Clean up expired reports
        ReportManager.periodicCleanup();
    }
    
    // ========== Getters ==========
    
    @Nullable
    public static SessionStorage getSessionStorage() {
        return sessionStorage;
    }
    
    @Nullable
    public static MinecraftServer getServer() {
        return server;
    }
    
    public static int getTrackedPlayerCount() {
        return playerTrackers.size();
    }
    
    public static int getTrackedEntityCount() {
        return entityTrackers.size();
    }
    
    // ========== Inventory Tracker Management ==========
    
    /**
     * Get inventory tracker for a player.
     */
    @Nullable
    public static InventoryTracker getInventoryTracker(UUID playerUuid) {
        return inventoryTrackers.get(playerUuid);
    }
    
    /**
     * Get or create inventory tracker for a player.
     */
    public static InventoryTracker getOrCreateInventoryTracker(ServerPlayer player) {
        // The name is captured only when the tracker is first created.
        return inventoryTrackers.computeIfAbsent(
            player.m_20148_(), 
            uuid -> new InventoryTracker(uuid, player.m_7755_().getString())
        );
    }
    
    // ========== Combat Tracker Management ==========
    
    /**
     * Get combat tracker for a player.
     */
    @Nullable
    public static CombatTracker getCombatTracker(UUID playerUuid) {
        return combatTrackers.get(playerUuid);
    }
    
    /**
     * Get or create combat tracker for a player.
     */
    public static CombatTracker getOrCreateCombatTracker(ServerPlayer player) {
        return combatTrackers.computeIfAbsent(
            player.m_20148_(),
            uuid -> new CombatTracker(uuid, player.m_7755_().getString())
        );
    }
    
    /**
     * Handle a player disconnect - check if they were in combat.
     * Called from stopTracking().
     */
    public static void handleCombatDisconnect(ServerPlayer player) {
        CombatTracker tracker = combatTrackers.get(player.m_20148_());
        if (tracker != null && tracker.isInCombat()) {
            // Update final state
            tracker.updatePosition(player.m_20182_(), player.m_9236_().m_46472_().m_135782_().toString());
            tracker.updateHealth(player.m_21223_());
            
            // Create replay session for combat disconnect (BEFORE creating disconnect record)
            ReplaySession combatSession = createCombatDisconnectSession(player, tracker);
            
            // Create disconnect record and link session
            CombatDisconnect disconnect = tracker.createDisconnectRecord();
            
            // Link the replay session to the disconnect record
            if (combatSession != null) {
                disconnect.addRelatedSession(combatSession.getSessionId());
            }
            
            // Also link recent sessions involving this player
            if (sessionStorage != null) {
                List<ReplaySession> relatedSessions = sessionStorage.getSessionsByPlayer(player.m_20148_());
                // Recent sessions are those stamped within the combat timeout of now. This can
                // include the replay created just above, which is already linked.
                long cutoff = System.currentTimeMillis() - CombatTracker.getCombatTimeoutMs();
                
                for (ReplaySession session : relatedSessions) {
                    if (session.getTimestamp() >= cutoff) {
                        disconnect.addRelatedSession(session.getSessionId());
                    }
                }
            }
            
            // Save disconnect record
            if (combatDisconnectStorage != null) {
                combatDisconnectStorage.save(disconnect);
            }
            
            // Notify staff
            notifyCombatDisconnect(disconnect);
            
            // Auto-report the opponent for combat logging
            UUID opponentUuid = null;
            String opponentName = null;
            if (tracker.getLastAttacker() != null) {
                opponentUuid = tracker.getLastAttacker();
                opponentName = tracker.getLastAttackerName();
            } else if (tracker.getLastVictim() != null) {
                opponentUuid = tracker.getLastVictim();
                opponentName = tracker.getLastVictimName();
            }
            // An auto-report is sent only when both the opponent's UUID and name are known. If the
            // player has no last attacker, the last victim is used instead.
            if (opponentUuid != null && opponentName != null) {
                ReportManager.submitAutoReport(
                    opponentUuid, opponentName,
                    player.m_20148_(), player.m_7755_().getString(),
                    ReportReason.COMBAT_DISCONNECT
                );
            }
            
            GalraTraMod.LOGGER.info("Combat disconnect detected: {} ({}HP, {}s in combat)",
                player.m_7755_().getString(),
                tracker.getLastHealth(),
                tracker.getCombatDuration() / 1000);
        }
    }
    
    /**
     * Create a replay session for a combat disconnect.
     * Captures the player's recorded activity plus nearby context.
     */
    @Nullable
    private static ReplaySession createCombatDisconnectSession(
            ServerPlayer player,
            CombatTracker combatTracker
    ) {
        // Get player tracker
        PlayerTracker playerTracker = getTracker(player);
        if (playerTracker == null) {
            GalraTraMod.LOGGER.warn("No tracker found for combat disconnect player: {}", 
                player.m_7755_().getString());
            return null;
        }
        
        // Get opponent if available
        ServerPlayer opponent = null;
        if (combatTracker.getLastAttacker() != null && server != null) {
            // The last attacker is preferred. The last victim is used only if no attacker is found
            // online.
            opponent = server.m_6846_().m_11259_(combatTracker.getLastAttacker());
        }
        if (opponent == null && combatTracker.getLastVictim() != null && server != null) {
            opponent = server.m_6846_().m_11259_(combatTracker.getLastVictim());
        }
        
        // Get opponent tracker if available
        PlayerTracker opponentTracker = opponent != null ? getTracker(opponent) : null;
        
        // Get equipment snapshot
        ItemStack[] playerEquip = playerTracker.getEquipmentSnapshot();
        
        // Collect nearby players
        List<NearbyPlayerData> nearbyPlayers = collectNearbyPlayers(player, opponent);
        
        // Collect nearby entities
        List<ReplayFrame> playerFrames = playerTracker.getFrames();
        int frameCount = playerFrames.size();
        // With no frames, the time range is 0 to 0.
        long startTime = playerFrames.isEmpty() ? 0 : playerFrames.get(0).getTimestamp();
        long endTime = playerFrames.isEmpty() ? 0 : playerFrames.get(playerFrames.size() - 1).getTimestamp();
        // No killer is passed, so no entity is excluded from the nearby list.
        List<NearbyEntityData> nearbyEntities = collectNearbyEntities(player, null, startTime, endTime, frameCount);
        
        // Create replay session - no death-related data
        ReplaySession session = new ReplaySession(
            player,
            opponent,
            null, // no killer entity for combat disconnect
            playerFrames,
            playerEquip,
            opponentTracker != null ? opponentTracker.getFrames() : null,
            opponentTracker != null ? opponentTracker.getEquipmentSnapshot() : null,
            null, // no killer entity tracker
            nearbyPlayers,
            nearbyEntities
        );
        
        // Save session
        if (sessionStorage != null) {
            sessionStorage.saveSession(session);
            GalraTraMod.LOGGER.info("Saved combat disconnect replay: {} (opponent: {})",
                session.getSessionId(),
                opponent != null ? opponent.m_7755_().getString() : "none");
        }
        
        return session;
    }
    
    /**
     * Notify online staff about a combat disconnect.
     */
    private static void notifyCombatDisconnect(CombatDisconnect disconnect) {
        if (server == null) return;
        
        Component message = Component.m_237113_(
            String.format("[Deco Combat] %s s'est deconnecte en combat! (%.1f HP)",
                disconnect.getPlayerName(),
                disconnect.getHealthAtDisconnect()
            )
        ).m_130938_(style -> style.m_178520_(0xFF7700)); // Orange
        
        for (ServerPlayer admin : server.m_6846_().m_11314_()) {
            if (PermissionManager.isStaff(admin)) {
                admin.m_213846_(message);
            }
        }
    }
    
    /**
     * Get the combat disconnect storage.
     */
    @Nullable
    public static CombatDisconnectStorage getCombatDisconnectStorage() {
        return combatDisconnectStorage;
    }
    
    /**
     * Get recent combat disconnects.
     */
    public static List<CombatDisconnect> getRecentCombatDisconnects(int count) {
        if (combatDisconnectStorage != null) {
            return combatDisconnectStorage.getRecent(count);
        }
        // With no storage, a new empty mutable list is returned instead of null.
        return new ArrayList<>();
    }
}
