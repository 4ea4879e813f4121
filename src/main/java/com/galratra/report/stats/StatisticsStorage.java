package com.galratra.report.stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galratra.GalraTraMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Handles storage of statistics files.
 * Global stats are stored in global/YYYY-MM.json
 * Admin stats are stored in admins/YYYY-MM.json
 * Stats are organized by day of month.
 */
public class StatisticsStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter MONTH_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM");
    
    private final Path globalStatsDir;
    private final Path adminStatsDir;
    
    // Cache for current month
    private YearMonth currentMonth;
    private Map<Integer, DailyStats> globalDailyStats;
    private Map<UUID, Map<Integer, AdminStats>> adminDailyStats;
    
    public StatisticsStorage(MinecraftServer server) {
        Path baseDir = server.m_129843_(LevelResource.f_78182_).resolve("galratra").resolve("statistics");
        this.globalStatsDir = baseDir.resolve("global");
        this.adminStatsDir = baseDir.resolve("admins");
        this.globalDailyStats = new HashMap<>();
        this.adminDailyStats = new HashMap<>();
        
        // Ensure directories exist
        try {
            Files.createDirectories(globalStatsDir);
            Files.createDirectories(adminStatsDir);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to create statistics directories", e);
        }
        
        // Load current month
        this.currentMonth = YearMonth.now();
        loadCurrentMonth();
    }
    
    /**
     * Load stats for the current month into cache.
     */
    private void loadCurrentMonth() {
        globalDailyStats = loadGlobalMonth(currentMonth);
        adminDailyStats = loadAdminMonth(currentMonth);
    }
    
    /**
     * Check if we need to switch to a new month.
     */
    private void checkMonthRotation() {
        YearMonth now = YearMonth.now();
        if (!now.equals(currentMonth)) {
            // Save current month before switching
            save();
            
            // Switch to new month
            currentMonth = now;
            globalDailyStats = new HashMap<>();
            adminDailyStats = new HashMap<>();
        }
    }
    
    // ==================== Global Stats ====================
    
    /**
     * Get today's global stats. Creates if not exists.
     */
    public DailyStats getTodayGlobalStats() {
        checkMonthRotation();
        int day = LocalDate.now().getDayOfMonth();
        return globalDailyStats.computeIfAbsent(day, k -> new DailyStats());
    }
    
    /**
     * Get global stats for a specific day of the current month.
     */
    public DailyStats getGlobalStats(int dayOfMonth) {
        checkMonthRotation();
        return globalDailyStats.getOrDefault(dayOfMonth, new DailyStats());
    }
    
    /**
     * Get global stats for the last N days.
     */
    public List<DailyStats> getGlobalStatsLastDays(int days) {
        List<DailyStats> result = new ArrayList<>();
        LocalDate today = LocalDate.now();
        
        for (int i = days - 1; i >= 0; i--) {
            LocalDate date = today.minusDays(i);
            if (date.getMonth() == today.getMonth()) {
                result.add(getGlobalStats(date.getDayOfMonth()));
            } else {
                // Different month - load from file
                Map<Integer, DailyStats> prevMonth = loadGlobalMonth(YearMonth.from(date));
                result.add(prevMonth.getOrDefault(date.getDayOfMonth(), new DailyStats()));
            }
        }
        
        return result;
    }
    
    /**
     * Get total global stats for the current month.
     */
    public DailyStats getGlobalMonthTotal() {
        checkMonthRotation();
        DailyStats total = new DailyStats();
        for (DailyStats daily : globalDailyStats.values()) {
            total.add(daily);
        }
        return total;
    }
    
    /**
     * Get total global stats for all time (scans all month files).
     */
    public DailyStats getGlobalAllTimeTotal() {
        DailyStats total = new DailyStats();
        
        // Add current month
        total.add(getGlobalMonthTotal());
        
        // Scan other month files
        try (Stream<Path> files = Files.list(globalStatsDir)) {
            files
                .filter(p -> p.toString().endsWith(".json"))
                .filter(p -> !p.getFileName().toString().equals(currentMonth.format(MONTH_FORMAT) + ".json"))
                .forEach(path -> {
                    Map<Integer, DailyStats> monthData = loadGlobalMonthFromFile(path);
                    for (DailyStats daily : monthData.values()) {
                        total.add(daily);
                    }
                });
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to read global stats files", e);
        }
        
        return total;
    }
    
    // ==================== Admin Stats ====================
    
    /**
     * Get today's stats for a specific admin. Creates if not exists.
     */
    public AdminStats getTodayAdminStats(UUID adminUuid, String adminName) {
        checkMonthRotation();
        int day = LocalDate.now().getDayOfMonth();
        
        Map<Integer, AdminStats> adminDays = adminDailyStats.computeIfAbsent(adminUuid, k -> new HashMap<>());
        AdminStats stats = adminDays.get(day);
        
        if (stats == null) {
            stats = new AdminStats(adminUuid, adminName);
            adminDays.put(day, stats);
        } else {
            // Update name in case it changed
            stats.setAdminName(adminName);
        }
        
        return stats;
    }
    
    /**
     * Get total stats for a specific admin for the current month.
     */
    public AdminStats getAdminMonthTotal(UUID adminUuid) {
        checkMonthRotation();
        Map<Integer, AdminStats> adminDays = adminDailyStats.get(adminUuid);
        if (adminDays == null || adminDays.isEmpty()) {
            return null;
        }
        
        AdminStats total = null;
        for (AdminStats daily : adminDays.values()) {
            if (total == null) {
                total = daily.copy();
            } else {
                total.add(daily);
            }
        }
        return total;
    }
    
    /**
     * Get all admin stats aggregated for the current month.
     */
    public List<AdminStats> getAllAdminMonthTotals() {
        List<AdminStats> result = new ArrayList<>();
        
        for (UUID adminUuid : adminDailyStats.keySet()) {
            AdminStats total = getAdminMonthTotal(adminUuid);
            if (total != null && total.getTotalProcessed() > 0) {
                result.add(total);
            }
        }
        
        // Sort by total processed descending
        result.sort((a, b) -> Integer.compare(b.getTotalProcessed(), a.getTotalProcessed()));
        return result;
    }
    
    /**
     * Get total stats for a specific admin for all time.
     */
    public AdminStats getAdminAllTimeTotal(UUID adminUuid) {
        AdminStats total = getAdminMonthTotal(adminUuid);
        if (total == null) total = new AdminStats(adminUuid, "Unknown"); // No activity this month: earlier months only
        
        // Create a copy to add historical data
        AdminStats result = total.copy();
        
        // Scan all admin files
        try (Stream<Path> files = Files.list(adminStatsDir)) {
            files
                .filter(p -> p.toString().endsWith(".json"))
                .filter(p -> !p.getFileName().toString().equals(currentMonth.format(MONTH_FORMAT) + ".json"))
                .forEach(path -> {
                    Map<UUID, Map<Integer, AdminStats>> monthData = loadAdminMonthFromFile(path);
                    Map<Integer, AdminStats> adminDays = monthData.get(adminUuid);
                    if (adminDays != null) {
                        for (AdminStats daily : adminDays.values()) {
                            result.add(daily);
                        }
                    }
                });
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to read admin stats files", e);
        }
        
        return result;
    }
    
    // ==================== Persistence ====================
    
    /**
     * Save all current stats to disk.
     */
    public void save() {
        saveGlobalMonth();
        saveAdminMonth();
    }
    
    private void saveGlobalMonth() {
        Path file = globalStatsDir.resolve(currentMonth.format(MONTH_FORMAT) + ".json");
        
        JsonObject root = new JsonObject();
        root.addProperty("month", currentMonth.format(MONTH_FORMAT));
        
        JsonObject days = new JsonObject();
        for (Map.Entry<Integer, DailyStats> entry : globalDailyStats.entrySet()) {
            days.add(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        root.add("days", days);
        
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save global stats", e);
        }
    }
    
    private void saveAdminMonth() {
        Path file = adminStatsDir.resolve(currentMonth.format(MONTH_FORMAT) + ".json");
        
        JsonObject root = new JsonObject();
        root.addProperty("month", currentMonth.format(MONTH_FORMAT));
        
        JsonObject admins = new JsonObject();
        for (Map.Entry<UUID, Map<Integer, AdminStats>> adminEntry : adminDailyStats.entrySet()) {
            JsonObject adminDays = new JsonObject();
            for (Map.Entry<Integer, AdminStats> dayEntry : adminEntry.getValue().entrySet()) {
                adminDays.add(String.valueOf(dayEntry.getKey()), dayEntry.getValue().toJson());
            }
            admins.add(adminEntry.getKey().toString(), adminDays);
        }
        root.add("admins", admins);
        
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to save admin stats", e);
        }
    }
    
    /**
     * Load global stats for a specific month.
     */
    private Map<Integer, DailyStats> loadGlobalMonth(YearMonth month) {
        Path file = globalStatsDir.resolve(month.format(MONTH_FORMAT) + ".json");
        return loadGlobalMonthFromFile(file);
    }
    
    /**
     * Load global stats from a file.
     */
    private Map<Integer, DailyStats> loadGlobalMonthFromFile(Path file) {
        Map<Integer, DailyStats> result = new HashMap<>();
        
        if (!Files.exists(file)) {
            return result;
        }
        
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root != null && root.has("days")) {
                JsonObject days = root.getAsJsonObject("days");
                for (Map.Entry<String, JsonElement> entry : days.entrySet()) {
                    int day = Integer.parseInt(entry.getKey());
                    result.put(day, DailyStats.fromJson(entry.getValue().getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to load global stats from {}", file, e);
            GalraTraMod.keepUnreadableCopy(file);
        }
        
        return result;
    }
    
    /**
     * Load admin stats for a specific month.
     */
    private Map<UUID, Map<Integer, AdminStats>> loadAdminMonth(YearMonth month) {
        Path file = adminStatsDir.resolve(month.format(MONTH_FORMAT) + ".json");
        return loadAdminMonthFromFile(file);
    }
    
    /**
     * Load admin stats from a file.
     */
    private Map<UUID, Map<Integer, AdminStats>> loadAdminMonthFromFile(Path file) {
        Map<UUID, Map<Integer, AdminStats>> result = new HashMap<>();
        
        if (!Files.exists(file)) {
            return result;
        }
        
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root != null && root.has("admins")) {
                JsonObject admins = root.getAsJsonObject("admins");
                for (Map.Entry<String, JsonElement> adminEntry : admins.entrySet()) {
                    UUID adminUuid = UUID.fromString(adminEntry.getKey());
                    Map<Integer, AdminStats> days = new HashMap<>();
                    
                    JsonObject adminDays = adminEntry.getValue().getAsJsonObject();
                    for (Map.Entry<String, JsonElement> dayEntry : adminDays.entrySet()) {
                        int day = Integer.parseInt(dayEntry.getKey());
                        days.put(day, AdminStats.fromJson(dayEntry.getValue().getAsJsonObject()));
                    }
                    
                    result.put(adminUuid, days);
                }
            }
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to load admin stats from {}", file, e);
            GalraTraMod.keepUnreadableCopy(file);
        }
        
        return result;
    }
}
