/*
 * Registers the /permissions command tree, which is available only to sources at permission level
 * 3. Its branches add or remove a player name in the moderator or admin set, list both sets, or
 * reload them. Every branch delegates to PermissionManager and then replies in chat. Each handler
 * returns 1 to Brigadier as its result. The add, remove and reload replies pass true as the second
 * argument, while the list lines pass false.
 */
package com.galratra.permissions;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Commandes pour gerer les permissions
 */
public class PermissionCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Player names are plain string arguments, not resolved players, so any text is passed
        // straight to PermissionManager. A name with spaces has to be quoted.
        dispatcher.register(
                Commands.m_82127_("permissions")
                        .requires(source -> source.m_6761_(3)) // Niveau OP 3 pour gerer les permissions

                        // /permissions add mod|admin <player>
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82127_("mod")
                                        .then(Commands.m_82129_("player", StringArgumentType.string())
                                                .executes(ctx -> addModerator(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "player")))
                                        )
                                )
                                .then(Commands.m_82127_("admin")
                                        .then(Commands.m_82129_("player", StringArgumentType.string())
                                                .executes(ctx -> addAdmin(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "player")))
                                        )
                                )
                        )

                        // /permissions remove mod|admin <player>
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82127_("mod")
                                        .then(Commands.m_82129_("player", StringArgumentType.string())
                                                .executes(ctx -> removeModerator(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "player")))
                                        )
                                )
                                .then(Commands.m_82127_("admin")
                                        .then(Commands.m_82129_("player", StringArgumentType.string())
                                                .executes(ctx -> removeAdmin(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "player")))
                                        )
                                )
                        )

                        // /permissions list
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> listPermissions(ctx.getSource()))
                        )

                        // /permissions reload
                        .then(Commands.m_82127_("reload")
                                .executes(ctx -> reloadPermissions(ctx.getSource()))
                        )
        );
    }

    /**
     * The result of the manager call is not inspected, so the reply is the same whether or not the
     * name was already present.
     */
    private static int addModerator(CommandSourceStack source, String player) {
        PermissionManager.addModerator(player);
        source.m_288197_(() -> Component.m_237113_("Moderateur ajoute: " + player)
                .m_130938_(style -> style.m_178520_(0x55FF55)), true);
        return 1;
    }

    private static int addAdmin(CommandSourceStack source, String player) {
        PermissionManager.addAdmin(player);
        source.m_288197_(() -> Component.m_237113_("Admin ajoute: " + player)
                .m_130938_(style -> style.m_178520_(0x55FF55)), true);
        return 1;
    }

    /**
     * Removing a name that is not in the set gives the same reply as a real removal.
     */
    private static int removeModerator(CommandSourceStack source, String player) {
        PermissionManager.removeModerator(player);
        source.m_288197_(() -> Component.m_237113_("Moderateur retire: " + player)
                .m_130938_(style -> style.m_178520_(0xFFAA00)), true);
        return 1;
    }

    private static int removeAdmin(CommandSourceStack source, String player) {
        PermissionManager.removeAdmin(player);
        source.m_288197_(() -> Component.m_237113_("Admin retire: " + player)
                .m_130938_(style -> style.m_178520_(0xFFAA00)), true);
        return 1;
    }

    /**
     * Each set is read once here and then iterated directly, so the names are printed in that
     * Set's own iteration order.
     */
    private static int listPermissions(CommandSourceStack source) {
        Set<String> admins = PermissionManager.getAdmins();
        Set<String> mods = PermissionManager.getModerators();

        source.m_288197_(() -> Component.m_237113_("=== Permissions GalraTra ===")
                .m_130938_(style -> style.m_178520_(0xFFFF55)), false);

        source.m_288197_(() -> Component.m_237113_("Admins (" + admins.size() + "):")
                .m_130938_(style -> style.m_178520_(0xFF5555)), false);
        // An empty set prints an "(aucun)" placeholder line so that a count of 0 is still followed
        // by a line.
        if (admins.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  (aucun)")
                    .m_130938_(style -> style.m_178520_(0x888888)), false);
        } else {
            for (String admin : admins) {
                // The loop variable is effectively final on each iteration, which lets the
                // supplier lambda capture it.
                source.m_288197_(() -> Component.m_237113_("  - " + admin)
                        .m_130938_(style -> style.m_178520_(0xFFFFFF)), false);
            }
        }

        source.m_288197_(() -> Component.m_237113_("Moderateurs (" + mods.size() + "):")
                .m_130938_(style -> style.m_178520_(0x55FFFF)), false);
        if (mods.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  (aucun)")
                    .m_130938_(style -> style.m_178520_(0x888888)), false);
        } else {
            for (String mod : mods) {
                source.m_288197_(() -> Component.m_237113_("  - " + mod)
                        .m_130938_(style -> style.m_178520_(0xFFFFFF)), false);
            }
        }

        // The note line starts from an empty component with two separately styled components
        // chained onto it, so the label and the sentence can look different.
        source.m_288197_(() -> Component.m_237113_("")
                .m_7220_(Component.m_237113_("Note: ").m_130938_(style -> style.m_178520_(0xAAAAAA)))
                .m_7220_(Component.m_237113_("Les joueurs OP ont automatiquement toutes les permissions.")
                        .m_130938_(style -> style.m_178520_(0x888888))), false);

        // This returns 1 however many names were listed.
        return 1;
    }

    private static int reloadPermissions(CommandSourceStack source) {
        // The reply is sent after reload returns, and it does not depend on what was loaded.
        PermissionManager.reload();
        source.m_288197_(() -> Component.m_237113_("Permissions rechargees!")
                .m_130938_(style -> style.m_178520_(0x55FF55)), true);
        return 1;
    }
}
