// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (GalraTra test host).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    /** server. */
    public final MinecraftServer f_8924_;
    /** Every message sent to this player (system messages, chat, action bar), in order. */
    public final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /**
     * Both message methods only record the message here, while Minecraft's ServerPlayer sends it
     * to the client.
     */
    @Override
    public void m_213846_(Component message) {
        receivedMessages.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    @Override
    protected int getPermissionLevel() {
        return f_8924_.getProfilePermissions(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_20182_(), getPermissionLevel(), m_7755_().getString(), m_7755_(),
                f_8924_, this);
    }

    /** Closes any open menu, then opens this one and posts PlayerContainerEvent.Open. */
    public void openMenu(AbstractContainerMenu menu) {
        if (f_36096_ != f_36095_) {
            closeContainer();
        }
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    /** Gives the carried stack back, posts PlayerContainerEvent.Close, then falls back to the inventory menu. */
    public void closeContainer() {
        f_36096_.removed(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, f_36096_));
        f_36096_ = f_36095_;
    }

    /** Brings a dead player back (full health, standing); the host makes a new ServerPlayer instead. */
    public void restoreAfterDeath() {
        dead = false;
        setHealth(getMaxHealth());
        f_20919_ = 0;
        f_20916_ = 0;
        m_20124_(Pose.STANDING);
    }
}
