// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (GalraTra test host).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** GUI drawing surface: accepts every call and draws nothing. */
public class GuiGraphics {
    /**
     * Both arguments are dropped here, while Minecraft's GuiGraphics keeps them to draw with.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return text == null ? 0 : x + font.m_92895_(text) + 1;
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }
}
