// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (GalraTra test host).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import javax.annotation.Nullable;
import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public void m_81352_(Component message) {
        // Always sends, unlike Minecraft, which skips silent sources and sources that do not
        // accept failures.
        source.m_213846_(Component.m_237113_("").m_7220_(message).m_130938_(style -> style.m_178520_(0xFF5555)));
    }

    /** Sends the message to the source; with allowLogging, also to the other online ops as "[name: message]". */
    public void m_288197_(Supplier<Component> messageSupplier, boolean allowLogging) {
        Component message = messageSupplier.get();
        // Always sends, unlike Minecraft, which checks that the source accepts success and is not
        // silent, and which also checks shouldInformAdmins before broadcasting.
        source.m_213846_(message);
        if (allowLogging) {
            broadcastToAdmins(message);
        }
    }

    private void broadcastToAdmins(Component message) {
        MutableComponent line = Component.m_237113_("[" + textName + ": ").m_7220_(message).m_7220_(Component.m_237113_("]"))
                .m_130938_(style -> style.m_178520_(0xAAAAAA));
        // Sends without checking game rules, unlike Minecraft, which checks sendCommandFeedback
        // for players and logAdminCommands for the server.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player != source && server.getProfilePermissions(player.getGameProfile()) > 0) {
                player.m_213846_(line);
            }
        }
        if (source != server) {
            server.m_213846_(line);
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }
}
