// Stand-in for TACZ's com.tacz.guns.item.ModernKineticGunItem (GalraTra test host).
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The gun item; its gun id, fire mode and ammo are kept in the stack's tag, as TACZ does. */
public class ModernKineticGunItem extends Item implements IGun {
    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag != null && tag.m_128441_("GunId") ? new ResourceLocation(tag.m_128461_("GunId")) : new ResourceLocation("tacz", "empty");
    }

    @Override
    public void setGunId(ItemStack gun, ResourceLocation gunId) {
        tag(gun).m_128359_("GunId", gunId.toString());
    }

    @Override
    public FireMode getFireMode(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag != null && tag.m_128441_("GunFireMode") ? FireMode.valueOf(tag.m_128461_("GunFireMode")) : FireMode.UNKNOWN;
    }

    @Override
    public void setFireMode(ItemStack gun, FireMode fireMode) {
        tag(gun).m_128359_("GunFireMode", fireMode.name());
    }

    @Override
    public int getCurrentAmmoCount(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag != null ? tag.m_128451_("GunCurrentAmmoCount") : 0;
    }

    @Override
    public void setCurrentAmmoCount(ItemStack gun, int ammoCount) {
        tag(gun).m_128405_("GunCurrentAmmoCount", ammoCount);
    }

    private static CompoundTag tag(ItemStack gun) {
        if (gun.m_41783_() == null) {
            gun.setTag(new CompoundTag());
        }
        return gun.m_41783_();
    }
}
