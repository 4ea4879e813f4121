// Stand-in for TACZ's com.tacz.guns.GunMod, the @Mod class of the TACZ gun mod (GalraTra test host).
package com.tacz.guns;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Installed with ModLoader.loadMods, it puts "tacz" in the mod list and registers its gun item and bullet type. */
@Mod("tacz")
public class GunMod {
    public GunMod() {
        ForgeRegistries.ITEMS.register(new ResourceLocation("tacz", "modern_kinetic_gun"), ModItems.MODERN_KINETIC_GUN);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("tacz", "bullet"), EntityKineticBullet.TYPE);
    }
}
