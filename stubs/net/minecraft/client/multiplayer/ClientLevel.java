// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (GalraTra test host).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a level (client side). */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }
}
