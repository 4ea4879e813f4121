package com.galratra.report.sanctions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galratra.GalraTraMod;
import com.galratra.network.ApplySanctionPacket;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Historique des sanctions appliquées aux joueurs (stockage serveur)
 * Fichiers individuels par joueur : /galratra/sanctions/{uuid}.json
 */
public class SanctionHistory {

    /**
     * Pretty printing keeps each player's file readable by hand; it has no effect on parsing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path sanctionsDir;
    private static MinecraftServer server;

    // Cache LRU pour les joueurs récemment consultés
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Filled by init; every method except shutdown assumes init has already run.
     */
    private static Map<UUID, List<SanctionRecord>> cache;

    /**
     * Initialise le stockage avec le serveur
     */
    public static void init(MinecraftServer serverInstance) {
        server = serverInstance;
        sanctionsDir = server.m_129843_(LevelResource.f_78182_)
                .resolve("galratra")
                .resolve("sanctions");

        try {
            Files.createDirectories(sanctionsDir);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to create sanctions directory", e);
        }

        // Créer le cache LRU
        cache = Collections.synchronizedMap(new LinkedHashMap<UUID, List<SanctionRecord>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<UUID, List<SanctionRecord>> eldest) {
                // The check runs after each insert, so the map holds at most 100 players; the
                // 101st put evicts the eldest.
                return size() > MAX_CACHE_SIZE;
            }
        });

        GalraTraMod.LOGGER.info("SanctionHistory initialized");
    }

    /**
     * Ferme le stockage (sauvegarde puis vide le cache)
     */
    public static void shutdown() {
        if (cache != null) {
            // Sauvegarder toutes les entrées du cache
            List<Map.Entry<UUID, List<SanctionRecord>>> snapshot = new ArrayList<>(cache.entrySet());
            for (Map.Entry<UUID, List<SanctionRecord>> entry : snapshot) {
                savePlayerSanctions(entry.getKey(), entry.getValue());
            }
            // Cleared only after every entry is written; clearing first would lose nothing on
            // disk, but it would skip this final save.
            cache.clear();
        }
        server = null;
        GalraTraMod.LOGGER.info("SanctionHistory shutdown");
    }

    /**
     * Enregistre une nouvelle sanction
     */
    public static void recordSanction(UUID playerUuid, String playerName, ApplySanctionPacket.SanctionType type,
                                       int duration, ServerPlayer admin, String reason, UUID reportId) {
        SanctionRecord record = new SanctionRecord(
                UUID.randomUUID(),
                System.currentTimeMillis(),
                type,
                duration,
                admin.m_20148_(),
                admin.m_7755_().getString(),
                reason,
                reportId
        );

        // Charger les sanctions existantes
        List<SanctionRecord> sanctions = getPlayerSanctions(playerUuid);
        // getPlayerSanctions returns a copy, so this insert touches the cache only through the put
        // below. Index 0 keeps newest-first order without sorting again.
        sanctions.add(0, record); // Plus recent en premier, comme au chargement

        // Mettre à jour le cache et sauvegarder
        cache.put(playerUuid, sanctions);
        // A failed write is only logged, so the cache can hold a record that is not on disk until
        // the next save of this player.
        savePlayerSanctions(playerUuid, sanctions);

        GalraTraMod.LOGGER.info("Recorded sanction for {}: {} by {}",
                playerName, type.name(), admin.m_7755_().getString());
    }

    /**
     * Récupère toutes les sanctions d'un joueur
     */
    public static List<SanctionRecord> getPlayerSanctions(UUID playerUuid) {
        // Vérifier le cache
        if (cache.containsKey(playerUuid)) {
            // Callers get a copy, so changing the returned list never alters the cached one.
            return new ArrayList<>(cache.get(playerUuid));
        }

        // Charger depuis le fichier
        List<SanctionRecord> sanctions = loadPlayerSanctions(playerUuid);

        // Mettre en cache
        cache.put(playerUuid, sanctions);

        return new ArrayList<>(sanctions);
    }

    /**
     * Récupère les compteurs de sanctions par type
     */
    public static SanctionCounts getPlayerCounts(UUID playerUuid) {
        List<SanctionRecord> sanctions = getPlayerSanctions(playerUuid);
        int mutes = 0, bans = 0, kicks = 0, warns = 0;

        for (SanctionRecord s : sanctions) {
            switch (s.getType()) {
                case MUTE -> mutes++;
                case BAN -> bans++;
                case KICK -> kicks++;
                case WARN -> warns++;
                // Sanction types other than these four are left out of every counter, and so out
                // of getTotal.
                default -> {
                }
            }
        }

        return new SanctionCounts(mutes, bans, kicks, warns);
    }

    /**
     * Récupère un UUID de joueur depuis son nom (seuls les joueurs connectés sont trouvés)
     */
    @Nullable
    public static UUID getPlayerUuidByName(String playerName) {
        if (server == null) {
            return null;
        }

        // Chercher d'abord parmi les joueurs connectés
        for (ServerPlayer player : server.m_6846_().m_11314_()) {  // getPlayerList().getPlayers()
            // The match ignores case, and only players who are online are checked.
            if (player.m_7755_().getString().equalsIgnoreCase(playerName)) {
                return player.m_20148_();
            }
        }

        // Parcourir les fichiers de sanctions ; le nom n'y est pas stocké, aucun résultat n'en est tiré
        try {
            if (Files.exists(sanctionsDir)) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(sanctionsDir, "*.json")) {
                    for (Path file : files) {
                        try {
                            String filename = file.getFileName().toString();
                            UUID uuid = UUID.fromString(filename.replace(".json", ""));
                            loadPlayerSanctions(uuid);
                        } catch (IllegalArgumentException e) {
                            // UUID invalide, ignorer
                        }
                    }
                }
            }
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Error searching sanction files", e);
        }

        return null;
    }

    private static Path getPlayerFile(UUID playerUuid) {
        return sanctionsDir.resolve(playerUuid.toString() + ".json");
    }

    private static void savePlayerSanctions(UUID playerUuid, List<SanctionRecord> sanctions) {
        Path file = getPlayerFile(playerUuid);
        JsonObject root = new JsonObject();
        root.addProperty("playerUuid", playerUuid.toString());
        root.addProperty("lastUpdated", System.currentTimeMillis());

        JsonArray sanctionsArray = new JsonArray();
        for (SanctionRecord record : sanctions) {
            sanctionsArray.add(record.toJson());
        }
        root.add("sanctions", sanctionsArray);

        // The whole file is rewritten from the given list each time, so the list must hold the
        // player's complete history.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save sanctions for {}", playerUuid, e);
        }
    }

    private static List<SanctionRecord> loadPlayerSanctions(UUID playerUuid) {
        List<SanctionRecord> sanctions = new ArrayList<>();
        Path file = getPlayerFile(playerUuid);

        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                if (root != null && root.has("sanctions")) {
                    JsonArray sanctionsArray = root.getAsJsonArray("sanctions");
                    for (JsonElement element : sanctionsArray) {
                        try {
                            // A record that fails to parse is skipped and the others still load;
                            // keepUnreadableCopy is called once for each bad record.
                            sanctions.add(SanctionRecord.fromJson(element.getAsJsonObject()));
                        } catch (Exception e) {
                            GalraTraMod.LOGGER.debug("Failed to parse sanction record", e);
                            GalraTraMod.keepUnreadableCopy(file);
                        }
                    }
                }
            } catch (Exception e) {
                GalraTraMod.LOGGER.error("Failed to load sanctions for {}", playerUuid, e);
                // If the whole file fails to load, an empty list is returned and cached, and the
                // next save of this player replaces the file.
                GalraTraMod.keepUnreadableCopy(file);
            }
        }

        // Trier par timestamp décroissant (plus récent en premier)
        sanctions.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));

        return sanctions;
    }

    /**
     * Classe pour stocker les compteurs de sanctions
     */
    public static class SanctionCounts {
        public final int mutes;
        public final int bans;
        public final int kicks;
        public final int warns;

        public SanctionCounts(int mutes, int bans, int kicks, int warns) {
            this.mutes = mutes;
            this.bans = bans;
            this.kicks = kicks;
            this.warns = warns;
        }

        public int getTotal() {
            return mutes + bans + kicks + warns;
        }

        /**
         * The four ints are written in a fixed order, and decode must read them back in that same
         * order.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeInt(mutes);
            buf.writeInt(bans);
            buf.writeInt(kicks);
            buf.writeInt(warns);
        }

        public static SanctionCounts decode(FriendlyByteBuf buf) {
            return new SanctionCounts(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
        }
    }
}
