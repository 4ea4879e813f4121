/*
 * Keeps combat disconnect records both in a concurrent in-memory map keyed by disconnectId and as
 * one NBT file per record, named by that id, in a directory under the server's world storage. The
 * constructor creates the directory and loads every .dat file, deleting those older than 24 hours;
 * after that, queries read only the map. save writes to the map before the file. cleanup applies
 * the same age cutoff to both the map and the files.
 */
package com.galratra.combat;

import com.galratra.GalraTraMod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Stockage des déconnexions en combat.
 * Conserve les données 24 heures.
 */
public class CombatDisconnectStorage {

    private static final String STORAGE_DIR = "galratra/combat_disconnects";
    /**
     * 86,400,000 ms; records with a disconnect time earlier than now minus this are dropped.
     */
    private static final long RETENTION_MS = 24 * 60 * 60 * 1000L; // 24 heures

    private final File storageDir;
    /**
     * A ConcurrentHashMap lets queries iterate while other threads save or clean up, without a
     * ConcurrentModificationException.
     */
    private final Map<UUID, CombatDisconnect> disconnectCache = new ConcurrentHashMap<>();

    public CombatDisconnectStorage(MinecraftServer server) {
        this.storageDir = new File(
                server.m_129843_(LevelResource.f_78182_).toFile(),
                STORAGE_DIR
        );

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Runs last, after storageDir is set and created.
        loadAll();
    }

    /**
     * Enregistre une déconnexion en combat.
     */
    public void save(CombatDisconnect disconnect) {
        // Cached first, so the record is queryable even when the file write below fails; in that
        // case it lasts only until the next load.
        disconnectCache.put(disconnect.getDisconnectId(), disconnect);

        try {
            // The same id gives the same file name, so saving a record again overwrites its file.
            File file = new File(storageDir, disconnect.getDisconnectId().toString() + ".dat");
            NbtIo.m_128944_(disconnect.toNbt(), file);
            GalraTraMod.LOGGER.info("Saved combat disconnect: {} ({})",
                    disconnect.getPlayerName(), disconnect.getDisconnectId());
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save combat disconnect", e);
        }
    }

    /**
     * Récupère une déconnexion par ID.
     */
    @Nullable
    public CombatDisconnect get(UUID disconnectId) {
        return disconnectCache.get(disconnectId);
    }

    /**
     * Récupère toutes les déconnexions pour un joueur.
     */
    public List<CombatDisconnect> getByPlayer(UUID playerId) {
        List<CombatDisconnect> result = new ArrayList<>();
        for (CombatDisconnect disconnect : disconnectCache.values()) {
            if (disconnect.getPlayerId().equals(playerId)) {
                result.add(disconnect);
            }
        }
        // Newest first: larger disconnect times sort ahead.
        result.sort((a, b) -> Long.compare(b.getDisconnectTime(), a.getDisconnectTime()));
        return result;
    }

    /**
     * Récupère les déconnexions les plus récentes (au plus count).
     */
    public List<CombatDisconnect> getRecent(int count) {
        List<CombatDisconnect> result = new ArrayList<>(disconnectCache.values());
        result.sort((a, b) -> Long.compare(b.getDisconnectTime(), a.getDisconnectTime()));
        // Example: count 5 with 8 records returns the 5 newest; the result is a view of a local
        // list, not of the map.
        if (result.size() > count) {
            return result.subList(0, count);
        }
        return result;
    }

    /**
     * Récupère les déconnexions impliquant ce joueur (déconnecté, attaquant ou victime).
     */
    public List<CombatDisconnect> getRelatedToPlayer(UUID playerId) {
        List<CombatDisconnect> result = new ArrayList<>();
        // && binds tighter than ||, so each null check guards only its own equals call.
        for (CombatDisconnect disconnect : disconnectCache.values()) {
            // Si ce joueur s'est déconnecté, attaquait ou était attaqué par le joueur déconnecté
            if (disconnect.getPlayerId().equals(playerId) ||
                disconnect.getLastAttackerId() != null && disconnect.getLastAttackerId().equals(playerId) ||
                disconnect.getLastVictimId() != null && disconnect.getLastVictimId().equals(playerId)) {
                result.add(disconnect);
            }
        }
        result.sort((a, b) -> Long.compare(b.getDisconnectTime(), a.getDisconnectTime()));
        return result;
    }

    private void loadAll() {
        // Cleared first so that only records read from disk in this pass are kept.
        disconnectCache.clear();

        File[] files = storageDir.listFiles((dir, name) -> name.endsWith(".dat"));
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is loaded.
        if (files == null) return;

        // A record exactly at the cutoff is kept, because the test below is strict.
        long cutoff = System.currentTimeMillis() - RETENTION_MS;
        int loaded = 0;
        int cleaned = 0;

        for (File file : files) {
            try {
                CompoundTag tag = NbtIo.m_128937_(file);
                CombatDisconnect disconnect = CombatDisconnect.fromNbt(tag);

                // Vérifier si c'est trop ancien
                if (disconnect.getDisconnectTime() < cutoff) {
                    file.delete();
                    cleaned++;
                    continue;
                }

                disconnectCache.put(disconnect.getDisconnectId(), disconnect);
                loaded++;
            } catch (Exception e) {
                // A file that fails to load is left in place and read again on the next load.
                GalraTraMod.LOGGER.error("Failed to load combat disconnect: {}", file.getName(), e);
            }
        }

        GalraTraMod.LOGGER.info("Loaded {} combat disconnect records, cleaned up {} old records",
                loaded, cleaned);
    }

    /**
     * Nettoie les anciennes déconnexions.
     */
    public void cleanup() {
        long cutoff = System.currentTimeMillis() - RETENTION_MS;
        // Ids are gathered first and removed in a second pass, which also deletes each record's
        // file; a record with no file is simply dropped from the map.
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, CombatDisconnect> entry : disconnectCache.entrySet()) {
            if (entry.getValue().getDisconnectTime() < cutoff) {
                toRemove.add(entry.getKey());
            }
        }

        for (UUID id : toRemove) {
            disconnectCache.remove(id);
            File file = new File(storageDir, id.toString() + ".dat");
            if (file.exists()) {
                file.delete();
            }
        }

        if (!toRemove.isEmpty()) {
            GalraTraMod.LOGGER.info("Cleaned up {} old combat disconnect records", toRemove.size());
        }
    }
}
