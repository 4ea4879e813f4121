package com.galratra.session;

import com.galratra.GalraTraMod;
import com.galratra.config.ReplayConfig;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Manages storage and retrieval of replay sessions.
 * Sessions are saved to the world directory and indexed for fast lookup.
 * The storage is persistent across server restarts.
 * Sessions older than the retention period (24 hours by default) are deleted on startup and periodically.
 */
public class SessionStorage {

    /**
     * Resolved under the world directory, so each world keeps its own sessions.
     */
    private static final String STORAGE_DIR = "galratra/sessions";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The constructor replaces it with the configured value.
     */
    private static final long DEFAULT_RETENTION_MS = 24 * 60 * 60 * 1000L; // 24 hours

    private final Path storageDir;
    /**
     * Full sessions loaded so far, keyed by session id. Entries are added on save and load and
     * removed only by deleteSession.
     */
    private final Map<UUID, ReplaySession> sessionCache;
    /**
     * One entry per indexed file. Cleanup and every lookup query work from this map, so
     * cleanupOldSessions never expires a file that is missing from it.
     */
    private final Map<UUID, SessionMetadata> metadataIndex;
    private long retentionMs = DEFAULT_RETENTION_MS;

    /**
     * Lightweight metadata for quick lookups without loading full session data.
     */
    public static class SessionMetadata {
        public final UUID sessionId;
        public final long timestamp;
        public final UUID victimId;
        @Nullable public final UUID killerId;
        public final String victimName;
        @Nullable public final String killerName;
        public final Path filePath;

        public SessionMetadata(UUID sessionId, long timestamp, UUID victimId, @Nullable UUID killerId,
                              String victimName, @Nullable String killerName, Path filePath) {
            this.sessionId = sessionId;
            this.timestamp = timestamp;
            this.victimId = victimId;
            this.killerId = killerId;
            this.victimName = victimName;
            this.killerName = killerName;
            this.filePath = filePath;
        }
    }

    public SessionStorage(MinecraftServer server) {
        Path worldDir = server.m_129843_(LevelResource.f_78182_);
        this.storageDir = worldDir.resolve(STORAGE_DIR);
        this.sessionCache = new ConcurrentHashMap<>();
        this.metadataIndex = new ConcurrentHashMap<>();
        // Must run before buildMetadataIndex, whose expiry cutoff reads retentionMs.
        setRetentionMs(ReplayConfig.getRetentionMs());

        // A failure here is only logged. The scan below then finds no directory, and the index
        // stays empty.
        try {
            Files.createDirectories(storageDir);
            GalraTraMod.LOGGER.info("Session storage initialized at: {}", storageDir);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to create session storage directory", e);
        }

        // Build metadata index from the session files on disk
        buildMetadataIndex();

        // Clean up old sessions on startup
        cleanupOldSessions();
    }

    /**
     * Build the metadata index from disk.
     * Metadata is read directly from each file's NBT tags instead of constructing
     * a full ReplaySession via ReplaySession.fromNbt(). Expired files are deleted along the way.
     */
    private void buildMetadataIndex() {
        if (!Files.exists(storageDir)) {
            return;
        }
        // Files older than this are deleted rather than indexed. Expiry is checked twice: first by
        // the filename prefix, which avoids reading the file, then by the stored timestamp.
        long cutoff = System.currentTimeMillis() - retentionMs;
        int indexed = 0;
        int expired = 0;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(storageDir, "*.dat")) {
            for (Path file : stream) {
                // Quick timestamp check from the filename first
                // (filename format: timestamp_victimId_sessionId.dat)
                String filename = file.getFileName().toString();
                long fileTimestamp = parseTimestampFromFilename(filename);
                // A prefix of 0 or an unparsable name decides nothing here, so the file falls
                // through to the stored timestamp check.
                if (fileTimestamp > 0 && fileTimestamp < cutoff) {
                    try {
                        Files.deleteIfExists(file);
                        expired++;
                    } catch (IOException e) {
                        GalraTraMod.LOGGER.debug("Failed to delete expired session file: {}", filename);
                    }
                    continue;
                }
                try {
                    CompoundTag tag = NbtIo.m_128937_(file.toFile());
                    UUID sessionId = tag.m_128403_("sessionId") ? tag.m_128342_("sessionId") : null;
                    // A file without a readable session id is neither indexed nor deleted. It
                    // stays on disk, and later cleanup never sees it.
                    if (sessionId == null) continue;
                    long timestamp = tag.m_128454_("timestamp");
                    if (timestamp < cutoff) {
                        // Expired by actual timestamp (in case filename doesn't match)
                        try {
                            Files.deleteIfExists(file);
                            expired++;
                        } catch (IOException e) {
                            GalraTraMod.LOGGER.debug("Failed to delete expired session: {}", filename);
                        }
                        continue;
                    }
                    // Read only the metadata fields needed for the index instead of creating a full ReplaySession.
                    UUID victimId = tag.m_128403_("victimId") ? tag.m_128342_("victimId") : null;
                    UUID killerId = tag.m_128441_("killerPlayerId") && tag.m_128403_("killerPlayerId") ? tag.m_128342_("killerPlayerId") : null;
                    String victimName = tag.m_128461_("victimName");
                    String killerName = tag.m_128441_("killerPlayerName") ? tag.m_128461_("killerPlayerName") : null;
                    // Without a victim id the file is skipped but kept. The lookup queries assume
                    // victimId is non-null.
                    if (victimId != null) {
                        metadataIndex.put(sessionId, new SessionMetadata(
                            sessionId, timestamp, victimId, killerId,
                            victimName, killerName, file
                        ));
                        indexed++;
                    }
                } catch (IOException e) {
                    // An unreadable file is logged and skipped, and the scan continues with the
                    // next one.
                    GalraTraMod.LOGGER.error("Failed to read session header: {}", filename, e);
                }
            }
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to scan sessions directory", e);
        }
        if (expired > 0) {
            GalraTraMod.LOGGER.info("Pre-cleanup: deleted {} expired session files", expired);
        }
        GalraTraMod.LOGGER.info("Indexed {} sessions from disk", indexed);
    }

    /**
     * Parse timestamp from session filename format: timestamp_victimId_sessionId.dat
     * Returns -1 if parsing fails.
     */
    private static long parseTimestampFromFilename(String filename) {
        // Example: "1234_ab12cd34_ef56ab78.dat" gives 1234. No underscore (-1), a leading
        // underscore (0) or a non-numeric prefix all give -1.
        try {
            int firstUnderscore = filename.indexOf('_');
            if (firstUnderscore <= 0) return -1;
            return Long.parseLong(filename.substring(0, firstUnderscore));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Save a session to disk.
     */
    public void saveSession(ReplaySession session) {
        // The name depends only on the timestamp and id prefixes, so saving the same session again
        // writes to the same file.
        Path filePath = getSessionPath(session);

        // The caches are updated only after the write succeeds. On failure both stay as they were.
        try {
            CompoundTag tag = session.toNbt();
            NbtIo.m_128944_(tag, filePath.toFile());

            // Update caches
            sessionCache.put(session.getSessionId(), session);
            metadataIndex.put(session.getSessionId(), new SessionMetadata(
                session.getSessionId(),
                session.getTimestamp(),
                session.getVictimId(),
                session.getKillerId(),
                session.getVictimName(),
                session.getKillerName(),
                filePath
            ));

            GalraTraMod.LOGGER.debug("Saved session: {}", session.getSessionId());
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save session: {}", session.getSessionId(), e);
        }
    }

    /**
     * Load a full session from disk.
     */
    @Nullable
    public ReplaySession loadSession(UUID sessionId) {
        // Check cache first
        ReplaySession cached = sessionCache.get(sessionId);
        if (cached != null) {
            return cached;
        }

        // Check metadata index
        SessionMetadata meta = metadataIndex.get(sessionId);
        if (meta != null) {
            return loadSessionFromFile(meta.filePath);
        }

        // Try to find file directly
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(storageDir, "*.dat")) {
            // Fallback for ids missing from the index: the first .dat file in directory order
            // whose name contains the first 8 characters of the id is loaded.
            for (Path file : stream) {
                if (file.getFileName().toString().contains(sessionId.toString().substring(0, 8))) {
                    return loadSessionFromFile(file);
                }
            }
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to search for session: {}", sessionId, e);
        }

        return null;
    }

    /**
     * Load a session from a file.
     */
    @Nullable
    private ReplaySession loadSessionFromFile(Path file) {
        try {
            CompoundTag tag = NbtIo.m_128937_(file.toFile());
            ReplaySession session = ReplaySession.fromNbt(tag);
            // The session is cached under the id read from the file, which can differ from the id
            // the caller asked for.
            sessionCache.put(session.getSessionId(), session);
            return session;
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to load session from: {}", file, e);
            return null;
        }
    }

    /**
     * Clean up old sessions exceeding retention period.
     */
    public void cleanupOldSessions() {
        // Uses the current retentionMs, so a change made through setRetentionMs applies from the
        // next run.
        long cutoff = System.currentTimeMillis() - retentionMs;
        List<UUID> toRemove = new ArrayList<>();

        // Collect indexed sessions older than the cutoff
        for (Map.Entry<UUID, SessionMetadata> entry : metadataIndex.entrySet()) {
            // Only indexed sessions are considered. Files that never made it into the index are
            // not touched here.
            if (entry.getValue().timestamp < cutoff) {
                toRemove.add(entry.getKey());
            }
        }

        // Keep at most maxStoredSessions (0 = unlimited): the oldest go too
        int maxSessions = ReplayConfig.MAX_STORED_SESSIONS.get();
        // Example: a limit of 50 with 60 unexpired sessions sorts them newest first, skips 50 and
        // removes the 10 oldest. A limit of zero or below disables the cap.
        if (maxSessions > 0) {
            metadataIndex.values().stream()
                    .filter(m -> !toRemove.contains(m.sessionId))
                    .sorted(Comparator.comparingLong((SessionMetadata m) -> m.timestamp).reversed())
                    .skip(maxSessions)
                    .forEach(m -> toRemove.add(m.sessionId));
        }

        // Delete indexed sessions
        for (UUID sessionId : toRemove) {
            deleteSession(sessionId);
        }

        if (!toRemove.isEmpty()) {
            GalraTraMod.LOGGER.info("Cleaned up {} old sessions", toRemove.size());
        }
    }

    /**
     * Run periodic cleanup to catch sessions that expired after startup.
     */
    public void periodicCleanup() {
        cleanupOldSessions();
    }

    /**
     * Delete a session from disk.
     */
    public void deleteSession(UUID sessionId) {
        // The cache entry is dropped even when the id is not indexed. The file is deleted only
        // when the index holds its path.
        sessionCache.remove(sessionId);
        SessionMetadata meta = metadataIndex.remove(sessionId);

        if (meta != null) {
            try {
                Files.deleteIfExists(meta.filePath);
                GalraTraMod.LOGGER.debug("Deleted session: {}", sessionId);
            } catch (IOException e) {
                GalraTraMod.LOGGER.error("Failed to delete session file: {}", sessionId, e);
            }
        }
    }

    /**
     * Get all sessions.
     */
    public Collection<ReplaySession> getAllSessions() {
        // Load all from metadata index
        for (Map.Entry<UUID, SessionMetadata> entry : metadataIndex.entrySet()) {
            // Loads every indexed session not yet cached, so one call can read every file. The
            // result is the cache's live values view. It also holds sessions cached by the
            // loadSession fallback and changes as the cache changes.
            if (!sessionCache.containsKey(entry.getKey())) {
                loadSessionFromFile(entry.getValue().filePath);
            }
        }
        return sessionCache.values();
    }

    /**
     * Get a session by ID. Loads from file if not cached.
     */
    @Nullable
    public ReplaySession getSession(UUID sessionId) {
        // Unlike loadSession, this does no directory scan. An id missing from both maps gives
        // null.
        ReplaySession cached = sessionCache.get(sessionId);
        if (cached != null) {
            return cached;
        }

        // Check metadata index and load from file
        SessionMetadata meta = metadataIndex.get(sessionId);
        if (meta != null) {
            return loadSessionFromFile(meta.filePath);
        }

        return null;
    }

    /**
     * Get sessions for a specific victim. Loads full sessions on demand.
     */
    public List<ReplaySession> getSessionsForVictim(UUID victimId) {
        // Newest first. Sessions whose file fails to load are dropped from the list.
        return metadataIndex.values().stream()
            .filter(m -> m.victimId.equals(victimId))
            .sorted(Comparator.comparingLong((SessionMetadata m) -> m.timestamp).reversed())
            .map(m -> getSession(m.sessionId))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Get sessions for a specific killer. Loads full sessions on demand.
     */
    public List<ReplaySession> getSessionsForKiller(UUID killerId) {
        // equals is called on the argument, so entries with a null killerId are accepted. The
        // argument itself must not be null.
        return metadataIndex.values().stream()
            .filter(m -> killerId.equals(m.killerId))
            .sorted(Comparator.comparingLong((SessionMetadata m) -> m.timestamp).reversed())
            .map(m -> getSession(m.sessionId))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Get recent sessions sorted by timestamp.
     */
    public List<ReplaySession> getRecentSessions(int limit) {
        // The limit applies before loading, so failed loads can leave fewer results than the
        // limit. A negative limit makes Stream.limit throw.
        return metadataIndex.values().stream()
            .sorted(Comparator.comparingLong((SessionMetadata m) -> m.timestamp).reversed())
            .limit(limit)
            .map(m -> getSession(m.sessionId))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Get sessions by player (as victim OR killer). Loads full sessions on demand.
     */
    public List<ReplaySession> getSessionsByPlayer(UUID playerId) {
        return metadataIndex.values().stream()
            .filter(m -> m.victimId.equals(playerId) || playerId.equals(m.killerId))
            .sorted(Comparator.comparingLong((SessionMetadata m) -> m.timestamp).reversed())
            .map(m -> getSession(m.sessionId))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Get file path for a session.
     */
    private Path getSessionPath(ReplaySession session) {
        // Example: timestamp 1234, a victim id starting "ab12cd34-" and a session id starting
        // "ef56ab78-" give "1234_ab12cd34_ef56ab78.dat". parseTimestampFromFilename reads the
        // leading number back.
        String filename = String.format("%d_%s_%s.dat",
            session.getTimestamp(),
            session.getVictimId().toString().substring(0, 8),
            session.getSessionId().toString().substring(0, 8)
        );
        return storageDir.resolve(filename);
    }

    /**
     * Update the retention period.
     */
    public void setRetentionMs(long retentionMs) {
        // Takes effect at the next cleanup or index build. Sessions already indexed are not
        // re-checked until then.
        this.retentionMs = retentionMs;
    }

    /**
     * Get total number of stored sessions.
     */
    public int getSessionCount() {
        // Counts indexed files, not cached sessions.
        return metadataIndex.size();
    }
}
