// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener (GalraTra test host).
package net.minecraft.client.multiplayer;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The client's connection to the integrated server: commands and chat run there as the client's player. */
public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    public void m_246623_(String command) {
        // Runs the command on the server at once, in the calling thread, unlike Minecraft, which
        // sends it to the server as a packet.
        server.m_129892_().m_230957_(serverPlayer().createCommandSourceStack(), command);
    }

    public void sendChat(String text) {
        server.m_6846_().broadcastChatMessage(serverPlayer(), text);
    }

    @Nullable
    public PlayerInfo m_104949_(UUID id) {
        ServerPlayer player = server.m_6846_().m_11259_(id);
        return player == null ? null : new PlayerInfo(player.getGameProfile());
    }

    private ServerPlayer serverPlayer() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        ServerPlayer player = local == null ? null : server.m_6846_().m_11259_(local.m_20148_());
        if (player == null) {
            throw new IllegalStateException("The client's player is not connected to the server");
        }
        return player;
    }
}
