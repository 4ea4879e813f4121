/*
 * Holds one immutable snapshot of a player's position, rotation, movement flags, status and
 * optional TACZ gun state. The nested Builder collects values through chained setters that return
 * the same Builder, and build() passes it to the private constructor, which copies its fields.
 * toNbt writes a flat CompoundTag of named keys. fromNbt reads the same keys back through a new
 * Builder, so the two must keep key names and the enum-name encoding in step. Fields never set on
 * the Builder keep its defaults.
 */
package com.galratra.tracking;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/**
 * 单帧数据记录
 * 使用 Builder 模式创建实例
 */
public class ReplayFrame {
    
    /**
     * 动作类型枚举
     */
    public enum ActionType {
        /**
         * Stored in NBT by constant name, so constants can be reordered, but renaming or removing
         * one makes fromNbt throw on data saved with the old name, because ActionType.valueOf
         * rejects unknown names.
         */
        NONE,               // 无动作
        ATTACK,             // 攻击
        USE_ITEM,           // 使用物品
        SWING_ARM,          // 挥手
        START_USING_ITEM,   // 开始使用物品
        STOP_USING_ITEM     // 停止使用物品
    }
    
    // ==================== 核心字段 ====================
    private final long timestamp;           // 绝对时间戳
    /**
     * In frames from PlayerTracker this counts recorded ticks since construction or clear(),
     * starting at 1, while timestamp holds wall-clock milliseconds.
     */
    private final int gameTick;             // 追踪器 Tick 计数
    
    // ==================== 位置数据 ====================
    private final double x, y, z;
    private final float yaw;                // Y 轴旋转（身体朝向）
    private final float pitch;              // X 轴旋转（俯仰）
    private final float headYaw;            // 头部偏航
    
    // ==================== 姿态标志 ====================
    private final boolean sneaking;         // 是否潜行
    private final boolean sprinting;        // 是否疾跑
    private final boolean swimming;         // 是否游泳
    private final boolean onGround;         // 是否着地
    private final boolean flying;           // 是否飞行
    /**
     * Saved as pose.name() and read back with Pose.valueOf, so a saved name the running game does
     * not define makes fromNbt throw.
     */
    private final Pose pose;                // Minecraft 姿态
    
    // ==================== 动量 ====================
    private final double velX, velY, velZ;  // 移动速度向量
    
    // ==================== 动作 ====================
    private final ActionType action;        // 当前动作
    
    // ==================== 状态 ====================
    private final int hurtTime;             // 受伤闪烁时间
    private final float health;             // 生命值
    private final int useItemRemainingTicks; // 使用物品剩余 tick
    
    // ==================== TACZ 枪械状态 ====================
    private final String gunId;             // 枪械 ID (null = 未使用枪械)
    /**
     * The gun fields from here on matter only when gunId is non-null; otherwise they keep the
     * Builder defaults and toNbt leaves them out.
     */
    private final boolean gunAiming;        // 是否瞄准
    private final float gunAimProgress;     // 瞄准进度
    private final boolean gunReloading;     // 是否换弹中
    private final String gunReloadState;    // 换弹状态描述
    private final String gunFireMode;       // 射击模式
    private final int gunAmmoCount;         // 弹药数量
    private final float gunSprintTime;      // 奔跑惯性时间
    /**
     * Separate from gunId: it can be set whether or not a gun is held, and toNbt writes it on
     * every call.
     */
    private final boolean taczProne;        // TACZ 趴姿
    
    /**
     * 私有构造函数，通过 Builder 创建
     */
    private ReplayFrame(Builder builder) {
        // Values are copied when build() is called, so later Builder changes do not affect this
        // frame and one Builder can produce several frames.
        this.timestamp = builder.timestamp;
        this.gameTick = builder.gameTick;
        this.x = builder.x;
        this.y = builder.y;
        this.z = builder.z;
        this.yaw = builder.yaw;
        this.pitch = builder.pitch;
        this.headYaw = builder.headYaw;
        this.sneaking = builder.sneaking;
        this.sprinting = builder.sprinting;
        this.swimming = builder.swimming;
        this.onGround = builder.onGround;
        this.flying = builder.flying;
        this.pose = builder.pose;
        this.velX = builder.velX;
        this.velY = builder.velY;
        this.velZ = builder.velZ;
        this.action = builder.action;
        this.hurtTime = builder.hurtTime;
        this.health = builder.health;
        this.useItemRemainingTicks = builder.useItemRemainingTicks;
        this.gunId = builder.gunId;
        this.gunAiming = builder.gunAiming;
        this.gunAimProgress = builder.gunAimProgress;
        this.gunReloading = builder.gunReloading;
        this.gunReloadState = builder.gunReloadState;
        this.gunFireMode = builder.gunFireMode;
        this.gunAmmoCount = builder.gunAmmoCount;
        this.gunSprintTime = builder.gunSprintTime;
        this.taczProne = builder.taczProne;
    }
    
    // ==================== Getter 方法 ====================
    
    public long getTimestamp() { return timestamp; }
    public int getGameTick() { return gameTick; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * Builds a new Vec3 from the stored doubles on each call, so no vector instance is shared with
     * the frame.
     */
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public float getHeadYaw() { return headYaw; }
    public boolean isSneaking() { return sneaking; }
    public boolean isSprinting() { return sprinting; }
    public boolean isSwimming() { return swimming; }
    public boolean isOnGround() { return onGround; }
    public boolean isFlying() { return flying; }
    public Pose getPose() { return pose; }
    public Vec3 getVelocity() { return new Vec3(velX, velY, velZ); }
    public ActionType getAction() { return action; }
    public int getHurtTime() { return hurtTime; }
    public float getHealth() { return health; }
    public int getUseItemRemainingTicks() { return useItemRemainingTicks; }
    
    // TACZ 枪械状态 getter
    public String getGunId() { return gunId; }
    public boolean isGunAiming() { return gunAiming; }
    public float getGunAimProgress() { return gunAimProgress; }
    public boolean isGunReloading() { return gunReloading; }
    public String getGunReloadState() { return gunReloadState; }
    public String getGunFireMode() { return gunFireMode; }
    public int getGunAmmoCount() { return gunAmmoCount; }
    public float getGunSprintTime() { return gunSprintTime; }
    public boolean isTaczProne() { return taczProne; }
    
    /**
     * 检查是否使用了 TACZ 枪械
     */
    public boolean hasGunData() { return gunId != null; }
    
    // ==================== 序列化方法 ====================
    
    /**
     * 序列化为 NBT
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("timestamp", timestamp);
        tag.m_128405_("gameTick", gameTick);
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        tag.m_128350_("yaw", yaw);
        tag.m_128350_("pitch", pitch);
        tag.m_128350_("headYaw", headYaw);
        tag.m_128379_("sneaking", sneaking);
        tag.m_128379_("sprinting", sprinting);
        tag.m_128379_("swimming", swimming);
        tag.m_128379_("onGround", onGround);
        tag.m_128379_("flying", flying);
        tag.m_128359_("pose", pose.name());
        tag.m_128347_("velX", velX);
        tag.m_128347_("velY", velY);
        tag.m_128347_("velZ", velZ);
        tag.m_128359_("action", action.name());
        tag.m_128405_("hurtTime", hurtTime);
        tag.m_128350_("health", health);
        // The field is saved under the shorter key useItemTicks, and fromNbt reads that same key.
        tag.m_128405_("useItemTicks", useItemRemainingTicks);
        
        // TACZ 枪械状态 (如果存在)
        if (gunId != null) {
            // The gun keys are written only for a non-null gunId, which is what fromNbt's key
            // check depends on.
            tag.m_128359_("gunId", gunId);
            tag.m_128379_("gunAiming", gunAiming);
            tag.m_128350_("gunAimProgress", gunAimProgress);
            tag.m_128379_("gunReloading", gunReloading);
            // A null reload state or fire mode is written as an empty string, so a round trip does
            // not keep null apart from empty.
            tag.m_128359_("gunReloadState", gunReloadState != null ? gunReloadState : "");
            tag.m_128359_("gunFireMode", gunFireMode != null ? gunFireMode : "");
            tag.m_128405_("gunAmmoCount", gunAmmoCount);
            tag.m_128350_("gunSprintTime", gunSprintTime);
        }
        // Written outside the gun block, so prone survives for frames without a gun.
        tag.m_128379_("taczProne", taczProne);
        
        return tag;
    }
    
    /**
     * 从 NBT 反序列化
     */
    public static ReplayFrame fromNbt(CompoundTag tag) {
        // Reads back the keys toNbt writes. Pose and action go through valueOf, which throws
        // IllegalArgumentException for a name not in the enum.
        Builder builder = new Builder()
            .timestamp(tag.m_128454_("timestamp"))
            .gameTick(tag.m_128451_("gameTick"))
            .position(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"))
            .rotation(tag.m_128457_("yaw"), tag.m_128457_("pitch"), tag.m_128457_("headYaw"))
            .sneaking(tag.m_128471_("sneaking"))
            .sprinting(tag.m_128471_("sprinting"))
            .swimming(tag.m_128471_("swimming"))
            .onGround(tag.m_128471_("onGround"))
            .flying(tag.m_128471_("flying"))
            .pose(Pose.valueOf(tag.m_128461_("pose")))
            .velocity(tag.m_128459_("velX"), tag.m_128459_("velY"), tag.m_128459_("velZ"))
            .action(ActionType.valueOf(tag.m_128461_("action")))
            .hurtTime(tag.m_128451_("hurtTime"))
            .health(tag.m_128457_("health"))
            .useItemRemainingTicks(tag.m_128451_("useItemTicks"));
        
        // 恢复 TACZ 枪械状态 (如果存在)
        if (tag.m_128441_("gunId")) {
            // Runs only when the gunId key check passes. Tags without that key leave gunId null,
            // so hasGunData() returns false for the restored frame.
            builder.gunState(
                tag.m_128461_("gunId"),
                tag.m_128471_("gunAiming"),
                tag.m_128457_("gunAimProgress"),
                tag.m_128471_("gunReloading"),
                tag.m_128461_("gunReloadState"),
                tag.m_128461_("gunFireMode"),
                tag.m_128451_("gunAmmoCount"),
                tag.m_128457_("gunSprintTime")
            );
        }
        
        // 恢复 TACZ 趴姿 (如果存在)
        if (tag.m_128441_("taczProne")) {
            // Guarded by a key check, so a tag without taczProne keeps the Builder default of
            // false.
            builder.taczProne(tag.m_128471_("taczProne"));
        }
        
        return builder.build();
    }
    
    // ==================== Builder 类 ====================
    
    public static class Builder {
        /**
         * Evaluated when the Builder is created, so a frame built without timestamp() carries the
         * Builder's creation time; recordTick and fromNbt both set it explicitly.
         */
        private long timestamp = System.currentTimeMillis();
        private int gameTick = 0;
        private double x, y, z;
        private float yaw, pitch, headYaw;
        private boolean sneaking, sprinting, swimming, onGround, flying;
        /**
         * Defaults for unset values are STANDING pose, action NONE, 20.0 health and zero position
         * and velocity.
         */
        private Pose pose = Pose.STANDING;
        private double velX, velY, velZ;
        private ActionType action = ActionType.NONE;
        private int hurtTime = 0;
        private float health = 20.0f;
        private int useItemRemainingTicks = 0;
        
        // TACZ 枪械状态
        private String gunId = null;
        /**
         * Gun defaults are false, zero and null, which together with a null gunId make a frame
         * count as gunless.
         */
        private boolean gunAiming = false;
        private float gunAimProgress = 0.0f;
        private boolean gunReloading = false;
        private String gunReloadState = null;
        private String gunFireMode = null;
        private int gunAmmoCount = 0;
        private float gunSprintTime = 0.0f;
        private boolean taczProne = false;
        
        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
        
        public Builder gameTick(int gameTick) {
            this.gameTick = gameTick;
            return this;
        }
        
        public Builder position(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
        
        public Builder position(Vec3 pos) {
            // Unpacks the vector into the double overload, so both overloads set the same three
            // fields.
            return position(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
        
        public Builder rotation(float yaw, float pitch, float headYaw) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.headYaw = headYaw;
            return this;
        }
        
        public Builder sneaking(boolean sneaking) {
            this.sneaking = sneaking;
            return this;
        }
        
        public Builder sprinting(boolean sprinting) {
            this.sprinting = sprinting;
            return this;
        }
        
        public Builder swimming(boolean swimming) {
            this.swimming = swimming;
            return this;
        }
        
        public Builder onGround(boolean onGround) {
            this.onGround = onGround;
            return this;
        }
        
        public Builder flying(boolean flying) {
            this.flying = flying;
            return this;
        }
        
        public Builder pose(Pose pose) {
            this.pose = pose;
            return this;
        }
        
        public Builder velocity(double velX, double velY, double velZ) {
            this.velX = velX;
            this.velY = velY;
            this.velZ = velZ;
            return this;
        }
        
        public Builder velocity(Vec3 vel) {
            return velocity(vel.f_82479_, vel.f_82480_, vel.f_82481_);
        }
        
        public Builder action(ActionType action) {
            this.action = action;
            return this;
        }
        
        public Builder hurtTime(int hurtTime) {
            this.hurtTime = hurtTime;
            return this;
        }
        
        public Builder health(float health) {
            this.health = health;
            return this;
        }
        
        public Builder useItemRemainingTicks(int ticks) {
            this.useItemRemainingTicks = ticks;
            return this;
        }
        
        /**
         * Sets all eight gun fields at once; with a null gunId, hasGunData() stays false and toNbt
         * skips the other seven even though they were set.
         */
        public Builder gunState(String gunId, boolean aiming, float aimProgress,
                                boolean reloading, String reloadState, String fireMode,
                                int ammoCount, float sprintTime) {
            this.gunId = gunId;
            this.gunAiming = aiming;
            this.gunAimProgress = aimProgress;
            this.gunReloading = reloading;
            this.gunReloadState = reloadState;
            this.gunFireMode = fireMode;
            this.gunAmmoCount = ammoCount;
            this.gunSprintTime = sprintTime;
            return this;
        }
        
        /**
         * Kept apart from gunState so prone can be recorded when no gun is held.
         */
        public Builder taczProne(boolean prone) {
            this.taczProne = prone;
            return this;
        }
        
        /**
         * Each call returns a new frame built from the Builder's current values.
         */
        public ReplayFrame build() {
            return new ReplayFrame(this);
        }
    }
}
