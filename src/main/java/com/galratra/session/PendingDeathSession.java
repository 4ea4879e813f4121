/*
 * Holds everything captured at one player's death so that a replay can be built once a fixed
 * number of post-death ticks has passed. The constructor freezes the pre-death frames, equipment,
 * killer data, nearby snapshots and shot records. A caller drives the session by calling tick()
 * each tick and polling isReady(). When isReady() turns true it reads the getters and calls
 * setFinalized(), which stops counting and keeps isReady() false from then on. Between
 * construction and finalization, onPlayerDisconnect() records the tick at which each tracked
 * player first left.
 */
package com.galratra.session;

import com.galratra.compat.tacz.TACZTracker;
import com.galratra.tracking.EntityFrame;
import com.galratra.tracking.ReplayFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class PendingDeathSession {

    private final UUID victimId;
    private final String victimName;
    /**
     * Filled from a copy made in the constructor, so later changes to the caller's list do not
     * reach this session.
     */
    private final List<ReplayFrame> victimPreDeathFrames;
    private final ItemStack[] victimEquipment;
    private final Vec3 deathPosition;
    private final String dimension;
    @Nullable
    private final UUID killerPlayerId;
    @Nullable
    private final String killerPlayerName;
    /**
     * Null when there is no killer player; the killer-entity fields below carry a non-player
     * killer.
     */
    @Nullable
    private final List<ReplayFrame> killerPreDeathFrames;
    @Nullable
    private final ItemStack[] killerPlayerEquipment;
    @Nullable
    private final String killerEntityType;
    @Nullable
    private final String killerEntityName;
    @Nullable
    private final List<EntityFrame> killerEntityPreDeathFrames;

    private final List<NearbyPlayerSnapshot> nearbyPlayerSnapshots;
    private final List<NearbyEntitySnapshot> nearbyEntitySnapshots;

    @Nullable
    private final List<TACZTracker.GunShotFrame> victimPreDeathShots;
    @Nullable
    private final List<TACZTracker.GunShotFrame> killerPreDeathShots;
    @Nullable
    private final List<TACZTracker.ProjectileFrame> victimPreDeathProjectiles;
    @Nullable
    private final List<TACZTracker.ProjectileFrame> killerPreDeathProjectiles;
    /**
     * Never null after construction, unlike the per-player shot lists above.
     */
    private final List<TACZTracker.GunShotFrame> allNearbyPreDeathShots;

    /**
     * Limits which players onPlayerDisconnect() records.
     */
    private final Set<UUID> trackedPlayerUUIDs;
    private final Set<Integer> trackedEntityIds;

    /**
     * Number of tick() calls needed before isReady() reports true.
     */
    private final int postDeathDurationTicks;
    private int ticksElapsed;
    private boolean finalized;

    /**
     * Maps a player to the value of ticksElapsed at their first disconnect, measured from the
     * moment of death.
     */
    private final Map<UUID, Integer> playerDisconnectTicks;
    /**
     * Wall-clock milliseconds taken when the session is built, marking the end of the pre-death
     * window.
     */
    private final long preDeathEndTimestamp;

    /**
     * Lists and sets are copied, but the equipment arrays and the four nullable shot and
     * projectile lists are stored as given. A null passed for any non-nullable list or set throws
     * NullPointerException from the copy constructor.
     */
    public PendingDeathSession(
            UUID victimId,
            String victimName,
            List<ReplayFrame> victimPreDeathFrames,
            ItemStack[] victimEquipment,
            Vec3 deathPosition,
            String dimension,
            @Nullable UUID killerPlayerId,
            @Nullable String killerPlayerName,
            @Nullable List<ReplayFrame> killerPreDeathFrames,
            @Nullable ItemStack[] killerPlayerEquipment,
            @Nullable String killerEntityType,
            @Nullable String killerEntityName,
            @Nullable List<EntityFrame> killerEntityPreDeathFrames,
            List<NearbyPlayerSnapshot> nearbyPlayerSnapshots,
            List<NearbyEntitySnapshot> nearbyEntitySnapshots,
            Set<UUID> trackedPlayerUUIDs,
            Set<Integer> trackedEntityIds,
            int postDeathDurationTicks,
            @Nullable List<TACZTracker.GunShotFrame> victimPreDeathShots,
            @Nullable List<TACZTracker.GunShotFrame> killerPreDeathShots,
            @Nullable List<TACZTracker.ProjectileFrame> victimPreDeathProjectiles,
            @Nullable List<TACZTracker.ProjectileFrame> killerPreDeathProjectiles,
            List<TACZTracker.GunShotFrame> allNearbyPreDeathShots) {
        this.victimId = victimId;
        this.victimName = victimName;
        this.victimPreDeathFrames = new ArrayList<>(victimPreDeathFrames);
        this.victimEquipment = victimEquipment;
        this.deathPosition = deathPosition;
        this.dimension = dimension;
        this.killerPlayerId = killerPlayerId;
        this.killerPlayerName = killerPlayerName;
        // Nullable lists are copied only when present, so null still means no killer player.
        this.killerPreDeathFrames = killerPreDeathFrames != null ? new ArrayList<>(killerPreDeathFrames) : null;
        this.killerPlayerEquipment = killerPlayerEquipment;
        this.killerEntityType = killerEntityType;
        this.killerEntityName = killerEntityName;
        this.killerEntityPreDeathFrames = killerEntityPreDeathFrames != null
                ? new ArrayList<>(killerEntityPreDeathFrames) : null;
        this.nearbyPlayerSnapshots = new ArrayList<>(nearbyPlayerSnapshots);
        this.nearbyEntitySnapshots = new ArrayList<>(nearbyEntitySnapshots);
        this.trackedPlayerUUIDs = new HashSet<>(trackedPlayerUUIDs);
        this.trackedEntityIds = new HashSet<>(trackedEntityIds);
        this.postDeathDurationTicks = postDeathDurationTicks;
        this.ticksElapsed = 0;
        this.finalized = false;
        this.playerDisconnectTicks = new HashMap<>();
        // Taken at construction rather than passed in, so it reflects when the session was
        // created.
        this.preDeathEndTimestamp = System.currentTimeMillis();
        this.victimPreDeathShots = victimPreDeathShots;
        this.killerPreDeathShots = killerPreDeathShots;
        this.victimPreDeathProjectiles = victimPreDeathProjectiles;
        this.killerPreDeathProjectiles = killerPreDeathProjectiles;
        // A null argument becomes an empty list, so getAllNearbyPreDeathShots() never returns
        // null.
        this.allNearbyPreDeathShots = allNearbyPreDeathShots != null ? allNearbyPreDeathShots : new ArrayList<>();
    }

    /**
     * Once finalized, the counter freezes at its last value.
     */
    public void tick() {
        if (finalized) {
            return;
        }
        ticksElapsed++;
    }

    /**
     * With postDeathDurationTicks of 100, this becomes true after the 100th tick() call. A value
     * of zero or less makes it true right away. It stays false after setFinalized(), so a poller
     * handles each session only once.
     */
    public boolean isReady() {
        return ticksElapsed >= postDeathDurationTicks && !finalized;
    }

    /**
     * Players outside trackedPlayerUUIDs are ignored. For a tracked player only the first call
     * counts: a disconnect at tick 40 stores 40, and a later call at tick 60 leaves it at 40.
     * There is no finalized check here.
     */
    public void onPlayerDisconnect(UUID playerId) {
        if (trackedPlayerUUIDs.contains(playerId) && !playerDisconnectTicks.containsKey(playerId)) {
            playerDisconnectTicks.put(playerId, ticksElapsed);
        }
    }

    /**
     * Call this after the session has been consumed, so that isReady() stops returning true and
     * tick() stops counting.
     */
    public void setFinalized() {
        this.finalized = true;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public UUID getVictimId() { return victimId; }
    public String getVictimName() { return victimName; }
    /**
     * Returns the internal list itself, so changes made by the caller alter this session's data.
     */
    public List<ReplayFrame> getVictimPreDeathFrames() { return victimPreDeathFrames; }
    public ItemStack[] getVictimEquipment() { return victimEquipment; }
    public Vec3 getDeathPosition() { return deathPosition; }
    public String getDimension() { return dimension; }

    @Nullable
    public UUID getKillerPlayerId() { return killerPlayerId; }
    @Nullable
    public String getKillerPlayerName() { return killerPlayerName; }
    @Nullable
    public List<ReplayFrame> getKillerPreDeathFrames() { return killerPreDeathFrames; }
    @Nullable
    public ItemStack[] getKillerPlayerEquipment() { return killerPlayerEquipment; }
    @Nullable
    public String getKillerEntityType() { return killerEntityType; }
    @Nullable
    public String getKillerEntityName() { return killerEntityName; }
    @Nullable
    public List<EntityFrame> getKillerEntityPreDeathFrames() { return killerEntityPreDeathFrames; }

    public List<NearbyPlayerSnapshot> getNearbyPlayerSnapshots() { return nearbyPlayerSnapshots; }
    public List<NearbyEntitySnapshot> getNearbyEntitySnapshots() { return nearbyEntitySnapshots; }
    public int getPostDeathDurationTicks() { return postDeathDurationTicks; }
    public int getTicksElapsed() { return ticksElapsed; }
    /**
     * Returns the live map, which onPlayerDisconnect() may still update.
     */
    public Map<UUID, Integer> getPlayerDisconnectTicks() { return playerDisconnectTicks; }
    public long getPreDeathEndTimestamp() { return preDeathEndTimestamp; }

    @Nullable public List<TACZTracker.GunShotFrame> getVictimPreDeathShots() { return victimPreDeathShots; }
    @Nullable public List<TACZTracker.GunShotFrame> getKillerPreDeathShots() { return killerPreDeathShots; }
    @Nullable public List<TACZTracker.ProjectileFrame> getVictimPreDeathProjectiles() { return victimPreDeathProjectiles; }
    @Nullable public List<TACZTracker.ProjectileFrame> getKillerPreDeathProjectiles() { return killerPreDeathProjectiles; }
    public List<TACZTracker.GunShotFrame> getAllNearbyPreDeathShots() { return allNearbyPreDeathShots; }

    /**
     * Per-player record of frames and equipment taken at death; isKiller marks the player who made
     * the kill.
     */
    public static class NearbyPlayerSnapshot {
        public final UUID playerId;
        public final String playerName;
        public final List<ReplayFrame> preDeathFrames;
        public final ItemStack[] equipment;
        public final boolean isKiller;

        public NearbyPlayerSnapshot(UUID playerId, String playerName,
                List<ReplayFrame> preDeathFrames, ItemStack[] equipment, boolean isKiller) {
            this.playerId = playerId;
            this.playerName = playerName;
            // The frame list is copied, while the equipment array is kept by reference.
            this.preDeathFrames = new ArrayList<>(preDeathFrames);
            this.equipment = equipment;
            this.isKiller = isKiller;
        }
    }

    /**
     * Per-entity record for non-player entities near the death, keyed by the numeric entityId
     * rather than a UUID.
     */
    public static class NearbyEntitySnapshot {
        public final int entityId;
        public final String entityType;
        public final String entityName;
        public final List<EntityFrame> preDeathFrames;
        public final boolean isKiller;

        public NearbyEntitySnapshot(int entityId, String entityType, String entityName,
                List<EntityFrame> preDeathFrames, boolean isKiller) {
            this.entityId = entityId;
            this.entityType = entityType;
            this.entityName = entityName;
            // Copied, so a null preDeathFrames throws NullPointerException here.
            this.preDeathFrames = new ArrayList<>(preDeathFrames);
            this.isKiller = isKiller;
        }
    }
}
