// Stand-in for TACZ's com.tacz.guns.api.item.IGun (GalraTra test host).
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Implemented by gun items; the gun's data lives in the stack. */
public interface IGun {
    @Nullable
    static IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack gun);

    void setGunId(ItemStack gun, ResourceLocation gunId);

    FireMode getFireMode(ItemStack gun);

    void setFireMode(ItemStack gun, FireMode fireMode);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int ammoCount);
}
