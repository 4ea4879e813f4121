// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (GalraTra test host).
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        setOldPosAndRot();
        setItem(stack);
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    /**
     * Posts EntityItemPickupEvent; unless cancelled moves what fits into the player's inventory, discarding the entity
     * once empty, and when some of it was taken posts PlayerEvent.ItemPickupEvent with what was taken.
     */
    public void playerTouch(Player player) {
        // Skips the pickup delay and target checks that Minecraft makes before any pickup.
        if (m_9236_().m_5776_() || isRemoved() || item.m_41619_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) {
            return;
        }
        ItemStack taken = item.m_41777_();
        player.m_150109_().m_36054_(item);
        taken.m_41764_(taken.m_41613_() - item.m_41613_());
        if (!taken.m_41619_()) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, taken));
        }
        if (item.m_41619_()) {
            m_146870_();
        }
    }

    /**
     * Falls back to the stack's hover name, custom names included; Minecraft uses the item's plain
     * translated name.
     */
    @Override
    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : item.m_41786_();
    }
}
