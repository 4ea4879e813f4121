/*
 * Keeps player reports in an in-memory map keyed by report UUID and mirrors each one to its own
 * NBT file under the server's galratra/reports folder. The constructor creates the folder and
 * loads every readable .dat file into the map, so the read methods below only look at the map and
 * never touch the disk. saveReport and deleteReport change the map and the matching files
 * together. cleanupOldResolvedReports decides which reports to drop and calls deleteReport for
 * each one.
 */
package com.galratra.report;

import com.galratra.GalraTraMod;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
 * Stockage des reports (NBT)
 */
public class ReportStorage {

    private final Path storageDir;
    /**
     * The only source for every query. Each report is stored under its own getReportId().
     */
    private final Map<UUID, Report> reportCache;

    public ReportStorage(MinecraftServer server) {
        this.reportCache = new ConcurrentHashMap<>();
        this.storageDir = server.m_129843_(LevelResource.f_78182_).resolve("galratra").resolve("reports");

        try {
            Files.createDirectories(storageDir);
            // Loading happens only if the directory was created. If that fails, the storage starts
            // empty and still works in memory.
            loadAllReports();
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to create reports directory", e);
        }
    }

    private void loadAllReports() {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(storageDir, "*.dat")) {
            int count = 0;
            for (Path file : stream) {
                try {
                    CompoundTag tag = NbtIo.m_128937_(file.toFile());
                    Report report = Report.fromNbt(tag);
                    // If two files hold the same report id, the one read last wins. The directory
                    // stream gives no fixed order.
                    reportCache.put(report.getReportId(), report);
                    // Counts only files that parsed, so the logged total leaves out the ones that
                    // failed.
                    count++;
                } catch (Exception e) {
                    GalraTraMod.LOGGER.error("Failed to load report: {}", file.getFileName(), e);
                }
            }
            GalraTraMod.LOGGER.info("Loaded {} reports from storage", count);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to read reports directory", e);
        }
    }

    public void saveReport(Report report) {
        // The map is updated before the write, so a failed write still leaves the report visible
        // until restart.
        reportCache.put(report.getReportId(), report);

        // The name is "<timestamp>_<uuid>.dat", for example timestamp 42 gives "42_<uuid>.dat". If
        // the timestamp changes between saves, a second file is written and the old one stays.
        // deleteReport clears all of them through its suffix glob.
        String filename = String.format("%d_%s.dat",
            report.getTimestamp(),
            report.getReportId().toString());

        Path file = storageDir.resolve(filename);

        try {
            CompoundTag tag = report.toNbt();
            NbtIo.m_128944_(tag, file.toFile());
            GalraTraMod.LOGGER.debug("Saved report: {}", report.getReportId());
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save report: {}", report.getReportId(), e);
        }
    }

    @Nullable
    public Report getReport(UUID reportId) {
        return reportCache.get(reportId);
    }

    public List<Report> getPendingReports() {
        // Returns a new list, newest first, by comparing timestamps in reverse.
        return reportCache.values().stream()
            .filter(Report::isPending)
            .sorted((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()))
            .collect(Collectors.toList());
    }

    public List<Report> getReportsByReporter(UUID reporterUuid) {
        return reportCache.values().stream()
            .filter(r -> r.getReporterUuid().equals(reporterUuid))
            .sorted((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()))
            .collect(Collectors.toList());
    }

    public List<Report> getReportsAgainst(UUID reportedUuid) {
        return reportCache.values().stream()
            .filter(r -> r.getReportedUuid().equals(reportedUuid))
            .sorted((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()))
            .collect(Collectors.toList());
    }

    public List<Report> getAllReports() {
        // An unordered snapshot. Later changes to the map do not affect it.
        return new ArrayList<>(reportCache.values());
    }

    public void deleteReport(UUID reportId) {
        // Files are touched only when the id was in the map. An IOException partway through stops
        // the loop, but the entry is already gone from the map.
        Report report = reportCache.remove(reportId);
        if (report != null) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(storageDir, "*_" + reportId.toString() + ".dat")) {
                for (Path file : stream) {
                    Files.deleteIfExists(file);
                    GalraTraMod.LOGGER.debug("Deleted report file: {}", file.getFileName());
                }
            } catch (IOException e) {
                GalraTraMod.LOGGER.error("Failed to delete report file: {}", reportId, e);
            }
        }
    }

    public int getPendingCount() {
        return (int) reportCache.values().stream().filter(Report::isPending).count();
    }

    /**
     * Nettoie les anciens rapports résolus (garde seulement retentionMs)
     */
    public void cleanupOldResolvedReports(long retentionMs) {
        // Example: retentionMs 1000 with the clock at 5000 gives a cutoff of 4000, so a report
        // resolved at 3999 is removed and one resolved at 4000 is kept.
        long cutoff = System.currentTimeMillis() - retentionMs;
        List<UUID> toRemove = new ArrayList<>();

        // Ids are gathered first and deleted in a second pass, so the map is not changed while its
        // entries are being walked.
        for (Map.Entry<UUID, Report> entry : reportCache.entrySet()) {
            Report report = entry.getValue();
            // A resolved timestamp of 0 or less means no resolution time was recorded, so such a
            // report is never removed here.
            if (!report.isPending()
                && report.getResolvedTimestamp() > 0
                && report.getResolvedTimestamp() < cutoff) {
                toRemove.add(entry.getKey());
            }
        }

        for (UUID reportId : toRemove) {
            deleteReport(reportId);
        }

        if (!toRemove.isEmpty()) {
            GalraTraMod.LOGGER.info("Cleaned up {} old resolved reports", toRemove.size());
        }
    }
}
