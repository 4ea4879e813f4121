// Stand-in for blaze3d's com.mojang.blaze3d.platform.Window (GalraTra test host).
package com.mojang.blaze3d.platform;

/** The game window, sized in GUI pixels. */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    /**
     * The size never changes, unlike Minecraft's.
     */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}
