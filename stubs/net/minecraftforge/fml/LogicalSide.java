// Stand-in for Forge 47's net.minecraftforge.fml.LogicalSide (GalraTra test host).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() {
        return this == SERVER;
    }
}
