/*
 * Holds the sanction settings used when resolving reports: command templates for mute, temporary
 * ban and kick, the duration lists offered for mute and ban, and whether commands run as the
 * console. The static initializer lets Forge's builder construct one instance and the spec
 * together, so CONFIG's fields are exactly the values registered in SPEC. The getters fill a
 * template's placeholders by plain text replacement, and formatDuration turns a duration into a
 * French display label.
 */
package com.galratra.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration for report sanctions (mute, ban).
 * Allows server admins to customize commands and durations.
 */
public class ReportConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ReportConfig CONFIG;

    // Mute settings
    public final ForgeConfigSpec.ConfigValue<String> muteCommand;
    public final ForgeConfigSpec.ConfigValue<List<? extends Integer>> muteDurations;

    // Temp ban settings
    public final ForgeConfigSpec.ConfigValue<String> banCommand;
    public final ForgeConfigSpec.ConfigValue<List<? extends Integer>> banDurations;

    // Kick settings
    public final ForgeConfigSpec.ConfigValue<String> kickCommand;

    // General settings
    public final ForgeConfigSpec.BooleanValue executeAsConsole;

    static {
        // configure() runs the constructor on a fresh builder, then builds it, returning the
        // instance and the resulting spec as a pair.
        final Pair<ReportConfig, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder()
                .configure(ReportConfig::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "galratra-reports.toml");
    }

    /**
     * Every push is matched by a pop, ending with the outer sanctions section, so keys read like
     * sanctions.mute.command; mute and tempban can both use the keys command and durations because
     * they sit in different sections.
     */
    public ReportConfig(ForgeConfigSpec.Builder builder) {
        builder.push("sanctions");

        // ==================== MUTE ====================
        builder.comment("Mute settings");
        builder.push("mute");

        muteCommand = builder
                .comment("Command to execute for mute. Placeholders: {player}, {duration}, {reason}",
                         "Duration is in minutes. Example: /mute {player} {duration}m {reason}")
                .define("command", "/mute {player} {duration}m {reason}");

        // The validator accepts only Integer elements greater than zero, so a zero, negative or
        // non-integer duration fails validation.
        muteDurations = builder
                .comment("Available mute durations in minutes")
                .defineList("durations", Arrays.asList(15, 30, 60, 120, 1440),
                    obj -> obj instanceof Integer && (Integer) obj > 0);

        builder.pop();

        // ==================== TEMP BAN ====================
        builder.comment("Temporary ban settings");
        builder.push("tempban");

        banCommand = builder
                .comment("Command to execute for temp ban. Placeholders: {player}, {duration}, {reason}",
                         "Duration is in hours. Example: /tempban {player} {duration}h {reason}")
                .define("command", "/tempban {player} {duration}h {reason}");

        banDurations = builder
                .comment("Available ban durations in hours")
                .defineList("durations", Arrays.asList(1, 6, 12, 24, 72, 168),
                    obj -> obj instanceof Integer && (Integer) obj > 0);

        builder.pop();

        // ==================== KICK ====================
        builder.comment("Kick settings");
        builder.push("kick");

        kickCommand = builder
                .comment("Command to execute for kick. Placeholders: {player}, {reason}")
                .define("command", "/kick {player} {reason}");

        builder.pop();

        // ==================== GENERAL ====================
        builder.comment("Command execution settings");
        builder.push("execution");

        executeAsConsole = builder
                .comment("If true, sanction commands are executed as the server console.",
                         "If false, commands are executed as the admin player who resolved the report.")
                .define("executeAsConsole", true);

        builder.pop();
        // Closes sanctions; the section stack must be empty before configure() builds the spec.
        builder.pop();
    }

    /**
     * Format a mute command with the given parameters.
     */
    public String getMuteCommand(String playerName, int durationMinutes, String reason) {
        // Replacements run in order on the stored template, and every occurrence is replaced: the
        // default template with PlayerA, 30 and spam gives /mute PlayerA 30m spam. A null name or
        // reason makes String.replace throw NullPointerException.
        return muteCommand.get()
                .replace("{player}", playerName)
                .replace("{duration}", String.valueOf(durationMinutes))
                .replace("{reason}", reason);
    }

    /**
     * Format a temp ban command with the given parameters.
     */
    public String getBanCommand(String playerName, int durationHours, String reason) {
        // Same substitution with hours: the default template with PlayerA, 24 and cheating gives
        // /tempban PlayerA 24h cheating.
        return banCommand.get()
                .replace("{player}", playerName)
                .replace("{duration}", String.valueOf(durationHours))
                .replace("{reason}", reason);
    }

    /**
     * Format a kick command with the given parameters.
     */
    public String getKickCommand(String playerName, String reason) {
        // No {duration} replacement is done, so a kick template containing {duration} keeps that
        // text literally.
        return kickCommand.get()
                .replace("{player}", playerName)
                .replace("{reason}", reason);
    }

    /**
     * Get available mute durations in minutes.
     */
    public List<? extends Integer> getMuteDurations() {
        return muteDurations.get();
    }

    /**
     * Get available ban durations in hours.
     */
    public List<? extends Integer> getBanDurations() {
        return banDurations.get();
    }

    /**
     * Format a duration for display.
     */
    public static String formatDuration(int value, boolean isHours) {
        // isHours selects the unit. Whole days become days: 48 gives 2 jours, 24 gives 1 jour, 36
        // gives 36h. Whole hours of minutes become hours: 120 gives 2h, 90 gives 90 min. The
        // lower-bound guards keep 0 as 0h or 0 min.
        if (isHours) {
            if (value >= 24 && value % 24 == 0) {
                int days = value / 24;
                return days + (days > 1 ? " jours" : " jour");
            }
            return value + "h";
        } else {
            if (value >= 60 && value % 60 == 0) {
                int hours = value / 60;
                return hours + "h";
            }
            return value + " min";
        }
    }
}
