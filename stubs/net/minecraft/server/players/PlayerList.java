// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (GalraTra test host).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Adds the player to the list and to its level, then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_9236_().addFreshEntity(player);
        LOGGER.info("{} joined the game", player.m_7755_().getString());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, closes an open menu, then takes the player out of the list and its level. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.f_36096_ != player.f_36095_) {
            player.closeContainer();
        }
        player.m_9236_().removeEntity(player);
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
        LOGGER.info("{} left the game", player.m_7755_().getString());
    }

    /** Heals and revives the same player object, then posts PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer player) {
        player.restoreAfterDeath();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        return playersByUUID.get(id);
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public void op(GameProfile profile, int level) {
        ops.put(profile.getId(), level);
    }

    /** The op level of the profile, 0 when it is not an op. */
    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Posts ServerChatEvent; unless cancelled every player receives "&lt;name&gt; message". */
    public void broadcastChatMessage(ServerPlayer sender, String text) {
        String name = sender.getGameProfile().getName();
        ServerChatEvent event = new ServerChatEvent(sender, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        Component line = Component.m_237113_("<" + name + "> ").m_7220_(event.getMessage());
        LOGGER.info("[CHAT] {}", line.getString());
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.m_213846_(line);
        }
    }
}
