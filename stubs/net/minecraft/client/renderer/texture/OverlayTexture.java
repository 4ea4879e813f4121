// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.OverlayTexture (GalraTra test host).
package net.minecraft.client.renderer.texture;

/** The hurt/white overlay texture coordinates. */
public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;
}
