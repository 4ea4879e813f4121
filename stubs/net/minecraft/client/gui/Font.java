// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (GalraTra test host).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import org.joml.Matrix4f;

/** A fixed-width font: every character is 6 px wide, formatting codes (section sign + char) are 0 px. Draws nothing. */
public class Font {
    /**
     * Every glyph is 6 px here; Minecraft's font measures each glyph separately.
     */
    static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        return text == null ? 0 : widthOf(text);
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text instanceof Component c ? c.getString() : String.valueOf(text));
    }

    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, prefixLength(text, maxWidth));
    }

    public int m_272077_(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                         MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + m_92852_(text) + (dropShadow ? 1 : 0);
    }

    private static int widthOf(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }

    /** Length of the longest prefix of text that fits in maxWidth. */
    private static int prefixLength(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (width + CHAR_WIDTH > maxWidth) {
                return i;
            } else {
                width += CHAR_WIDTH;
            }
        }
        return text.length();
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
