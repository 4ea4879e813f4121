// Stand-in for Minecraft 1.20.1's net.minecraft.world.Nameable (GalraTra test host).
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public interface Nameable {
    /** getName */
    Component m_7755_();

    /** hasCustomName */
    default boolean m_8077_() {
        return m_7770_() != null;
    }

    /** getCustomName */
    @Nullable
    Component m_7770_();
}
