// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities (GalraTra test host).
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying. */
    public boolean f_35935_;
}
