// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (GalraTra test host).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    /** yBodyRot, yBodyRotO, yHeadRotO. */
    public float f_20883_, f_20884_, f_20886_;
    /** swinging. */
    public boolean f_20911_;
    /** hurtTime, deathTime. */
    public int f_20916_, f_20919_;
    /** walkAnimation. */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float yHeadRot;
    private float swimAmount;
    private float swimAmountO;
    private int swingTime;
    protected boolean dead;
    protected int useItemRemaining;
    protected InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        f_20884_ = f_20883_;
        f_20886_ = yHeadRot;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (f_20911_ && ++swingTime >= 6) {
            f_20911_ = false;
            swingTime = 0;
        }
        swimAmountO = swimAmount;
        swimAmount = m_6067_() ? Math.min(1.0F, swimAmount + 0.09F) : Math.max(0.0F, swimAmount - 0.09F);
        if (isDeadOrDying()) {
            f_20919_++;
            if (f_20919_ >= 20 && !(this instanceof Player) && !isRemoved()) {
                m_146870_();
            }
        }
    }

    public float m_21223_() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        // Fixed at 20, unlike the real method, which reads the entity's max health attribute.
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !isRemoved() && health > 0.0F;
    }

    /** Posts LivingHurtEvent (cancel: no damage), takes the event's amount off the health, dies at 0 posting LivingDeathEvent. */
    public boolean hurt(DamageSource source, float amount) {
        String id = source.m_19385_();
        boolean bypass = id.equals("genericKill") || id.equals("outOfWorld");
        if (isRemoved() || isDeadOrDying() || (isInvulnerable() && !bypass)) {
            return false;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        if (event.getAmount() <= 0.0F) {
            return false;
        }
        // The full event amount is taken on every call: unlike the real hurt, there is no armor or
        // absorption reduction and no invulnerability window between hits.
        setHealth(health - event.getAmount());
        f_20916_ = 10;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        // Only marks the entity dead and sets the dying pose; the real die also drops loot and
        // experience and credits the killer.
        if (!isRemoved() && !dead) {
            dead = true;
            m_20124_(Pose.DYING);
        }
    }

    @Override
    public float m_6080_() {
        return yHeadRot;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public float m_20998_(float partialTick) {
        return swimAmountO + (swimAmount - swimAmountO) * partialTick;
    }

    public void m_6674_(InteractionHand hand) {
        f_20911_ = true;
        swingTime = 0;
    }

    public InteractionHand m_7655_() {
        return usedItemHand;
    }

    public int m_21212_() {
        return useItemRemaining;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    @Override
    public boolean m_6087_() {
        return !isRemoved();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }
}
