// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelReader (GalraTra test host).
package net.minecraft.world.level;

public interface LevelReader {
    boolean m_5776_();
}
