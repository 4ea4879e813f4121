// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.selector.EntitySelector (GalraTra test host).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Selects one online player by name. */
public class EntitySelector {
    private final String playerName;

    public EntitySelector(String playerName) {
        this.playerName = playerName;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // Looks up by name only; Minecraft's selector also matches UUIDs and filters.
        ServerPlayer player = source.getServer().m_6846_().m_11255_(playerName);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
