/*
 * Keeps every bug report in an in-memory map keyed by report ID, mirrored on disk as one NBT file
 * per report named "<reportId>.dat" inside a directory under the path the server gives for that
 * level resource. The constructor creates the directory and loads all existing files, so every
 * lookup and query afterwards reads only the map. Saving updates the map, then writes the file.
 * Deleting and cleanup remove both the map entry and the file.
 */
package com.galratra.bug;

import com.galratra.GalraTraMod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Handles persistent storage of bug reports
 */
public class BugReportStorage {

    private static final String STORAGE_DIR = "galratra/bug_reports";

    private final File storageDir;
    /**
     * A concurrent map lets the stream queries and cleanup iterate while other calls put or remove
     * entries, without a ConcurrentModificationException.
     */
    private final Map<UUID, BugReport> reportCache = new ConcurrentHashMap<>();

    public BugReportStorage(MinecraftServer server) {
        this.storageDir = new File(server.m_129843_(LevelResource.f_78182_).toFile(), STORAGE_DIR);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Load existing reports
        loadAll();
    }

    /**
     * Save a bug report
     */
    public void saveReport(BugReport report) {
        // The cache is updated before the write, so if the write throws, getReport still returns
        // the new state while the server runs, but the next load reads whatever file was last
        // written.
        reportCache.put(report.getReportId(), report);

        try {
            File file = new File(storageDir, report.getReportId().toString() + ".dat");
            CompoundTag tag = report.toNbt();
            NbtIo.m_128944_(tag, file);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save bug report", e);
        }
    }

    /**
     * Get a report by ID
     */
    @Nullable
    public BugReport getReport(UUID reportId) {
        return reportCache.get(reportId);
    }

    /**
     * Get all pending (unresolved) reports
     */
    public List<BugReport> getPendingReports() {
        // Comparing b against a sorts newest first: timestamps 100 and 200 come out as [200, 100].
        return reportCache.values().stream()
            .filter(BugReport::isPending)
            .sorted((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()))
            .collect(Collectors.toList());
    }

    /**
     * Get all reports by a player
     */
    public List<BugReport> getReportsByPlayer(UUID playerUuid) {
        return reportCache.values().stream()
            .filter(r -> r.getReporterUuid().equals(playerUuid))
            .sorted((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()))
            .collect(Collectors.toList());
    }

    /**
     * Get count of pending reports
     */
    public int getPendingCount() {
        return (int) reportCache.values().stream().filter(BugReport::isPending).count();
    }

    /**
     * Delete a report
     */
    public void deleteReport(UUID reportId) {
        // The report leaves the cache even if the file is missing or fails to delete; a file left
        // behind is loaded again by the next construction.
        reportCache.remove(reportId);
        File file = new File(storageDir, reportId.toString() + ".dat");
        if (file.exists()) {
            if (file.delete()) {
                GalraTraMod.LOGGER.debug("Deleted bug report file: {}", reportId);
            }
        }
    }

    /**
     * Cleanup resolved reports resolved longer ago than the given age in milliseconds
     */
    public void cleanupOldResolvedReports(long maxAgeMs) {
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        // IDs are gathered first and deleted afterwards, so entries are not removed while the
        // entry set is being walked.
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, BugReport> entry : reportCache.entrySet()) {
            BugReport report = entry.getValue();
            // A resolved timestamp of 0 or less is never removed. With maxAgeMs of seven days, a
            // report resolved eight days ago is before the cutoff and is removed; one resolved six
            // days ago is kept.
            if (!report.isPending() && report.getResolvedTimestamp() > 0 &&
                report.getResolvedTimestamp() < cutoff) {
                toRemove.add(entry.getKey());
            }
        }

        for (UUID reportId : toRemove) {
            deleteReport(reportId);
        }

        if (!toRemove.isEmpty()) {
            GalraTraMod.LOGGER.info("Cleaned up {} old resolved bug reports", toRemove.size());
        }
    }

    /**
     * Load all reports from disk
     */
    private void loadAll() {
        // Clearing first makes the map hold only what is read from disk.
        reportCache.clear();

        File[] files = storageDir.listFiles((dir, name) -> name.endsWith(".dat"));
        // listFiles returns null when the directory is missing or cannot be read; loading then
        // ends with an empty cache.
        if (files == null) return;

        int loaded = 0;
        for (File file : files) {
            try {
                CompoundTag tag = NbtIo.m_128937_(file);
                BugReport report = BugReport.fromNbt(tag);
                reportCache.put(report.getReportId(), report);
                loaded++;
            } catch (Exception e) {
                GalraTraMod.LOGGER.error("Failed to load bug report: {}", file.getName(), e);
            }
        }

        GalraTraMod.LOGGER.info("Loaded {} bug reports ({} pending)", loaded, getPendingCount());
    }
}
