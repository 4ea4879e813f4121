/*
 * Declares the mod's server settings as Forge config values and offers helpers that turn some of
 * them into frames, ticks or milliseconds. A static initializer walks one shared builder through a
 * nested general section with tracking, storage, replay, maintenance, combat and permissions
 * subsections, giving each value a default and inclusive bounds. It builds SPEC once every
 * subsection is popped. register() hands SPEC to Forge as a server config, and the helpers read
 * live values through get(), so they only make sense once Forge has loaded that config.
 */
package com.galratra.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Configuration for GalraTra mod.
 */
public class ReplayConfig {

    /**
     * Used only by the static initializer; each push there must be matched by a pop before build()
     * so the key paths nest correctly.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned last in the static initializer, after every value has been defined on BUILDER, so
     * all of them belong to this spec.
     */
    public static final ForgeConfigSpec SPEC;

    // ============== Tracking Settings ==============
    public static final ForgeConfigSpec.IntValue BUFFER_DURATION_SECONDS;
    public static final ForgeConfigSpec.BooleanValue TRACK_ON_JOIN;
    public static final ForgeConfigSpec.IntValue PLAYER_TRACKING_RADIUS;
    public static final ForgeConfigSpec.IntValue ENTITY_TRACKING_RADIUS;
    /**
     * Bounded 0 to 15, so getPostDeathDurationTicks yields 0 to 300 ticks.
     */
    public static final ForgeConfigSpec.IntValue POST_DEATH_DURATION_SECONDS;

    // ============== Storage Settings ==============
    public static final ForgeConfigSpec.IntValue SESSION_RETENTION_HOURS;
    public static final ForgeConfigSpec.IntValue MAX_STORED_SESSIONS;

    // ============== Replay Settings ==============
    public static final ForgeConfigSpec.DoubleValue DEFAULT_PLAYBACK_SPEED;
    public static final ForgeConfigSpec.BooleanValue TELEPORT_ON_VIEW;

    // ============== Maintenance Settings ==============
    public static final ForgeConfigSpec.IntValue REPORT_RETENTION_DAYS;
    public static final ForgeConfigSpec.IntValue CLEANUP_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue ENTITY_TRACKER_STALE_SECONDS;

    // ============== Combat Settings ==============
    public static final ForgeConfigSpec.IntValue COMBAT_TIMEOUT_SECONDS;

    // ============== Permission Settings ==============
    public static final ForgeConfigSpec.IntValue REQUIRED_OP_LEVEL;

    static {
        // Opens the top-level section, so every key below is under general, for example
        // general.tracking.bufferDurationSeconds.
        BUILDER.comment("GalraTra Configuration").push("general");

        // ============== Tracking ==============
        BUILDER.comment("Tracking Settings").push("tracking");

        // The 5 to 60 second bounds feed getBufferSizeFrames, giving a buffer of 100 to 1200
        // frames.
        BUFFER_DURATION_SECONDS = BUILDER
                .comment("Duration of the replay buffer in seconds (how far back to record)")
                .defineInRange("bufferDurationSeconds", 15, 5, 60);

        TRACK_ON_JOIN = BUILDER
                .comment("Whether to start tracking players automatically when they join")
                .define("trackOnJoin", true);

        PLAYER_TRACKING_RADIUS = BUILDER
                .comment("Radius in blocks to track nearby players for replays")
                .defineInRange("playerTrackingRadius", 200, 20, 500);

        ENTITY_TRACKING_RADIUS = BUILDER
                .comment("Radius in blocks to track nearby entities (mobs) for replays")
                .defineInRange("entityTrackingRadius", 20, 10, 100);

        POST_DEATH_DURATION_SECONDS = BUILDER
                .comment("Duration in seconds to continue recording after a player death (0 = disabled)")
                .defineInRange("postDeathDurationSeconds", 5, 0, 15);

        // Closes tracking; without this pop the storage section would nest inside it.
        BUILDER.pop();

        // ============== Storage ==============
        BUILDER.comment("Storage Settings").push("storage");

        SESSION_RETENTION_HOURS = BUILDER
                .comment("How long to keep replay sessions before auto-deletion (in hours)")
                .defineInRange("sessionRetentionHours", 24, 1, 168);

        MAX_STORED_SESSIONS = BUILDER
                .comment("Maximum number of sessions to keep stored (0 = unlimited)")
                .defineInRange("maxStoredSessions", 1000, 0, 10000);

        BUILDER.pop();

        // ============== Replay ==============
        BUILDER.comment("Replay Settings").push("replay");

        DEFAULT_PLAYBACK_SPEED = BUILDER
                .comment("Default playback speed for replays (0.25 - 2.0)")
                .defineInRange("defaultPlaybackSpeed", 1.0, 0.25, 2.0);

        TELEPORT_ON_VIEW = BUILDER
                .comment("Whether to teleport the viewer to the death location when starting a replay")
                .define("teleportOnView", true);

        BUILDER.pop();

        // ============== Maintenance ==============
        BUILDER.comment("Maintenance Settings").push("maintenance");

        REPORT_RETENTION_DAYS = BUILDER
                .comment("Number of days to keep resolved/dismissed reports before auto-deletion")
                .defineInRange("reportRetentionDays", 30, 7, 365);

        // Counted in ticks, not seconds: at 20 ticks per second the 1200 to 72000 range spans one
        // minute to one hour.
        CLEANUP_INTERVAL_TICKS = BUILDER
                .comment("Interval in ticks between periodic cleanup runs (6000 = 5 minutes)")
                .defineInRange("cleanupIntervalTicks", 6000, 1200, 72000);

        ENTITY_TRACKER_STALE_SECONDS = BUILDER
                .comment("Seconds after which an entity tracker with no updates is considered stale and removed")
                .defineInRange("entityTrackerStaleSeconds", 10, 5, 60);

        BUILDER.pop();

        // ============== Combat ==============
        BUILDER.comment("Combat Settings").push("combat");

        COMBAT_TIMEOUT_SECONDS = BUILDER
                .comment("Duration in seconds a player stays 'in combat' after last damage (for disconnect detection)")
                .defineInRange("combatTimeoutSeconds", 30, 5, 120);

        BUILDER.pop();

        // ============== Permissions ==============
        BUILDER.comment("Permission Settings").push("permissions");

        REQUIRED_OP_LEVEL = BUILDER
                .comment("Required OP level to use replay commands (0-4)")
                .defineInRange("requiredOpLevel", 2, 0, 4);

        BUILDER.pop();

        // Closes general, leaving the builder at its root so build() sees a balanced section
        // stack.
        BUILDER.pop(); // general

        SPEC = BUILDER.build();
    }

    /**
     * Register the config with Forge.
     */
    public static void register() {
        // Registered as a SERVER config under its own file name, separate from the report
        // sanctions file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "galratra-server.toml");
    }

    /**
     * Get buffer size in frames (20 frames per second).
     */
    public static int getBufferSizeFrames() {
        // Multiplies by 20 frames per second: the default 15 seconds gives 300 frames.
        return BUFFER_DURATION_SECONDS.get() * 20;
    }

    /**
     * Get post-death duration in ticks (20 ticks per second).
     */
    public static int getPostDeathDurationTicks() {
        return POST_DEATH_DURATION_SECONDS.get() * 20;
    }

    /**
     * Get combat timeout in milliseconds.
     */
    public static long getCombatTimeoutMs() {
        // The 1000L literal makes the product long; the default 30 seconds gives 30000 ms.
        return COMBAT_TIMEOUT_SECONDS.get() * 1000L;
    }

    /**
     * Get session retention in milliseconds.
     */
    public static long getRetentionMs() {
        // Done in long arithmetic: the default 24 hours gives 86,400,000 ms and the 168-hour
        // maximum 604,800,000 ms.
        return SESSION_RETENTION_HOURS.get() * 60L * 60L * 1000L;
    }

    /**
     * Get report retention in milliseconds.
     */
    public static long getReportRetentionMs() {
        // The long literals are required: even the default 30 days is 2,592,000,000 ms and 365
        // days is 31,536,000,000 ms, both past the int maximum of 2,147,483,647, so int arithmetic
        // would overflow.
        return REPORT_RETENTION_DAYS.get() * 24L * 60L * 60L * 1000L;
    }
}
