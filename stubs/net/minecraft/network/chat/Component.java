// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (GalraTra test host).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** The plain text of this component and its siblings, without formatting. */
    @Override
    String getString();
}
