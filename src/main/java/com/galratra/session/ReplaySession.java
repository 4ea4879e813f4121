/*
 * Packages one player death as a replayable record: the victim's frames and equipment, an optional
 * player or entity killer, nearby players and entities, and optional gun-shot and projectile data.
 * It is converted to and from NBT. The public constructor that takes live server objects aligns
 * killer-entity frames to the victim's frame count and gathers shots over a widened time window.
 * The other public constructor stores precomputed values, and the private one rebuilds what toNbt
 * wrote. Apart from the killer-disconnect pair set through setKillerDisconnect, all state is fixed
 * at construction. The victim frame count drives duration, the effective death tick and
 * entity-frame alignment.
 */
package com.galratra.session;

import com.galratra.compat.tacz.TACZCompat;
import com.galratra.compat.tacz.TACZTracker;
import com.galratra.tracking.EntityFrame;
import com.galratra.tracking.EntityTracker;
import com.galratra.tracking.PlayerTracker;
import com.galratra.tracking.ReplayFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 表示单个回放会话的数据类。
 * 包含受害者的动作和可选的凶手动作，用于回放。
 * 采用扁平化数据结构。
 */
public class ReplaySession {
    /**
     * Both public constructors create a new random id; only the NBT path restores a saved one.
     */
    private final UUID sessionId;
    /**
     * Wall-clock milliseconds at creation, not a game tick, and distinct from the frame timestamps
     * used for time windows.
     */
    private final long timestamp;
    private final String dimension; // 维度ID

    // 受害者数据（扁平化）
    private final UUID victimId;
    private final String victimName;
    /**
     * The size of this list is the replay length in ticks and the target count when the live
     * constructor aligns killer-entity frames.
     */
    private final List<ReplayFrame> victimFrames;
    /**
     * Kept by reference, not copied; null or empty slots are written as empty compounds so slot
     * positions survive serialization.
     */
    private final ItemStack[] victimEquipment;

    // 玩家凶手数据（扁平化，可为空）
    @Nullable
    private final UUID killerPlayerId;
    /**
     * The four killer-player fields are set or cleared together in the live and NBT constructors;
     * a non-null id is what hasPlayerKiller tests.
     */
    @Nullable
    private final String killerPlayerName;
    @Nullable
    private final List<ReplayFrame> killerPlayerFrames;
    @Nullable
    private final ItemStack[] killerPlayerEquipment;

    // 实体凶手数据（扁平化，可为空）
    @Nullable
    private final String killerEntityType;
    /**
     * A non-null killerEntityType is what hasEntityKiller tests; the name may still be null and is
     * then saved as "Unknown".
     */
    @Nullable
    private final String killerEntityName;
    @Nullable
    private final List<EntityFrame> killerEntityFrames;

    // 共享数据
    private final Vec3 deathPosition;
    /**
     * The live constructor always stores -1; only the field-by-field constructor or a saved tag
     * supplies a real index.
     */
    private final int deathTick; // 死亡时的回放 tick，-1 表示在回放结束时死亡
    /**
     * These two fields are the only ones mutable after construction; they are written to NBT only
     * when the flag is true.
     */
    private boolean killerDisconnected = false; // 击杀者是否在战斗记录期间断开连接
    private int killerDisconnectTick = -1; // 击杀者断开连接时的 tick
    /**
     * Never null: every constructor substitutes an empty list for a null input or a missing tag.
     */
    private final List<NearbyPlayerData> nearbyPlayers;
    private final List<NearbyEntityData> nearbyEntities;

    // TACZ 枪械数据（可选）
    @Nullable
    private final List<TACZTracker.GunShotFrame> victimShots;
    @Nullable
    private final List<TACZTracker.GunShotFrame> killerShots;
    @Nullable
    private final List<TACZTracker.ProjectileFrame> victimProjectiles;
    @Nullable
    private final List<TACZTracker.ProjectileFrame> killerProjectiles;
    /**
     * Never null. The live constructor fills it with victim shots, then killer shots, then each
     * nearby player's shots, in that order.
     */
    private final List<TACZTracker.GunShotFrame> allNearbyShots; // 战斗区域内所有玩家的枪击事件

    /**
     * 从死亡事件创建回放会话的构造函数。
     */
    public ReplaySession(ServerPlayer victim, @Nullable ServerPlayer killerPlayer,
            @Nullable LivingEntity killerEntity, List<ReplayFrame> victimFrames, ItemStack[] victimEquipment,
            @Nullable List<ReplayFrame> killerPlayerFrames, @Nullable ItemStack[] killerPlayerEquipment,
            @Nullable EntityTracker killerEntityTracker, List<NearbyPlayerData> nearbyPlayers,
            List<NearbyEntityData> nearbyEntities) {
        this.sessionId = UUID.randomUUID();
        this.timestamp = System.currentTimeMillis();
        this.dimension = victim.m_9236_().m_46472_().m_135782_().toString();

        // 受害者数据
        this.victimId = victim.m_20148_();
        this.victimName = victim.m_7755_().getString();
        // Copied so later changes to the caller's list do not alter the recorded replay.
        this.victimFrames = new ArrayList<>(victimFrames);
        this.victimEquipment = victimEquipment;
        this.deathPosition = victim.m_20182_();
        // The live event gives no death index, so -1 marks death at the last frame;
        // getEffectiveDeathTick maps it to the final index.
        this.deathTick = -1;

        // 玩家凶手数据
        if (killerPlayer != null) {
            this.killerPlayerId = killerPlayer.m_20148_();
            this.killerPlayerName = killerPlayer.m_7755_().getString();
            // Frames and equipment passed without a killer player are dropped, because this branch
            // runs only when killerPlayer is non-null.
            this.killerPlayerFrames = killerPlayerFrames != null ? new ArrayList<>(killerPlayerFrames) : null;
            this.killerPlayerEquipment = killerPlayerEquipment;
        } else {
            this.killerPlayerId = null;
            this.killerPlayerName = null;
            this.killerPlayerFrames = null;
            this.killerPlayerEquipment = null;
        }

        // 实体击杀者数据
        if (killerEntityTracker != null) {
            this.killerEntityType = killerEntityTracker.getEntityType();
            this.killerEntityName = killerEntityTracker.getEntityName();
            // 过滤实体帧以匹配受害者的时间窗口
            long startTime = victimFrames.get(0).getTimestamp();
            long endTime = victimFrames.get(victimFrames.size() - 1).getTimestamp();
            List<EntityFrame> trackerFrames = killerEntityTracker.getFramesInTimeRange(startTime, endTime);

            // 如果没有在时间范围内找到帧，尝试获取最后 N 帧
            if (trackerFrames.isEmpty()) {
                // Fallback when nothing falls inside the window: take the tracker's latest frames,
                // as many as the victim has.
                trackerFrames = killerEntityTracker.getLastFrames(victimFrames.size());
            }

            // 如果实体帧数少于受害者，用第一帧在开头填充
            if (trackerFrames.size() < victimFrames.size() && !trackerFrames.isEmpty()) {
                List<EntityFrame> paddedFrames = new ArrayList<>();
                // 直接复制第一帧来填充开头（简化方案）
                EntityFrame firstFrame = trackerFrames.get(0);
                int padding = victimFrames.size() - trackerFrames.size();
                for (int i = 0; i < padding; i++) {
                    paddedFrames.add(firstFrame);
                }
                paddedFrames.addAll(trackerFrames);
                this.killerEntityFrames = paddedFrames;
            } else if (trackerFrames.size() > victimFrames.size()) {
                // 如果实体帧数更多，进行采样
                this.killerEntityFrames = sampleFrames(trackerFrames, victimFrames.size());
            } else {
                // Reached when the counts already match or when the tracker returned nothing at
                // all.
                this.killerEntityFrames = new ArrayList<>(trackerFrames);
            }
        } else if (killerEntity != null && killerPlayer == null) {
            // 回退到基本实体信息
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(killerEntity.m_6095_());
            // An entity type with no registry key is recorded as "unknown".
            this.killerEntityType = type != null ? type.toString() : "unknown";
            this.killerEntityName = killerEntity.m_7755_().getString();
            this.killerEntityFrames = new ArrayList<>();
            // A single snapshot of the entity's current state, not aligned to the victim frame
            // count.
            this.killerEntityFrames.add(EntityFrame.capture(killerEntity));
        } else {
            this.killerEntityType = null;
            this.killerEntityName = null;
            this.killerEntityFrames = null;
        }

        // 共享数据
        this.nearbyPlayers = nearbyPlayers != null ? new ArrayList<>(nearbyPlayers) : new ArrayList<>();
        this.nearbyEntities = nearbyEntities != null ? new ArrayList<>(nearbyEntities) : new ArrayList<>();

        // TACZ 枪械数据（如果 TACZ 已加载）
        if (TACZCompat.isTACZLoaded() && !victimFrames.isEmpty()) {
            long startTime = victimFrames.get(0).getTimestamp();
            long endTime = victimFrames.get(victimFrames.size() - 1).getTimestamp();
            // 扩展时间窗口以包含交战前后的枪击事件
            startTime -= 100;
            endTime += 100;

            // 收集受害者的枪击数据
            this.victimShots = TACZTracker.getShotsInTimeWindow(victim.m_20148_(), startTime, endTime);
            this.victimProjectiles = TACZTracker.getProjectilesInTimeWindow(victim.m_20148_(), startTime, endTime);

            // 收集玩家击杀者的枪击数据
            if (killerPlayer != null) {
                this.killerShots = TACZTracker.getShotsInTimeWindow(killerPlayer.m_20148_(), startTime, endTime);
                this.killerProjectiles = TACZTracker.getProjectilesInTimeWindow(killerPlayer.m_20148_(), startTime, endTime);
            } else {
                this.killerShots = null;
                this.killerProjectiles = null;
            }

            // 收集附近所有玩家的枪击数据
            List<TACZTracker.GunShotFrame> allShots = new ArrayList<>();
            allShots.addAll(this.victimShots);
            if (this.killerShots != null) {
                allShots.addAll(this.killerShots);
            }
            // Each nearby player is queried with the same widened window, so only shots near the
            // recorded span are kept.
            for (NearbyPlayerData nearby : this.nearbyPlayers) {
                List<TACZTracker.GunShotFrame> nearbyShots = TACZTracker.getShotsInTimeWindow(
                    nearby.getPlayerId(), startTime, endTime);
                allShots.addAll(nearbyShots);
            }
            this.allNearbyShots = allShots;
        } else {
            // TACZ 未加载，设置为空
            this.victimShots = null;
            this.killerShots = null;
            this.victimProjectiles = null;
            this.killerProjectiles = null;
            // Left empty rather than null so toNbt and getAllNearbyShots need no null check.
            this.allNearbyShots = new ArrayList<>();
        }
    }

    /**
     * 带有 TACZ 枪械数据的构造函数。
     */
    public ReplaySession(UUID victimId, String victimName, List<ReplayFrame> victimFrames,
            ItemStack[] victimEquipment, @Nullable UUID killerPlayerId,
            @Nullable String killerPlayerName, @Nullable List<ReplayFrame> killerPlayerFrames,
            @Nullable ItemStack[] killerPlayerEquipment, @Nullable String killerEntityType,
            @Nullable String killerEntityName, @Nullable List<EntityFrame> killerEntityFrames,
            Vec3 deathPosition, String dimension, List<NearbyPlayerData> nearbyPlayers,
            List<NearbyEntityData> nearbyEntities, int deathTick,
            @Nullable List<TACZTracker.GunShotFrame> victimShots,
            @Nullable List<TACZTracker.GunShotFrame> killerShots,
            @Nullable List<TACZTracker.ProjectileFrame> victimProjectiles,
            @Nullable List<TACZTracker.ProjectileFrame> killerProjectiles,
            List<TACZTracker.GunShotFrame> allNearbyShots) {
        // Even with all data supplied, a new id and timestamp are generated, so this constructor
        // cannot restore a saved session; fromNbt does that. The disconnect fields keep their
        // defaults, false and -1.
        this.sessionId = UUID.randomUUID();
        this.timestamp = System.currentTimeMillis();
        this.dimension = dimension;
        this.deathTick = deathTick;

        this.victimId = victimId;
        this.victimName = victimName;
        // Frame and nearby lists are copied, but equipment arrays and the shot and projectile
        // lists are stored as passed.
        this.victimFrames = new ArrayList<>(victimFrames);
        this.victimEquipment = victimEquipment;
        this.deathPosition = deathPosition;

        this.killerPlayerId = killerPlayerId;
        this.killerPlayerName = killerPlayerName;
        this.killerPlayerFrames = killerPlayerFrames != null ? new ArrayList<>(killerPlayerFrames)
                : null;
        this.killerPlayerEquipment = killerPlayerEquipment;

        this.killerEntityType = killerEntityType;
        this.killerEntityName = killerEntityName;
        this.killerEntityFrames = killerEntityFrames != null ? new ArrayList<>(killerEntityFrames)
                : null;

        this.nearbyPlayers = nearbyPlayers != null ? new ArrayList<>(nearbyPlayers)
                : new ArrayList<>();
        this.nearbyEntities = nearbyEntities != null ? new ArrayList<>(nearbyEntities)
                : new ArrayList<>();

        this.victimShots = victimShots;
        this.killerShots = killerShots;
        this.victimProjectiles = victimProjectiles;
        this.killerProjectiles = killerProjectiles;
        // Only allNearbyShots is normalized from null to empty; the other shot lists may stay
        // null.
        this.allNearbyShots = allNearbyShots != null ? allNearbyShots : new ArrayList<>();
    }

    /**
     * 从 NBT 数据创建回放会话的构造函数。
     */
    private ReplaySession(CompoundTag tag) {
        // Reads the keys toNbt writes, with the same names. The saved id and timestamp are
        // restored instead of regenerated.
        this.sessionId = tag.m_128342_("sessionId");
        this.timestamp = tag.m_128454_("timestamp");
        this.dimension = tag.m_128461_("dimension");

        // 受害者数据
        this.victimId = tag.m_128342_("victimId");
        this.victimName = tag.m_128461_("victimName");
        this.victimFrames = PlayerTracker.framesFromNbt(tag.m_128437_("victimFrames", 10));
        this.victimEquipment = PlayerTracker.equipmentFromNbt(tag.m_128437_("victimEquipment", 10));
        this.deathPosition = new Vec3(tag.m_128459_("deathX"), tag.m_128459_("deathY"),
                tag.m_128459_("deathZ"));
        // A missing deathTick key yields -1, the same value as death at the last frame.
        this.deathTick = tag.m_128441_("deathTick") ? tag.m_128451_("deathTick") : -1;
        this.killerDisconnected = tag.m_128471_("killerDisconnected");
        // toNbt writes this key only alongside a true disconnect flag, so its absence restores -1.
        this.killerDisconnectTick = tag.m_128441_("killerDisconnectTick") ? tag.m_128451_("killerDisconnectTick") : -1;

        // 玩家凶手数据
        if (tag.m_128441_("killerPlayerId")) {
            this.killerPlayerId = tag.m_128342_("killerPlayerId");
            this.killerPlayerName = tag.m_128461_("killerPlayerName");
            this.killerPlayerFrames = PlayerTracker
                    .framesFromNbt(tag.m_128437_("killerPlayerFrames", 10));
            this.killerPlayerEquipment = PlayerTracker
                    .equipmentFromNbt(tag.m_128437_("killerPlayerEquipment", 10));
        } else {
            this.killerPlayerId = null;
            this.killerPlayerName = null;
            this.killerPlayerFrames = null;
            this.killerPlayerEquipment = null;
        }

        // 实体击杀者数据
        if (tag.m_128441_("killerEntityType")) {
            this.killerEntityType = tag.m_128461_("killerEntityType");
            this.killerEntityName = tag.m_128461_("killerEntityName");
            this.killerEntityFrames = entityFramesFromNbt(tag.m_128437_("killerEntityFrames", 10));
        } else {
            this.killerEntityType = null;
            this.killerEntityName = null;
            this.killerEntityFrames = null;
        }

        // 解析附近玩家和实体
        this.nearbyPlayers = new ArrayList<>();
        if (tag.m_128441_("nearbyPlayers")) {
            ListTag playersList = tag.m_128437_("nearbyPlayers", 10);
            for (Tag t : playersList) {
                // Non-compound entries are skipped silently instead of failing the whole load.
                if (t instanceof CompoundTag compound) {
                    this.nearbyPlayers.add(NearbyPlayerData.fromNbt(compound));
                }
            }
        }
        this.nearbyEntities = new ArrayList<>();
        if (tag.m_128441_("nearbyEntities")) {
            ListTag entitiesList = tag.m_128437_("nearbyEntities", 10);
            for (Tag t : entitiesList) {
                if (t instanceof CompoundTag compound) {
                    this.nearbyEntities.add(NearbyEntityData.fromNbt(compound));
                }
            }
        }

        // 解析 TACZ 枪械数据（如果存在）
        if (tag.m_128441_("victimShots")) {
            this.victimShots = gunShotsFromNbt(tag.m_128437_("victimShots", 10));
        } else {
            this.victimShots = null;
        }

        if (tag.m_128441_("killerShots")) {
            this.killerShots = gunShotsFromNbt(tag.m_128437_("killerShots", 10));
        } else {
            this.killerShots = null;
        }

        if (tag.m_128441_("victimProjectiles")) {
            this.victimProjectiles = projectilesFromNbt(tag.m_128437_("victimProjectiles", 10));
        } else {
            this.victimProjectiles = null;
        }

        if (tag.m_128441_("killerProjectiles")) {
            this.killerProjectiles = projectilesFromNbt(tag.m_128437_("killerProjectiles", 10));
        } else {
            this.killerProjectiles = null;
        }

        if (tag.m_128441_("allNearbyShots")) {
            this.allNearbyShots = gunShotsFromNbt(tag.m_128437_("allNearbyShots", 10));
        } else {
            // Matches the invariant that allNearbyShots is never null.
            this.allNearbyShots = new ArrayList<>();
        }
    }

    /**
     * 将此会话序列化为 NBT。
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("sessionId", sessionId);
        tag.m_128356_("timestamp", timestamp);
        tag.m_128359_("dimension", dimension);

        // 受害者数据
        tag.m_128362_("victimId", victimId);
        tag.m_128359_("victimName", victimName);
        tag.m_128365_("victimFrames", framesToNbt(victimFrames));
        tag.m_128365_("victimEquipment", equipmentToNbt(victimEquipment));
        tag.m_128347_("deathX", deathPosition.f_82479_);
        tag.m_128347_("deathY", deathPosition.f_82480_);
        tag.m_128347_("deathZ", deathPosition.f_82481_);
        // Always written, including -1, so a reload keeps the exact value.
        tag.m_128405_("deathTick", deathTick);
        if (killerDisconnected) {
            tag.m_128379_("killerDisconnected", true);
            tag.m_128405_("killerDisconnectTick", killerDisconnectTick);
        }

        // 玩家凶手数据
        if (killerPlayerId != null) {
            tag.m_128362_("killerPlayerId", killerPlayerId);
            // A null name is replaced with "Unknown" so the reader always finds a string under
            // this key.
            tag.m_128359_("killerPlayerName", killerPlayerName != null ? killerPlayerName : "Unknown");
            if (killerPlayerFrames != null) {
                tag.m_128365_("killerPlayerFrames", framesToNbt(killerPlayerFrames));
            }
            if (killerPlayerEquipment != null) {
                tag.m_128365_("killerPlayerEquipment", equipmentToNbt(killerPlayerEquipment));
            }
        }

        // 实体击杀者数据
        if (killerEntityType != null) {
            tag.m_128359_("killerEntityType", killerEntityType);
            tag.m_128359_("killerEntityName", killerEntityName != null ? killerEntityName : "Unknown");
            if (killerEntityFrames != null) {
                tag.m_128365_("killerEntityFrames", entityFramesToNbt(killerEntityFrames));
            }
        }

        // 序列化附近玩家和实体
        if (!nearbyPlayers.isEmpty()) {
            ListTag playersList = new ListTag();
            for (NearbyPlayerData player : nearbyPlayers) {
                playersList.add(player.toNbt());
            }
            tag.m_128365_("nearbyPlayers", playersList);
        }
        if (!nearbyEntities.isEmpty()) {
            ListTag entitiesList = new ListTag();
            for (NearbyEntityData entity : nearbyEntities) {
                entitiesList.add(entity.toNbt());
            }
            tag.m_128365_("nearbyEntities", entitiesList);
        }

        // 序列化 TACZ 枪械数据（如果存在）
        if (victimShots != null && !victimShots.isEmpty()) {
            tag.m_128365_("victimShots", gunShotsToNbt(victimShots));
        }
        if (killerShots != null && !killerShots.isEmpty()) {
            tag.m_128365_("killerShots", gunShotsToNbt(killerShots));
        }
        if (victimProjectiles != null && !victimProjectiles.isEmpty()) {
            tag.m_128365_("victimProjectiles", projectilesToNbt(victimProjectiles));
        }
        if (killerProjectiles != null && !killerProjectiles.isEmpty()) {
            tag.m_128365_("killerProjectiles", projectilesToNbt(killerProjectiles));
        }
        if (!allNearbyShots.isEmpty()) {
            tag.m_128365_("allNearbyShots", gunShotsToNbt(allNearbyShots));
        }

        return tag;
    }

    /**
     * 从 NBT 数据反序列化回放会话。
     */
    public static ReplaySession fromNbt(CompoundTag tag) {
        // The only public way to reach the private tag constructor.
        return new ReplaySession(tag);
    }

    private ListTag framesToNbt(List<ReplayFrame> frames) {
        ListTag list = new ListTag();
        for (ReplayFrame frame : frames) {
            // Element order is kept, so frame index i in the list matches replay tick i after
            // reload.
            list.add(frame.toNbt());
        }
        return list;
    }

    private ListTag entityFramesToNbt(List<EntityFrame> frames) {
        ListTag list = new ListTag();
        for (EntityFrame frame : frames) {
            list.add(frame.toNbt());
        }
        return list;
    }

    /**
     * Static and side-effect free, so the NBT constructor can call it while fields are still being
     * assigned.
     */
    private static List<EntityFrame> entityFramesFromNbt(ListTag list) {
        List<EntityFrame> frames = new ArrayList<>();
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compound) {
                frames.add(EntityFrame.fromNbt(compound));
            }
        }
        return frames;
    }

    private ListTag gunShotsToNbt(List<TACZTracker.GunShotFrame> shots) {
        ListTag list = new ListTag();
        for (TACZTracker.GunShotFrame shot : shots) {
            list.add(shot.toNbt());
        }
        return list;
    }

    /**
     * Non-compound list entries are ignored; each compound is parsed by
     * TACZTracker.GunShotFrame.fromNbt.
     */
    private static List<TACZTracker.GunShotFrame> gunShotsFromNbt(ListTag list) {
        List<TACZTracker.GunShotFrame> shots = new ArrayList<>();
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compound) {
                shots.add(TACZTracker.GunShotFrame.fromNbt(compound));
            }
        }
        return shots;
    }

    private ListTag projectilesToNbt(List<TACZTracker.ProjectileFrame> projectiles) {
        ListTag list = new ListTag();
        for (TACZTracker.ProjectileFrame proj : projectiles) {
            list.add(proj.toNbt());
        }
        return list;
    }

    private static List<TACZTracker.ProjectileFrame> projectilesFromNbt(ListTag list) {
        List<TACZTracker.ProjectileFrame> projectiles = new ArrayList<>();
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compound) {
                projectiles.add(TACZTracker.ProjectileFrame.fromNbt(compound));
            }
        }
        return projectiles;
    }

    private ListTag equipmentToNbt(ItemStack[] equipment) {
        ListTag list = new ListTag();
        for (ItemStack stack : equipment) {
            // An empty compound is written for missing or empty stacks so the list length and slot
            // order match the array.
            if (stack != null && !stack.m_41619_()) {
                list.add(stack.m_41739_(new CompoundTag()));
            } else {
                list.add(new CompoundTag());
            }
        }
        return list;
    }

    /**
     * Downsamples by fixed stride. Example: 100 source frames and a target of 40 give step 2.5,
     * picking indices 0, 2, 5, 7 and so on up to 97. The Math.min clamp keeps float rounding from
     * going past the last index.
     */
    private static List<EntityFrame> sampleFrames(List<EntityFrame> source, int targetCount) {
        // A source no longer than the target is copied unchanged, without padding.
        if (source.size() <= targetCount) {
            return new ArrayList<>(source);
        }

        List<EntityFrame> result = new ArrayList<>(targetCount);
        float step = (float) source.size() / targetCount;
        for (int i = 0; i < targetCount; i++) {
            int sourceIndex = Math.min((int) (i * step), source.size() - 1);
            result.add(source.get(sourceIndex));
        }
        return result;
    }

    // Getters

    public UUID getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDimension() {
        return dimension;
    }

    public UUID getVictimId() {
        return victimId;
    }

    public String getVictimName() {
        return victimName;
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this session and what
     * toNbt later writes.
     */
    public List<ReplayFrame> getVictimFrames() {
        return victimFrames;
    }

    public ItemStack[] getVictimEquipment() {
        return victimEquipment;
    }

    /**
     * Returns only the player killer's id; an entity killer is reported through the
     * getKillerEntity methods.
     */
    @Nullable
    public UUID getKillerId() {
        return killerPlayerId;
    }

    @Nullable
    public String getKillerName() {
        return killerPlayerName;
    }

    @Nullable
    public List<ReplayFrame> getKillerFrames() {
        return killerPlayerFrames;
    }

    @Nullable
    public ItemStack[] getKillerEquipment() {
        return killerPlayerEquipment;
    }

    @Nullable
    public String getKillerEntityType() {
        return killerEntityType;
    }

    @Nullable
    public String getKillerEntityName() {
        return killerEntityName;
    }

    @Nullable
    public List<EntityFrame> getKillerEntityFrames() {
        return killerEntityFrames;
    }

    public Vec3 getDeathPosition() {
        return deathPosition;
    }

    /**
     * 获取死亡发生的回放 tick。
     * @return 死亡的 tick 索引，如果在回放结束时死亡则返回 -1
     */
    public int getDeathTick() {
        return deathTick;
    }

    /**
     * 获取有效的死亡 tick，如果死亡为 -1 则返回最后一帧的索引
     * @return 用于回放切割的有效死亡 tick
     */
    public int getEffectiveDeathTick() {
        // Example: with 60 frames, deathTick -1 gives 59 and deathTick 40 gives 40. With no frames
        // and deathTick -1 the result is -1.
        return deathTick >= 0 ? deathTick : victimFrames.size() - 1;
    }

    /**
     * 检查此会话是否有死亡后帧（死亡发生在回放结束之前）
     */
    public boolean hasPostDeathFrames() {
        // Example: with 60 frames, deathTick 40 returns true, while 59 or -1 return false.
        return deathTick >= 0 && deathTick < victimFrames.size() - 1;
    }

    /**
     * 记录战斗期间的击杀者断开连接时间。
     */
    public void setKillerDisconnect(int disconnectTick) {
        // No check on the tick value; a later call overwrites an earlier one.
        this.killerDisconnected = true;
        this.killerDisconnectTick = disconnectTick;
    }

    public boolean isKillerDisconnected() {
        return killerDisconnected;
    }

    public int getKillerDisconnectTick() {
        return killerDisconnectTick;
    }

    // TACZ 枪械数据 Getters

    public List<TACZTracker.GunShotFrame> getVictimShots() {
        // Substitutes an empty immutable list for null, so callers can iterate without a null
        // check but must not add to the result.
        return victimShots != null ? victimShots : Collections.emptyList();
    }

    public List<TACZTracker.GunShotFrame> getKillerShots() {
        return killerShots != null ? killerShots : Collections.emptyList();
    }

    public List<TACZTracker.ProjectileFrame> getVictimProjectiles() {
        return victimProjectiles != null ? victimProjectiles : Collections.emptyList();
    }

    public List<TACZTracker.ProjectileFrame> getKillerProjectiles() {
        return killerProjectiles != null ? killerProjectiles : Collections.emptyList();
    }

    /**
     * Only victim and killer shots count; projectiles and shots from other nearby players are
     * ignored here.
     */
    public boolean hasTACZData() {
        return (victimShots != null && !victimShots.isEmpty()) ||
               (killerShots != null && !killerShots.isEmpty());
    }

    public boolean hasPlayerKiller() {
        return killerPlayerId != null;
    }

    public boolean hasEntityKiller() {
        return killerEntityType != null;
    }

    /**
     * False means no killer was recorded, which getSummary reports as "Environment".
     */
    public boolean hasKiller() {
        return hasPlayerKiller() || hasEntityKiller();
    }

    public List<NearbyPlayerData> getNearbyPlayers() {
        return nearbyPlayers;
    }

    public List<NearbyEntityData> getNearbyEntities() {
        return nearbyEntities;
    }

    public List<TACZTracker.GunShotFrame> getAllNearbyShots() {
        return allNearbyShots;
    }

    /**
     * 获取回放的持续时间（tick）。
     */
    public int getDurationTicks() {
        // Counts one victim frame per tick; the killer frame lists do not affect the duration.
        return victimFrames.size();
    }

    /**
     * 获取回放的持续时间（秒）。
     */
    public float getDurationSeconds() {
        // Converts at 20 ticks per second; 60 frames give 3.0 seconds.
        return getDurationTicks() / 20.0f;
    }

    /**
     * 获取格式化的摘要字符串。
     */
    public String getSummary() {
        // A player killer takes precedence over an entity killer. A 60-frame session killed by an
        // entity named Zombie gives "<victim> killed by Zombie (3.0s)".
        String killerInfo;
        if (hasPlayerKiller()) {
            killerInfo = killerPlayerName;
        } else if (hasEntityKiller()) {
            killerInfo = killerEntityName;
        } else {
            killerInfo = "Environment";
        }
        return String.format("%s killed by %s (%.1fs)", victimName, killerInfo,
                getDurationSeconds());
    }
}
