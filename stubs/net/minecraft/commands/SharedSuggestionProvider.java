// Stand-in for Minecraft 1.20.1's net.minecraft.commands.SharedSuggestionProvider (GalraTra test host).
package net.minecraft.commands;

public interface SharedSuggestionProvider {
    boolean m_6761_(int level);
}
