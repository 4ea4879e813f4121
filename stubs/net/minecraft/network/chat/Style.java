// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Style (GalraTra test host).
package net.minecraft.network.chat;

import javax.annotation.Nullable;

/** Text style; only the colour (0xRRGGBB) is kept. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null);
    @Nullable
    private final Integer color;

    private Style(@Nullable Integer color) { this.color = color; }

    /** withColor */
    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF); }
}
