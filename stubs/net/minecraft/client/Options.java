// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options (GalraTra test host).
package net.minecraft.client;

/** Client options with the host's defaults. */
public class Options {
    private final boolean backgroundForChatOnly = true;
    private final double textBackgroundOpacity = 0.5;

    /**
     * Fixed defaults here; Minecraft reads the player's settings.
     */
    public float m_92141_(float opacity) {
        return backgroundForChatOnly ? opacity : (float) textBackgroundOpacity;
    }
}
