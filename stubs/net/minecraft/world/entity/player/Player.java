// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (GalraTra test host).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    private static final EntityDimensions STANDING = EntityDimensions.scalable(0.6F, 1.8F);
    private static final EntityDimensions CROUCHING = EntityDimensions.scalable(0.6F, 1.5F);
    private static final EntityDimensions LYING = EntityDimensions.scalable(0.6F, 0.6F);
    private static final EntityDimensions SMALL = EntityDimensions.scalable(0.2F, 0.2F);

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** inventoryMenu. */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu, inventoryMenu when none. */
    public AbstractContainerMenu f_36096_;
    @Nullable
    private Pose forcedPose;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.f_36095_ = new InventoryMenu(inventory, this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> CROUCHING;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> LYING;
            case SLEEPING, DYING -> SMALL;
            default -> STANDING;
        };
    }

    @Override
    public void tick() {
        super.tick();
        updatePlayerPose();
    }

    protected void updatePlayerPose() {
        if (forcedPose != null) {
            m_20124_(forcedPose);
        } else if (!isDeadOrDying()) {
            // Only swimming, crouching or standing are picked here. Minecraft also chooses fall
            // flying, sleeping and spin attack, and checks that the pose fits the space.
            m_20124_(m_6069_() ? Pose.SWIMMING : m_6144_() && !abilities.f_35935_ ? Pose.CROUCHING : Pose.STANDING);
        }
    }

    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    /**
     * This method always returns false in this stub, whereas in Minecraft it is abstract and each
     * subclass reports creative mode.
     */
    public boolean m_7500_() {
        return false;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /**
     * drop: an ItemEntity with the stack at the player's eyes; posts ItemTossEvent (cancelled: null),
     * otherwise adds it to the level (server side) and returns it.
     */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        double eyeY = m_20186_() + m_20206_() * 0.85 - 0.3;
        // The item gets no toss motion, pickup delay or thrower, and includeThrowerName is
        // ignored, unlike Minecraft's drop.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), eyeY, m_20189_(), stack);
        ItemTossEvent event = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return null;
        }
        if (!m_9236_().m_5776_()) {
            m_9236_().addFreshEntity(event.getEntity());
        }
        return event.getEntity();
    }
}
