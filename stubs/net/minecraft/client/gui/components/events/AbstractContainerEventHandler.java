// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.AbstractContainerEventHandler (GalraTra test host).
package net.minecraft.client.gui.components.events;

import javax.annotation.Nullable;

/** Holds the focused child of a {@link ContainerEventHandler}. */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable
    private GuiEventListener focused;

    @Override
    @Nullable
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(@Nullable GuiEventListener focused) {
        this.focused = focused;
    }
}
