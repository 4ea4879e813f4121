/*
 * Registers the /replay command tree and carries out its subcommands through the session storage,
 * tracking manager and replay controller. Access is gated once at the root, so every subcommand
 * shares the same check: the configured op level, or a ServerPlayer holding the START_REPLAY
 * permission. list and info only read storage and send chat lines. view resolves a full or
 * shortened session ID and hands the session to ReplayController. stop, pause and speed only
 * forward to ReplayController for the calling player. Each handler returns 0 on failure and a
 * positive count or 1 on success, and this becomes the command's result.
 */
package com.galratra.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.galratra.config.ReplayConfig;
import com.galratra.permissions.PermissionManager;
import com.galratra.replay.ReplayController;
import com.galratra.session.ReplaySession;
import com.galratra.session.SessionStorage;
import com.galratra.tracking.TrackingManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commands for managing and viewing replays
 * All commands require OP (permission level 2)
 */
public class ReplayCommand {
    
    /**
     * Formats times of day only (hours, minutes and seconds), so list lines carry no date.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root literal, so a source that fails it cannot use
        // any subcommand below.
        dispatcher.register(Commands.m_82127_("replay")
                .requires(source -> source.m_6761_(ReplayConfig.REQUIRED_OP_LEVEL.get()) // OP required
                        || source.m_81373_() instanceof ServerPlayer player
                        && PermissionManager.hasPermission(player, PermissionManager.Permission.START_REPLAY))
                
                // /replay list [player]
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listSessions(ctx, null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // Only a player argument can be given here, so list filtering
                                    // works for a player resolved by the entity argument.
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    return listSessions(ctx, target);
                                })
                        )
                )
                
                // /replay view <session_id>
                .then(Commands.m_82127_("view")
                        .then(Commands.m_82129_("sessionId", StringArgumentType.string())
                                .suggests(ReplayCommand::suggestSessionIds)
                                .executes(ctx -> {
                                    String sessionId = StringArgumentType.getString(ctx, "sessionId");
                                    return viewSession(ctx, sessionId);
                                })
                        )
                )
                
                // /replay stop
                .then(Commands.m_82127_("stop")
                        .executes(ReplayCommand::stopReplay)
                )
                
                // /replay pause
                .then(Commands.m_82127_("pause")
                        .executes(ReplayCommand::togglePause)
                )
                
                // /replay speed <multiplier>
                .then(Commands.m_82127_("speed")
                        .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.25f, 2.0f))
                                .executes(ctx -> {
                                    // The float argument is bounded to 0.25–2.0, so Brigadier
                                    // rejects values outside that range before this executes and
                                    // setSpeed never sees them.
                                    float speed = FloatArgumentType.getFloat(ctx, "speed");
                                    return setSpeed(ctx, speed);
                                })
                        )
                )
                
                // /replay info
                .then(Commands.m_82127_("info")
                        .executes(ReplayCommand::showInfo)
                )
        );
    }
    
    /**
     * List stored replay sessions
     */
    private static int listSessions(CommandContext<CommandSourceStack> ctx, ServerPlayer targetPlayer) {
        SessionStorage storage = TrackingManager.getSessionStorage();
        
        // Storage can be null, in which case an error line is sent and 0 is returned without
        // listing anything.
        if (storage == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Session storage not available"));
            return 0;
        }
        
        List<ReplaySession> sessions;
        String header;
        
        if (targetPlayer != null) {
            // Filter by player
            sessions = storage.getSessionsForVictim(targetPlayer.m_20148_());
            header = "§6Replay sessions for " + targetPlayer.m_7755_().getString() + ":";
        } else {
            // All recent
            sessions = storage.getRecentSessions(20);
            header = "§6Recent replay sessions:";
        }
        
        if (sessions.isEmpty()) {
            // Returns 0 rather than the empty size, which is the same value but ends before the
            // header and the hint are sent.
            ctx.getSource().m_288197_(() -> Component.m_237113_("§7No sessions found"), false);
            return 0;
        }
        
        // Header
        ctx.getSource().m_288197_(() -> Component.m_237113_(header), false);
        
        // List sessions
        for (ReplaySession session : sessions) {
            String time = DATE_FORMAT.format(new Date(session.getTimestamp()));
            // A UUID string starts with an 8-character hex group before the first hyphen, so an ID
            // such as 1a2b3c4d-… shows as 1a2b3c4d, the same short form that view and autocomplete
            // accept.
            String id = session.getSessionId().toString().substring(0, 8);
            String summary = String.format("§7[%s] §f%s §7(ID: %s)", time, session.getSummary(), id);
            
            // summary is a new local on each pass, so each feedback lambda captures its own line.
            ctx.getSource().m_288197_(() -> Component.m_237113_(summary), false);
        }
        
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7Use /replay view <id> to watch a replay"), false);
        
        // The result is the number of sessions listed, so 0 means nothing was shown.
        return sessions.size();
    }
    
    /**
     * View a specific session replay
     */
    private static int viewSession(CommandContext<CommandSourceStack> ctx, String sessionIdStr) {
        ServerPlayer viewer = ctx.getSource().m_230896_();
        if (viewer == null) {
            // Returning 0 here stops a source without a player, which has no viewer to start a
            // replay for.
            ctx.getSource().m_81352_(Component.m_237113_("This command can only be used by players"));
            return 0;
        }
        
        SessionStorage storage = TrackingManager.getSessionStorage();
        if (storage == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Session storage not available"));
            return 0;
        }
        
        // Find session (support short ID)
        ReplaySession session = null;
        
        try {
            UUID fullId = UUID.fromString(sessionIdStr);
            // A full UUID is tried first. If it parses but loadSession returns null, the prefix
            // scan below still runs with the whole string.
            session = storage.loadSession(fullId);
        } catch (IllegalArgumentException ignored) {
            // Not a valid UUID, try as short ID prefix
        }
        
        if (session == null) {
            // Try matching prefix
            for (ReplaySession s : storage.getAllSessions()) {
                // Matching is case-sensitive and scans every stored session, and the first match
                // in iteration order wins, so a short prefix shared by several sessions picks only
                // one.
                if (s.getSessionId().toString().startsWith(sessionIdStr)) {
                    session = s;
                    break;
                }
            }
        }
        
        if (session == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Session not found: " + sessionIdStr));
            return 0;
        }
        
        // Start replay
        boolean success = ReplayController.startReplay(viewer, session);
        // Maps ReplayController's boolean to the command result: 1 if the replay started, 0 if it
        // did not.
        return success ? 1 : 0;
    }
    
    /**
     * Stop current replay
     */
    private static int stopReplay(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("This command can only be used by players"));
            return 0;
        }
        
        // Only stop checks for an active replay here; pause and speed pass straight to
        // ReplayController without this check.
        if (!ReplayController.isViewingReplay(player)) {
            ctx.getSource().m_81352_(Component.m_237113_("You are not viewing a replay"));
            return 0;
        }
        
        ReplayController.stopReplay(player);
        return 1;
    }
    
    /**
     * Toggle pause
     */
    private static int togglePause(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("This command can only be used by players"));
            return 0;
        }
        
        ReplayController.togglePause(player);
        return 1;
    }
    
    /**
     * Set playback speed
     */
    private static int setSpeed(CommandContext<CommandSourceStack> ctx, float speed) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("This command can only be used by players"));
            return 0;
        }
        
        ReplayController.setSpeed(player, speed);
        return 1;
    }
    
    /**
     * Show mod info
     */
    private static int showInfo(CommandContext<CommandSourceStack> ctx) {
        SessionStorage storage = TrackingManager.getSessionStorage();
        
        ctx.getSource().m_288197_(() -> Component.m_237113_("§6=== GalraTra Info ==="), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7Tracked players: §f" + TrackingManager.getTrackedPlayerCount()), false);
        
        if (storage != null) {
            // When storage is missing, the stored-sessions line is left out and the rest of the
            // info is still shown.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§7Stored sessions: §f" + storage.getSessionCount()), false);
        }
        
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player != null) {
            boolean viewing = ReplayController.isViewingReplay(player);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§7Viewing replay: §f" + (viewing ? "Yes" : "No")), false);
            
            if (viewing) {
                ReplaySession session = ReplayController.getActiveReplay(player);
                // Checked again because getActiveReplay can return null even after isViewingReplay
                // said yes.
                if (session != null) {
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§7Current session: §f" + session.getSummary()), false);
                }
            }
        }
        
        // Always returns 1, even when the source has no player and only the general lines were
        // sent.
        return 1;
    }
    
    /**
     * Autocomplete for session IDs
     */
    private static CompletableFuture<Suggestions> suggestSessionIds(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        
        SessionStorage storage = TrackingManager.getSessionStorage();
        // With no storage, an empty suggestion list is built instead of failing.
        if (storage == null) return builder.buildFuture();
        
        // Both sides are lowercased, so typed input matches the short IDs regardless of case,
        // unlike the case-sensitive prefix match in viewSession.
        String remaining = builder.getRemaining().toLowerCase();
        
        // Suggestions come only from the 10 most recent sessions, but viewSession still accepts a
        // prefix of any stored session.
        for (ReplaySession session : storage.getRecentSessions(10)) {
            String shortId = session.getSessionId().toString().substring(0, 8);
            if (shortId.toLowerCase().startsWith(remaining)) {
                builder.suggest(shortId, Component.m_237113_(session.getSummary()));
            }
        }
        
        return builder.buildFuture();
    }
}
