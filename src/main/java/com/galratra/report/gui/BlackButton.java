/*
 * Client-only button drawn as a black box with a one-pixel border that lightens on hover, with
 * centred text that turns grey when the button is inactive. blackBuilder returns a Builder whose
 * bounds default to 150 by 20 at 0,0, and build passes the values to the protected constructor.
 * Button handles the clicks; only the drawing is replaced.
 */
package com.galratra.report.gui;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Bouton noir avec bordure (style commun des GUIs GalraTra).
 * Usage : BlackButton.blackBuilder(texte, btn -> ...).bounds(x, y, w, h).build()
 */
@OnlyIn(Dist.CLIENT)
public class BlackButton extends Button {

    private static final int BG_COLOR = 0xFF000000;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int BORDER_HOVER_COLOR = 0xFFAAAAAA;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_DISABLED_COLOR = 0xFF666666;

    protected BlackButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        // Supplier::get passes the default narration text on unchanged.
        super(x, y, width, height, message, onPress, Supplier::get);
    }

    public static Builder blackBuilder(Component message, Button.OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        // The hit test is half-open: with x = 10 and w = 100, pointer columns 10 through 109 count
        // as hovered. The same flag that greys the text also turns off the highlight.
        boolean hovered = f_93623_ && mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;

        // Bordure (plus claire au survol) puis fond noir
        graphics.m_280509_(x, y, x + w, y + h, hovered ? BORDER_HOVER_COLOR : BORDER_COLOR);
        // The fill is inset one pixel on every side, which leaves the border one pixel wide; it
        // needs w and h of at least 2.
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, BG_COLOR);

        // Texte centre (gris si desactive)
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, m_6035_().getString(),
                x + w / 2, y + (h - 8) / 2, f_93623_ ? TEXT_COLOR : TEXT_DISABLED_COLOR);
    }

    /**
     * Builder for BlackButton.
     */
    public static class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        private int x;
        private int y;
        /**
         * Used when bounds is never called, which also leaves x and y at 0.
         */
        private int width = 150;
        private int height = 20;

        public Builder(Component message, Button.OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public BlackButton build() {
            return new BlackButton(x, y, width, height, message, onPress);
        }
    }
}
