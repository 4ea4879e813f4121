// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (GalraTra test host).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named way of drawing; only its name is kept. */
public class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110436_(ResourceLocation texture, float uOffset, float vOffset) {
        return new RenderType("energy_swirl[" + texture + "]");
    }

    @Override
    public String toString() {
        return name;
    }
}
