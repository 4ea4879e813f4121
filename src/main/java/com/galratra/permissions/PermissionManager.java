package com.galratra.permissions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galratra.GalraTraMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Gere les permissions pour acceder au dashboard staff
 * Les ops (niveau 2+) ont toujours l'acces
 * La config est chargee depuis config/galratra_permissions.json
 */
public class PermissionManager {

    /**
     * Pretty printing keeps the file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both are set by init. Every other method reads config, so init must run first.
     */
    private static Path configPath;
    private static PermissionConfig config;

    public enum Permission {
        VIEW_TICKETS,       // Voir les tickets
        RESOLVE_TICKETS,    // Resoudre les tickets
        VIEW_BUGS,          // Voir les bugs
        RESOLVE_BUGS,       // Resoudre les bugs
        GIVE_ITEMS,         // Donner des items au joueur (rembourser)
        VIEW_STATS,         // Voir les statistiques
        VIEW_HISTORY,       // Voir l'historique
        APPLY_SANCTIONS,    // Appliquer des sanctions
        START_REPLAY,       // Lancer un replay sur le joueur
        ADMIN               // Permissions admin
    }

    public static void init() {
        configPath = FMLPaths.CONFIGDIR.get().resolve("galratra_permissions.json");
        loadConfig();
    }

    private static void loadConfig() {
        // A missing file is written with defaults, _comment help lines included.
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                config = GSON.fromJson(reader, PermissionConfig.class);
                if (config == null) {
                    config = new PermissionConfig();
                }
                // Une liste ecrite null se lit vide
                if (config.admins == null) config.admins = new HashSet<>();
                if (config.moderators == null) config.moderators = new HashSet<>();
                // Les noms ecrits a la main sont compares en minuscules, comme ceux de /permissions add
                config.admins = config.admins.stream().map(String::toLowerCase).collect(Collectors.toSet());
                config.moderators = config.moderators.stream().map(String::toLowerCase).collect(Collectors.toSet());
                GalraTraMod.LOGGER.info("Permissions loaded: {} admins, {} moderators",
                        config.admins.size(), config.moderators.size());
            } catch (Exception e) {
                GalraTraMod.LOGGER.error("Failed to load permissions config", e);
                config = new PermissionConfig();
                // Garder une copie du fichier illisible : la prochaine sauvegarde le remplace
                GalraTraMod.keepUnreadableCopy(configPath);
            }
        } else {
            config = new PermissionConfig();
            saveConfig();
            GalraTraMod.LOGGER.info("Created default permissions config");
        }
    }

    /**
     * Failures are only logged. The in-memory config stays in effect, so command changes last
     * until restart but are not on disk.
     */
    public static void saveConfig() {
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to save permissions config", e);
        }
    }

    public static void reload() {
        loadConfig();
    }

    /**
     * Verifie si un joueur a une permission specifique
     */
    public static boolean hasPermission(ServerPlayer player, Permission permission) {
        // Checks run in order: null, op level, admin, moderator. An entry matches either the UUID
        // string or the lowercased display name. UUID.toString is already lowercase, so UUIDs
        // stored lowercased still match.
        if (player == null) return false;

        // Les ops (niveau 2+) ont toujours toutes les permissions
        if (player.m_20310_(2)) return true;

        String uuid = player.m_20148_().toString();
        String name = player.m_7755_().getString().toLowerCase();

        // Les admins ont toutes les permissions
        if (isAdmin(uuid, name)) return true;

        // Les moderateurs ont certaines permissions
        if (isModerator(uuid, name)) {
            // The switch has no default, so a new Permission constant will not compile until
            // moderators get a yes or no for it.
            return switch (permission) {
                case VIEW_TICKETS, RESOLVE_TICKETS, VIEW_BUGS, RESOLVE_BUGS,
                     VIEW_STATS, VIEW_HISTORY, APPLY_SANCTIONS, START_REPLAY -> true;
                case GIVE_ITEMS, ADMIN -> false;
            };
        }

        return false;
    }

    /**
     * Verifie si un joueur a acces au dashboard
     */
    public static boolean isStaff(ServerPlayer player) {
        // Same lookup as hasPermission, ignoring which permission. Any op, admin or moderator gets
        // the dashboard.
        if (player == null) return false;
        if (player.m_20310_(2)) return true;

        String uuid = player.m_20148_().toString();
        String name = player.m_7755_().getString().toLowerCase();

        return isAdmin(uuid, name) || isModerator(uuid, name);
    }

    private static boolean isAdmin(String uuid, String name) {
        return config.admins.contains(uuid) || config.admins.contains(name);
    }

    private static boolean isModerator(String uuid, String name) {
        return config.moderators.contains(uuid) || config.moderators.contains(name);
    }

    // Methodes pour modifier la config via commande

    public static void addModerator(String nameOrUuid) {
        config.moderators.add(nameOrUuid.toLowerCase());
        saveConfig();
    }

    public static void removeModerator(String nameOrUuid) {
        config.moderators.remove(nameOrUuid.toLowerCase());
        saveConfig();
    }

    public static void addAdmin(String nameOrUuid) {
        config.admins.add(nameOrUuid.toLowerCase());
        saveConfig();
    }

    public static void removeAdmin(String nameOrUuid) {
        config.admins.remove(nameOrUuid.toLowerCase());
        saveConfig();
    }

    /**
     * Returns a read-only view, not a copy. Later adds show through, but a reload swaps in new
     * sets that the view no longer follows.
     */
    public static Set<String> getModerators() {
        return Collections.unmodifiableSet(config.moderators);
    }

    public static Set<String> getAdmins() {
        return Collections.unmodifiableSet(config.admins);
    }

    /**
     * Gson writes every field as is, so the _comment strings end up in the file as help text and
     * are read back without effect.
     */
    private static class PermissionConfig {
        Set<String> admins = new HashSet<>();
        Set<String> moderators = new HashSet<>();
        String _comment1 = "Add player names or UUIDs to grant permissions";
        String _comment2 = "Admins: full access including giving back items";
        String _comment3 = "Moderators: can view/resolve reports, apply sanctions, view replays";
        String _comment4 = "Example: moderators: [\"PlayerName\", \"uuid-here\"]";
    }
}
