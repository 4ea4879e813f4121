/*
 * Holds one immutable snapshot of a living entity's position, rotations, ground contact, hurt
 * timer, health, limb swing and two flags, for use in replay. A frame is made either by capture,
 * which reads a live entity through the Builder, or by fromNbt, which rebuilds one from a tag that
 * toNbt wrote under the same key names. Each frame carries two clocks: a wall-clock timestamp in
 * milliseconds and a game tick number that the caller supplies.
 */
package com.galratra.tracking;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Represents a single frame of entity animation data.
 * Captures position, rotation, and animation state for accurate replay.
 */
public class EntityFrame {
    
    /**
     * Wall-clock milliseconds at creation, or the stored value when read back. The time-range
     * query in EntityTracker compares against this value, not against gameTick.
     */
    private final long timestamp;
    /**
     * Tick number given by the caller. capture(entity) and a Builder without gameTick() leave it
     * at 0.
     */
    private final int gameTick;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final float headYaw;
    private final float yBodyRot;
    private final boolean onGround;
    private final int hurtTime;
    private final float health;
    private final float limbSwing;
    private final float limbSwingAmount;
    /**
     * Stays false for any entity that is not a Mob, because capture sets it only for Mob
     * instances.
     */
    private final boolean isAggressive;
    private final boolean isSwinging;
    
    /**
     * Copies every Builder field, so later changes to the Builder do not touch a frame that is
     * already built. A new field must be added here, in the Builder, and in both toNbt and
     * fromNbt.
     */
    private EntityFrame(Builder builder) {
        this.timestamp = builder.timestamp;
        this.gameTick = builder.gameTick;
        this.x = builder.x;
        this.y = builder.y;
        this.z = builder.z;
        this.yaw = builder.yaw;
        this.pitch = builder.pitch;
        this.headYaw = builder.headYaw;
        this.yBodyRot = builder.yBodyRot;
        this.onGround = builder.onGround;
        this.hurtTime = builder.hurtTime;
        this.health = builder.health;
        this.limbSwing = builder.limbSwing;
        this.limbSwingAmount = builder.limbSwingAmount;
        this.isAggressive = builder.isAggressive;
        this.isSwinging = builder.isSwinging;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public int getGameTick() {
        return gameTick;
    }
    
    public double getX() {
        return x;
    }
    
    public double getY() {
        return y;
    }
    
    public double getZ() {
        return z;
    }
    
    /**
     * Builds a new Vec3 from the stored coordinates on each call.
     */
    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }
    
    public float getYaw() {
        return yaw;
    }
    
    public float getPitch() {
        return pitch;
    }
    
    public float getHeadYaw() {
        return headYaw;
    }
    
    public float getYBodyRot() {
        return yBodyRot;
    }
    
    public boolean isOnGround() {
        return onGround;
    }
    
    public int getHurtTime() {
        return hurtTime;
    }
    
    public float getHealth() {
        return health;
    }
    
    public float getLimbSwing() {
        return limbSwing;
    }
    
    public float getLimbSwingAmount() {
        return limbSwingAmount;
    }
    
    public boolean isAggressive() {
        return isAggressive;
    }
    
    public boolean isSwinging() {
        return isSwinging;
    }
    
    /**
     * Writes each field under a key named after it. fromNbt reads these same keys, so renaming a
     * key here without changing it there would stop stored frames from reading that field back.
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
        tag.m_128350_("yBodyRot", yBodyRot);
        tag.m_128379_("onGround", onGround);
        tag.m_128405_("hurtTime", hurtTime);
        tag.m_128350_("health", health);
        tag.m_128350_("limbSwing", limbSwing);
        tag.m_128350_("limbSwingAmount", limbSwingAmount);
        tag.m_128379_("isAggressive", isAggressive);
        tag.m_128379_("isSwinging", isSwinging);
        return tag;
    }
    
    /**
     * Sets timestamp explicitly, which overrides the current time the Builder constructor assigns,
     * so a loaded frame keeps the time it was recorded. position, rotation and limbSwing each take
     * several keys in one call.
     */
    public static EntityFrame fromNbt(CompoundTag tag) {
        return new Builder()
            .timestamp(tag.m_128454_("timestamp"))
            .gameTick(tag.m_128451_("gameTick"))
            .position(
                tag.m_128459_("x"),
                tag.m_128459_("y"),
                tag.m_128459_("z")
            )
            .rotation(
                tag.m_128457_("yaw"),
                tag.m_128457_("pitch"),
                tag.m_128457_("headYaw")
            )
            .yBodyRot(tag.m_128457_("yBodyRot"))
            .onGround(tag.m_128471_("onGround"))
            .hurtTime(tag.m_128451_("hurtTime"))
            .health(tag.m_128457_("health"))
            .limbSwing(
                tag.m_128457_("limbSwing"),
                tag.m_128457_("limbSwingAmount")
            )
            .aggressive(tag.m_128471_("isAggressive"))
            .swinging(tag.m_128471_("isSwinging"))
            .build();
    }
    
    /**
     * Reads the entity's state at the moment of the call and stamps it with
     * System.currentTimeMillis(). The gameTick argument is stored as given; EntityTracker passes
     * its own per-entity counter here.
     */
    public static EntityFrame capture(LivingEntity entity, int gameTick) {
        Builder builder = new Builder()
            .timestamp(System.currentTimeMillis())
            .gameTick(gameTick)
            .position(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
            .rotation(entity.m_146908_(), entity.m_146909_(), entity.m_6080_())
            .yBodyRot(entity.f_20883_)
            .onGround(entity.m_20096_())
            .hurtTime(entity.f_20916_)
            .health(entity.m_21223_())
            .limbSwing(entity.f_267362_.m_267756_(), entity.f_267362_.m_267731_())
            .swinging(entity.f_20911_);
        
        // Aggressive state is read only for Mob instances. Other living entities keep the Builder
        // default of false.
        if (entity instanceof Mob mob) {
            builder.aggressive(mob.m_5912_());
        }
        
        return builder.build();
    }
    
    /**
     * Uses gameTick 0, the same as the Builder default, so frames from this overload cannot be
     * ordered by tick.
     */
    public static EntityFrame capture(LivingEntity entity) {
        return capture(entity, 0);
    }
    
    /**
     * Every setter returns the same Builder for chaining. Fields left unset keep Java defaults (0,
     * 0.0 or false); timestamp is the exception.
     */
    public static class Builder {
        private long timestamp;
        private int gameTick = 0;
        private double x, y, z;
        private float yaw, pitch, headYaw, yBodyRot;
        private boolean onGround;
        private int hurtTime;
        private float health;
        private float limbSwing, limbSwingAmount;
        private boolean isAggressive;
        private boolean isSwinging;
        
        /**
         * Defaults timestamp to the moment the Builder is created, so build() without a call to
         * timestamp() stamps the frame with that time rather than 0.
         */
        public Builder() {
            this.timestamp = System.currentTimeMillis();
        }
        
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
        
        public Builder rotation(float yaw, float pitch, float headYaw) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.headYaw = headYaw;
            return this;
        }
        
        public Builder yBodyRot(float yBodyRot) {
            this.yBodyRot = yBodyRot;
            return this;
        }
        
        public Builder onGround(boolean onGround) {
            this.onGround = onGround;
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
        
        public Builder limbSwing(float limbSwing, float limbSwingAmount) {
            this.limbSwing = limbSwing;
            this.limbSwingAmount = limbSwingAmount;
            return this;
        }
        
        public Builder aggressive(boolean isAggressive) {
            this.isAggressive = isAggressive;
            return this;
        }
        
        public Builder swinging(boolean isSwinging) {
            this.isSwinging = isSwinging;
            return this;
        }
        
        /**
         * Each call creates a separate frame from the current field values, so one Builder can
         * produce several frames.
         */
        public EntityFrame build() {
            return new EntityFrame(this);
        }
    }
}
