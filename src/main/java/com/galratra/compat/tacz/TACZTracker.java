/*
 * Keeps in-memory, per-player histories of gun shots and projectile spawns on the server, and
 * reads a player's live gun state from the TACZ gun mod through reflection. recordShot opens one
 * frame per shot, recordBulletFired adds extra bullets to the newest frame, and recordBulletSpawn
 * logs each projectile separately. The query methods copy matching frames out by time range or by
 * recency. All buffers live in two static concurrent maps keyed by player UUID and stay until
 * clear or clearPlayer. initReflection looks up the TACZ methods once, lazily; getGunState and
 * isPlayerProne both call it before use, and the frame and state types can round-trip through NBT.
 */
package com.galratra.compat.tacz;

import com.galratra.GalraTraMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * 追踪 TacZ 枪械射击事件
 * 按玩家存储在滑动窗口缓冲区中，并通过反射读取 TACZ 的枪械状态
 */
public class TACZTracker {
    
    // 滑动窗口大小（每名玩家最后300个射击事件）
    public static final int BUFFER_SIZE = 300;
    
    // 用于存储每名玩家最近的射击事件的缓冲区
    private static final Map<UUID, ArrayDeque<GunShotFrame>> shotBuffers = new ConcurrentHashMap<>();
    
    // 用于存储每名玩家最近的投射物生成数据（最多1500条）
    private static final Map<UUID, ArrayDeque<ProjectileFrame>> projectileBuffers = new ConcurrentHashMap<>();
    
    // 反射缓存（延迟初始化）
    private static boolean reflectionInitialized = false;
    /**
     * Set when any required lookup throws; because initialization never runs twice, a failure
     * turns off the TACZ reads in getGunState and isPlayerProne for the rest of the process.
     */
    private static boolean reflectionFailed = false;
    /**
     * getIGunOrNull and fromLivingEntity are invoked with a null receiver, which works only for
     * static methods; the other handles are invoked on the objects those two return, and each
     * stays null until initReflection assigns it.
     */
    private static Method getIGunOrNullMethod;
    private static Method getGunIdMethod;
    private static Method fromLivingEntityMethod;
    private static Method getSynIsAimingMethod;
    private static Method getSynAimingProgressMethod;
    private static Method getFireModeMethod;
    private static Method getCurrentAmmoCountMethod;
    private static Method getSynSprintTimeMethod;
    /**
     * May stay null even after a successful init when none of the candidate names exist; readers
     * then skip it or fall back instead of treating this as a failure.
     */
    private static Method getSynIsProneMethod;
    
    /**
     * 初始化反射方法以访问TACZ API
     * 首次使用时懒加载
     */
    private static synchronized void initReflection() {
        // The flag is set before any lookup, so a thrown lookup is not retried on later calls;
        // synchronized stops two threads from initialising at once.
        if (reflectionInitialized) return;
        reflectionInitialized = true;
        
        try {
            // 获取 IGun 接口类和方法
            Class<?> iGunClass = Class.forName("com.tacz.guns.api.item.IGun");
            
            // 获取 IGunOperator 类 - 这是访问玩家同步数据的方式
            Class<?> iGunOperatorClass = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            
            // IGun 方法
            getIGunOrNullMethod = iGunClass.getMethod("getIGunOrNull", ItemStack.class);
            getGunIdMethod = iGunClass.getMethod("getGunId", ItemStack.class);
            getFireModeMethod = iGunClass.getMethod("getFireMode", ItemStack.class);
            getCurrentAmmoCountMethod = iGunClass.getMethod("getCurrentAmmoCount", ItemStack.class);
            
            // IGunOperator 方法
            fromLivingEntityMethod = iGunOperatorClass.getMethod("fromLivingEntity", LivingEntity.class);
            getSynIsAimingMethod = iGunOperatorClass.getMethod("getSynIsAiming");
            getSynAimingProgressMethod = iGunOperatorClass.getMethod("getSynAimingProgress");
            getSynSprintTimeMethod = iGunOperatorClass.getMethod("getSynSprintTime");
            
            // 检查趴姿检测方法（版本差异支持）
            String[] crawlMethodNames = {"isCrawling", "getCrawling", "getSynIsCrawl", "isCrawl", 
                                         "isProne", "getSynIsProne", "getProne"};
            // Names are tried in array order and the first one present wins; a missing name only
            // moves on to the next, so this search can never set reflectionFailed.
            for (String methodName : crawlMethodNames) {
                try {
                    getSynIsProneMethod = iGunOperatorClass.getMethod(methodName);
                    GalraTraMod.LOGGER.info("Found TACZ crawl method: {}", methodName);
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (getSynIsProneMethod == null) {
                GalraTraMod.LOGGER.info("No TACZ crawl getter found - will use pose detection");
            }
            
            GalraTraMod.LOGGER.info("TACZ reflection initialized successfully");
            
        } catch (Throwable e) {
            // Catching Throwable lets a missing TACZ class or required method leave the mod
            // running; handles assigned before the throw stay set, but reflectionFailed blocks
            // both readers from using them.
            reflectionFailed = true;
            GalraTraMod.LOGGER.warn("TACZ reflection init failed (this is OK if TACZ version differs): {}", e.getMessage());
        }
    }
    
    /**
     * TACZ射击事件的单个帧/快照（每次开枪触发）
     */
    public static class GunShotFrame {
        /**
         * Wall-clock milliseconds taken when the frame was recorded; the time-window queries
         * compare against this value with inclusive bounds.
         */
        public final long timestamp;
        public final String gunId;       // TACZ的枪械ID
        public final Vec3 position;      // 射击时的玩家位置
        public final float pitch;        // 视线俯仰角
        public final float yaw;          // 视线偏航角
        public final boolean aiming;     // 是否瞄准
        public final float aimProgress;  // 瞄准进度
        public final String fireMode;    // 射击模式
        public final int ammoCount;      // 射击后剩余弹药
        /**
         * The only mutable field, so pellets reported after the shot can be added to the same
         * frame; it starts at 1 for the shot itself.
         */
        private int bulletCount;         // 该事件中的子弹数（霰弹枪情况）
        
        public GunShotFrame(long timestamp, String gunId, Vec3 position, float pitch, float yaw,
                            boolean aiming, float aimProgress, String fireMode, int ammoCount) {
            this.timestamp = timestamp;
            this.gunId = gunId;
            this.position = position;
            this.pitch = pitch;
            this.yaw = yaw;
            this.aiming = aiming;
            this.aimProgress = aimProgress;
            this.fireMode = fireMode;
            this.ammoCount = ammoCount;
            this.bulletCount = 1;
        }
        
        /**
         * Package-private so that, within the shown code, only recordBulletFired changes it; query
         * results hold the same frame objects, so they see later increments.
         */
        void incrementBulletCount() {
            this.bulletCount++;
        }
        
        public int getBulletCount() {
            return bulletCount;
        }
        
        /**
         * The keys written here must match the ones fromNbt reads; bulletCount is stored so a
         * restored frame keeps its pellet total.
         */
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("timestamp", timestamp);
            tag.m_128359_("gunId", gunId);
            tag.m_128347_("x", position.f_82479_);
            tag.m_128347_("y", position.f_82480_);
            tag.m_128347_("z", position.f_82481_);
            tag.m_128350_("pitch", pitch);
            tag.m_128350_("yaw", yaw);
            tag.m_128379_("aiming", aiming);
            tag.m_128350_("aimProgress", aimProgress);
            tag.m_128359_("fireMode", fireMode);
            tag.m_128405_("ammoCount", ammoCount);
            tag.m_128405_("bulletCount", bulletCount);
            return tag;
        }
        
        public static GunShotFrame fromNbt(CompoundTag tag) {
            GunShotFrame frame = new GunShotFrame(
                tag.m_128454_("timestamp"),
                tag.m_128461_("gunId"),
                new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
                tag.m_128457_("pitch"),
                tag.m_128457_("yaw"),
                tag.m_128471_("aiming"),
                tag.m_128457_("aimProgress"),
                tag.m_128461_("fireMode"),
                tag.m_128451_("ammoCount")
            );
            // The constructor always sets the count to 1, so the saved value is written into the
            // private field afterwards.
            frame.bulletCount = tag.m_128451_("bulletCount");
            return frame;
        }
    }
    
    /**
     * 投射物生成数据，存储生成点、速度和方向
     */
    public static class ProjectileFrame {
        public final long timestamp;
        /**
         * The id passed in at spawn, kept as a plain int and not resolved back to an entity here.
         */
        public final int entityId;
        public final Vec3 position;
        public final Vec3 velocity;
        public final float yaw;
        public final float pitch;
        
        public ProjectileFrame(long timestamp, int entityId, Vec3 position, Vec3 velocity, float yaw, float pitch) {
            this.timestamp = timestamp;
            this.entityId = entityId;
            this.position = position;
            this.velocity = velocity;
            this.yaw = yaw;
            this.pitch = pitch;
        }
        
        /**
         * Velocity is stored under vx, vy and vz, separate from the position keys x, y and z, and
         * fromNbt rebuilds both vectors from them.
         */
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("timestamp", timestamp);
            tag.m_128405_("entityId", entityId);
            tag.m_128347_("x", position.f_82479_);
            tag.m_128347_("y", position.f_82480_);
            tag.m_128347_("z", position.f_82481_);
            tag.m_128347_("vx", velocity.f_82479_);
            tag.m_128347_("vy", velocity.f_82480_);
            tag.m_128347_("vz", velocity.f_82481_);
            tag.m_128350_("yaw", yaw);
            tag.m_128350_("pitch", pitch);
            return tag;
        }
        
        public static ProjectileFrame fromNbt(CompoundTag tag) {
            return new ProjectileFrame(
                tag.m_128454_("timestamp"),
                tag.m_128451_("entityId"),
                new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
                new Vec3(tag.m_128459_("vx"), tag.m_128459_("vy"), tag.m_128459_("vz")),
                tag.m_128457_("yaw"),
                tag.m_128457_("pitch")
            );
        }
    }
    
    /**
     * 玩家当前枪械状态的快照
     */
    public static class GunState {
        public final String gunId;
        public final boolean aiming;
        public final float aimProgress;
        /**
         * getGunState fills reloading and reloadState with the constants false and NORMAL, so on
         * that path they carry no live data.
         */
        public final boolean reloading;
        public final String reloadState;
        public final String fireMode;
        public final int ammoCount;
        /**
         * sprintTime and prone come from the synced IGunOperator getters; each is 0 or false when
         * its getter is missing or throws.
         */
        public final float sprintTime;
        public final boolean prone; 
        
        public GunState(String gunId, boolean aiming, float aimProgress, 
                        boolean reloading, String reloadState, String fireMode, int ammoCount, float sprintTime, boolean prone) {
            this.gunId = gunId;
            this.aiming = aiming;
            this.aimProgress = aimProgress;
            this.reloading = reloading;
            this.reloadState = reloadState;
            this.fireMode = fireMode;
            this.ammoCount = ammoCount;
            this.sprintTime = sprintTime;
            this.prone = prone;
        }
        
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("gunId", gunId);
            tag.m_128379_("aiming", aiming);
            tag.m_128350_("aimProgress", aimProgress);
            tag.m_128379_("reloading", reloading);
            tag.m_128359_("reloadState", reloadState);
            tag.m_128359_("fireMode", fireMode);
            tag.m_128405_("ammoCount", ammoCount);
            tag.m_128350_("sprintTime", sprintTime);
            tag.m_128379_("prone", prone);
            return tag;
        }
        
        public static GunState fromNbt(CompoundTag tag) {
            return new GunState(
                tag.m_128461_("gunId"),
                tag.m_128471_("aiming"),
                tag.m_128457_("aimProgress"),
                tag.m_128471_("reloading"),
                tag.m_128461_("reloadState"),
                tag.m_128461_("fireMode"),
                tag.m_128451_("ammoCount"),
                tag.m_128457_("sprintTime"),
                tag.m_128471_("prone")
            );
        }
    }
    
    // ========== 公共 API ==========
    
    /**
     * 记录射击事件
     */
    public static void recordShot(ServerPlayer player, String gunId, Vec3 position, float pitch, float yaw) {
        // The whole body is wrapped so that a failure while recording never reaches the caller;
        // the frame is simply lost.
        try {
            UUID playerId = player.m_20148_();
            // On a player's first shot, computeIfAbsent creates the deque, sized for BUFFER_SIZE
            // frames.
            ArrayDeque<GunShotFrame> buffer = shotBuffers.computeIfAbsent(playerId, 
                k -> new ArrayDeque<>(BUFFER_SIZE));
            
            // 初始 bulletCount = 1，后续子弹由 recordBulletFired 累加
            GunShotFrame frame = new GunShotFrame(
                System.currentTimeMillis(),
                gunId,
                position,
                pitch,
                yaw,
                false,  // 枪械状态未记录，使用默认值
                0.0f,
                "UNKNOWN",
                0
            );
            
            // 保持缓冲区大小在限制内
            if (buffer.size() >= BUFFER_SIZE) {
                // Evicting before adding caps the deque: with 300 frames held, the oldest is
                // dropped and the new one brings the count back to 300.
                buffer.pollFirst();
            }
            // Newest frames go to the tail, which recordBulletFired and the recent-N queries read
            // as the latest.
            buffer.addLast(frame);
        } catch (Throwable e) {
            // 吞掉异常
        }
    }
    
    /**
     * 记录子弹生成事件（位置、速度和方向）
     */
    public static void recordBulletSpawn(ServerPlayer player, int entityId, Vec3 position, Vec3 velocity, float yaw, float pitch) {
        try {
            UUID playerId = player.m_20148_();
            // Projectile history is kept apart from shot frames, with its own cap of 1500 entries,
            // five times BUFFER_SIZE.
            ArrayDeque<ProjectileFrame> buffer = projectileBuffers.computeIfAbsent(playerId,
                k -> new ArrayDeque<>(1500));
            
            ProjectileFrame frame = new ProjectileFrame(
                System.currentTimeMillis(),
                entityId,
                position,
                velocity,
                yaw,
                pitch
            );
            
            // Same evict-then-add rule as recordShot, holding at most 1500 entries per player.
            if (buffer.size() >= 1500) {
                buffer.pollFirst();
            }
            buffer.addLast(frame);
        } catch (Throwable e) {
            // 吞掉异常
        }
    }
    
    /**
     * 为最近一次射击增加子弹计数
     */
    public static void recordBulletFired(ServerPlayer player) {
        try {
            UUID playerId = player.m_20148_();
            ArrayDeque<GunShotFrame> buffer = shotBuffers.get(playerId);
            
            // A bullet reported before any recordShot for this player, or after clearPlayer, is
            // dropped rather than creating a frame; the count always goes to the newest frame, so
            // recordShot for a shot must come before its extra bullets.
            if (buffer != null && !buffer.isEmpty()) {
                // 将子弹计数添加到最近的射击
                buffer.getLast().incrementBulletCount();
            }
        } catch (Throwable e) {
            // 吞掉异常
        }
    }
    
    /**
     * 使用反射获取玩家的当前枪械状态
     * 当玩家未持有枪械或发生错误时返回null
     */
    public static GunState getGunState(ServerPlayer player) {
        try {
            // Calling init each time costs little after the first call because of the initialized
            // flag; a failed init makes every call return null.
            initReflection();
            if (reflectionFailed) return null;
            
            ItemStack mainHand = player.m_21205_();
            
            // Null is returned for an empty main hand, for a stack TACZ does not treat as a gun,
            // for a missing operator and for any reflection error, so callers cannot tell these
            // cases apart.
            if (mainHand.m_41619_()) {
                return null;
            }
            
            Object iGun = getIGunOrNullMethod.invoke(null, mainHand);
            
            if (iGun == null) {
                return null;
            }
            
            Object gunIdObj = getGunIdMethod.invoke(iGun, mainHand);
            // A null gun id becomes the string unknown instead of failing the whole snapshot.
            String gunId = (gunIdObj != null) ? gunIdObj.toString() : "unknown";
            
            // 获取瞄准状态 - 从 IGunOperator 读取同步数据
            Object operator = fromLivingEntityMethod.invoke(null, player);
            if (operator == null) {
                return null;
            }
            
            // These defaults stay whenever the matching getter below is missing or throws, so a
            // partial TACZ API still yields a state.
            boolean isAiming = false;
            float aimProgress = 0.0f;
            String fireMode = "UNKNOWN";
            int ammoCount = 0;
            float sprintTime = 0f;
            boolean crawling = false;
            
            // 获取瞄准状态（可能由于版本而失败）
            try {
                // The cast unboxes the returned Object; a null or wrongly typed result throws
                // inside this try and leaves the default.
                isAiming = (boolean) getSynIsAimingMethod.invoke(operator);
            } catch (Throwable e) {
                // isAiming不可用，保持默认值 false
            }
            
            // 获取瞄准进度
            try {
                aimProgress = (float) getSynAimingProgressMethod.invoke(operator);
            } catch (Throwable e) {
                // aimProgress不可用，保持默认值 0.0f
            }
            
            // 获取冲刺状态
            try {
                sprintTime = (float) getSynSprintTimeMethod.invoke(operator);
            } catch (Throwable e) {
                // sprintTime不可用，保持默认值 0f
            }
            
            // 获取趴姿状态
            if (getSynIsProneMethod != null) {
                // Skipped when no crawl getter was found, leaving crawling false; the pose checks
                // from isPlayerProne are not applied here.
                try {
                    crawling = (boolean) getSynIsProneMethod.invoke(operator);
                } catch (Throwable e) {
                    // crawling不可用，保持默认值 false
                }
            }
            
            // 获取射击模式（可能失败）
            try {
                // Only the toString text of the mode is kept, so the TACZ type does not leak to
                // callers.
                Object fireModeObj = getFireModeMethod.invoke(iGun, mainHand);
                if (fireModeObj != null) {
                    fireMode = fireModeObj.toString();
                }
            } catch (Throwable e) {
                // fireMode不可用
            }
            
            // 获取弹药数量（可能失败）
            try {
                ammoCount = (int) getCurrentAmmoCountMethod.invoke(iGun, mainHand);
            } catch (Throwable e) {
                // ammoCount不可用
            }
            
            return new GunState(
                gunId,            // 枪ID
                isAiming,         // 开镜
                aimProgress,      // 开镜进度
                false,            // 换弹状态未追踪
                "NORMAL",         // 换弹状态
                fireMode,         // 射击模式
                ammoCount,        // 弹药量
                sprintTime,        // 冲刺时间
                crawling           // 趴姿
            );
            
        } catch (Throwable e) {
            // 吞掉反射异常
            return null;
        }
    }
    
    /**
     * 检查玩家是否处于趴姿
     * 错误时返回false
     */
    public static boolean isPlayerProne(ServerPlayer player) {
        // Checks run in order and the first definite answer returns: the pose check, then the TACZ
        // getter, then the forcedPose field.
        try {
            // 玩家处于 SWIMMING 姿态且不在水中时视为趴姿
            if (player.m_20089_() == Pose.SWIMMING && !player.m_6069_()) {
                return true;
            }
            
            // 通过 IGunOperator 的趴姿方法检测
            initReflection();
            // A Boolean from the getter is returned even when false, so the forcedPose fallback
            // runs only when the getter is missing, the operator is null or the result is not a
            // Boolean; an exception here goes to the outer catch and returns false without trying
            // the fallback.
            if (!reflectionFailed && getSynIsProneMethod != null && fromLivingEntityMethod != null) {
                Object operator = fromLivingEntityMethod.invoke(null, player);
                if (operator != null) {
                    Object result = getSynIsProneMethod.invoke(operator);
                    if (result instanceof Boolean) {
                        return (Boolean) result;
                    }
                }
            }
            
            // 回退：检查 forcedPose 是否为 SWIMMING
            try {
                // The field is looked up by the name forcedPose on Entity on every call; if no
                // such declared field exists, the error is ignored and the method returns false.
                Field forcedPoseField = Entity.class.getDeclaredField("forcedPose");
                forcedPoseField.setAccessible(true);
                Object forcedPose = forcedPoseField.get(player);
                if (forcedPose == Pose.SWIMMING) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
            
            return false;
            
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * 获取指定时间窗口内的所有射击事件
     */
    public static List<GunShotFrame> getShotsInTimeWindow(UUID playerId, long startTime, long endTime) {
        // Scans the whole deque from oldest to newest with both bounds inclusive: for start 1000
        // and end 2000, frames at 999, 1000, 2000 and 2001 yield only the 1000 and 2000 frames.
        try {
            ArrayDeque<GunShotFrame> buffer = shotBuffers.get(playerId);
            if (buffer == null) {
                // An unknown player gets Collections.emptyList, which is immutable, while a known
                // player gets a fresh ArrayList.
                return Collections.emptyList();
            }
            
            List<GunShotFrame> shots = new ArrayList<>();
            for (GunShotFrame shot : buffer) {
                if (shot.timestamp >= startTime && shot.timestamp <= endTime) {
                    shots.add(shot);
                }
            }
            
            GalraTraMod.LOGGER.debug("Found {} shots for {} in time window [{} - {}]", 
                shots.size(), playerId, startTime, endTime);
            return shots;
            
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * 获取玩家缓冲区中最近的N次射击
     */
    public static List<GunShotFrame> getRecentShots(UUID playerId, int count) {
        try {
            ArrayDeque<GunShotFrame> buffer = shotBuffers.get(playerId);
            if (buffer == null) {
                return Collections.emptyList();
            }
            
            // Copies the deque so the result does not change as new shots arrive; the subList
            // below is a view of this copy, not of the buffer.
            List<GunShotFrame> shots = new ArrayList<>(buffer);
            if (shots.size() <= count) {
                return shots;
            }
            
            // Returns the last count frames, oldest first: 5 frames with count 3 gives indexes 2
            // to 4. A count of 0 gives an empty view, and a negative count puts the start past the
            // size, which throws and becomes an empty list in the catch.
            return shots.subList(shots.size() - count, shots.size());
            
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * 获取指定时间窗口内的所有投射物生成数据
     */
    public static List<ProjectileFrame> getProjectilesInTimeWindow(UUID playerId, long startTime, long endTime) {
        try {
            ArrayDeque<ProjectileFrame> buffer = projectileBuffers.get(playerId);
            if (buffer == null) {
                return Collections.emptyList();
            }
            
            List<ProjectileFrame> projectiles = new ArrayList<>();
            for (ProjectileFrame proj : buffer) {
                // Same inclusive bounds as getShotsInTimeWindow, applied to spawn timestamps.
                if (proj.timestamp >= startTime && proj.timestamp <= endTime) {
                    projectiles.add(proj);
                }
            }
            
            return projectiles;
            
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * 获取玩家缓冲区中最近的N次投射物生成数据
     */
    public static List<ProjectileFrame> getRecentProjectiles(UUID playerId, int count) {
        try {
            ArrayDeque<ProjectileFrame> buffer = projectileBuffers.get(playerId);
            if (buffer == null) {
                return Collections.emptyList();
            }
            
            List<ProjectileFrame> projectiles = new ArrayList<>(buffer);
            if (projectiles.size() <= count) {
                return projectiles;
            }
            
            // Same last-count slicing as getRecentShots, including an empty list for a negative
            // count.
            return projectiles.subList(projectiles.size() - count, projectiles.size());
            
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * 清除所有缓冲区
     */
    public static void clear() {
        // Drops every player's history; later record calls recreate deques on demand through
        // computeIfAbsent.
        shotBuffers.clear();
        projectileBuffers.clear();
    }
    
    /**
     * 清除指定玩家的缓冲区
     */
    public static void clearPlayer(UUID playerId) {
        // Removes both histories for one player; the next recordShot or recordBulletSpawn starts
        // them empty, and recordBulletFired does nothing until a new shot is recorded.
        shotBuffers.remove(playerId);
        projectileBuffers.remove(playerId);
    }
}
