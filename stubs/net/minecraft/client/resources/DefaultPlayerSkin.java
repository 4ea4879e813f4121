// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.DefaultPlayerSkin (GalraTra test host).
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/** The built-in skins, one picked per UUID as the host does (slim then wide, nine each). */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final ResourceLocation[] SKINS = new ResourceLocation[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = new ResourceLocation("textures/entity/player/slim/" + NAMES[i] + ".png");
            SKINS[i + NAMES.length] = new ResourceLocation("textures/entity/player/wide/" + NAMES[i] + ".png");
        }
    }

    public static ResourceLocation m_118627_(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
