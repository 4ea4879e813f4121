// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.GuiEventListener (GalraTra test host).
package net.minecraft.client.gui.components.events;

/** Something that receives mouse and keyboard input; nothing is handled by default. */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
