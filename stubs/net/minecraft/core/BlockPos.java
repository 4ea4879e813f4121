// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos (GalraTra test host).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }
}
