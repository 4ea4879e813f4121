// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (GalraTra test host).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements Nameable, EntityAccess, CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    /** xo, yo, zo: position at the start of the tick. */
    public double f_19854_, f_19855_, f_19856_;
    /** xOld, yOld, zOld. */
    public double f_19790_, f_19791_, f_19792_;
    /** yRotO, xRotO. */
    public float f_19859_, f_19860_;
    /** noPhysics. */
    public boolean f_19794_;
    public int tickCount;

    private final EntityType<?> type;
    private final Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean invulnerable;
    private boolean customNameVisible;
    private boolean removed;
    @Nullable
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = getDimensions(pose);
        m_6034_(0, 0, 0);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    protected void refreshDimensions() {
        dimensions = getDimensions(m_20089_());
        bb = dimensions.makeBoundingBox(m_20185_(), m_20186_(), m_20189_());
    }

    /**
     * Only counts ticks, unlike Minecraft's Entity.tick, which runs baseTick and its fire, fluid
     * and portal handling.
     */
    public void tick() {
        tickCount++;
    }

    public void setOldPosAndRot() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }


    @Override
    public int m_19879_() {
        return id;
    }

    @Override
    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return level.getServer();
    }

    /** discard: marks the entity removed and takes it out of its level. */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean m_6084_() {
        return !removed;
    }


    @Override
    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : type.getDescription();
    }

    @Nullable
    @Override
    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(@Nullable Component name) {
        customName = name;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    @Override
    public void m_213846_(Component message) {
    }

    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    protected int getPermissionLevel() {
        return 0;
    }


    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        setOldPosAndRot();
    }

    /** teleportTo: moves the entity there, keeping its rotation. */
    public void m_6021_(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public float m_20270_(Entity other) {
        double dx = m_20185_() - other.m_20185_();
        double dy = m_20186_() - other.m_20186_();
        double dz = m_20189_() - other.m_20189_();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_6080_() {
        return 0.0F;
    }

    public void m_5616_(float yHeadRot) {
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    /**
     * Adds to the motion but, unlike Minecraft's push, never sets the hasImpulse flag.
     */
    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
    }

    @Override
    public AABB m_20191_() {
        return bb;
    }

    public float m_20206_() {
        return dimensions.height;
    }


    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6069_() {
        return swimming;
    }

    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean m_6067_() {
        return m_20089_() == Pose.SWIMMING;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public String toString() {
        return String.format("%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
                m_7755_().getString(), id, level, m_20185_(), m_20186_(), m_20189_());
    }
}
