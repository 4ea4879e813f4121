// Stand-in for Forge 47's net.minecraftforge.server.ServerLifecycleHooks (GalraTra test host).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

import javax.annotation.Nullable;

public class ServerLifecycleHooks {
    @Nullable
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Makes the server current; true means it may go on starting. */
    public static boolean handleServerAboutToStart(MinecraftServer server) {
        // Unlike Forge, this posts no ServerAboutToStartEvent.
        currentServer = server;
        return true;
    }

    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) {
            currentServer = null;
        }
    }
}
