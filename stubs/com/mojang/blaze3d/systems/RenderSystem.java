// Stand-in for blaze3d's com.mojang.blaze3d.systems.RenderSystem (GalraTra test host).
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** Render state (nothing is drawn). */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
