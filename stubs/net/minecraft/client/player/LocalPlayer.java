// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (GalraTra test host).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The client's own player, with its connection to the server (set by Minecraft.joinServer). */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientPacketListener f_108617_;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
