// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLEnvironment (GalraTra test host).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** This host is a client with an integrated server. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
