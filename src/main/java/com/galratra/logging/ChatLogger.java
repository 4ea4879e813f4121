/*
 * Records player chat and commands in one text file per day under the world folder, and reads them
 * back by time window for tickets. Forge events feed log, which builds a ChatLogEntry and appends
 * one tab-separated line to the file for the entry's local date. getMessagesBeforeTimestamp scans
 * the day files that cover a window and parses the lines back. The static logDir is the shared
 * state: init sets it, shutdown clears it, and while it is null appends are dropped and reads
 * return an empty list. The two handlers are instance methods, so an instance has to be registered
 * on the event bus even though all state is static.
 */
package com.galratra.logging;

import com.galratra.GalraTraMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Journal des messages de chat et des commandes des joueurs (utilise par les tickets).
 * Un fichier texte par jour : /galratra/chat_logs/{yyyy-MM-dd}.log
 * Une ligne par entree : timestamp, type, uuid, nom, message (separes par des tabulations ;
 * le chat de Minecraft n'a ni tabulation ni retour a la ligne).
 * Chaque entree est ecrite des son arrivee, les fichiers survivent donc aux redemarrages.
 */
public class ChatLogger {

    /**
     * Gives file names in the form yyyy-MM-dd.log, which dayFile builds for both writing and
     * reading.
     */
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String FILE_SUFFIX = ".log";

    @Nullable
    private static Path logDir;

    /**
     * Initialise le journal avec le dossier du monde
     */
    public static synchronized void init(MinecraftServer server) {
        // logDir is set before the directories are created, so if creation fails, appends still
        // try to write and each failure is logged.
        logDir = server.m_129843_(LevelResource.f_78182_).resolve("galratra").resolve("chat_logs");

        try {
            Files.createDirectories(logDir);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to create chat logs directory", e);
        }

        GalraTraMod.LOGGER.info("ChatLogger initialized");
    }

    /**
     * Ferme le journal (tout est deja ecrit sur disque)
     */
    public static synchronized void shutdown() {
        // Lines are written straight to disk, so clearing the directory is enough; later appends
        // return early and reads come back empty.
        logDir = null;
        GalraTraMod.LOGGER.info("ChatLogger shutdown");
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player != null) {
            // Logs the raw text of the message.
            log(ChatLogEntry.LogType.CHAT, player, event.getRawText());
        }
    }

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (source.m_81373_() instanceof ServerPlayer player) {
            String command = event.getParseResults().getReader().getString();
            // Parsed command text may lack the leading slash; both "tp x" and "/tp x" are stored
            // as "/tp x".
            log(ChatLogEntry.LogType.COMMAND, player, command.startsWith("/") ? command : "/" + command);
        }
    }

    /**
     * Ajoute une entree au fichier du jour
     */
    private static void log(ChatLogEntry.LogType type, ServerPlayer player, String message) {
        ChatLogEntry entry = new ChatLogEntry.Builder()
                .timestamp(System.currentTimeMillis())
                .type(type)
                .playerUuid(player.m_20148_())
                .playerName(player.m_7755_().getString())
                .message(message)
                .build();
        append(entry);
    }

    private static synchronized void append(ChatLogEntry entry) {
        // Before init or after shutdown, the entry is dropped without any message.
        if (logDir == null) return;

        // Fields are written in the order parseLine reads them; a tab inside the message survives
        // because parseLine splits into at most five parts.
        String line = entry.getTimestamp() + "\t" + entry.getType().name() + "\t" + entry.getPlayerUuid()
                + "\t" + entry.getPlayerName() + "\t" + entry.getMessage() + "\n";
        // The file is chosen from the entry's own timestamp in the system time zone, so an entry
        // written just before local midnight goes into the earlier day's file.
        Path file = dayFile(toDay(entry.getTimestamp()));
        try {
            // CREATE with APPEND makes the day file on its first entry and adds to the end after
            // that; synchronization keeps concurrent lines from interleaving.
            Files.writeString(file, line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            GalraTraMod.LOGGER.error("Failed to write chat log: {}", file.getFileName(), e);
        }
    }

    /**
     * Recupere les entrees des joueurs donnes entre (timestamp - minutes) et timestamp,
     * de la plus ancienne a la plus recente.
     */
    public static synchronized List<ChatLogEntry> getMessagesBeforeTimestamp(Set<UUID> players, int minutes, long timestamp) {
        List<ChatLogEntry> result = new ArrayList<>();
        if (logDir == null) return result;

        // For minutes = 10 the window starts 600000 ms before timestamp; the long multiplier keeps
        // large minute counts from overflowing int.
        long start = timestamp - minutes * 60_000L;
        LocalDate lastDay = toDay(timestamp);
        // Walks each local day from the start day through the timestamp's day, inclusive; a window
        // that crosses midnight reads two files, and days without a file are skipped.
        for (LocalDate day = toDay(start); !day.isAfter(lastDay); day = day.plusDays(1)) {
            Path file = dayFile(day);
            if (!Files.exists(file)) continue;

            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    ChatLogEntry entry = parseLine(line);
                    // Both ends of the window are inclusive; lines that parseLine rejects come
                    // back as null and are skipped.
                    if (entry != null
                            && players.contains(entry.getPlayerUuid())
                            && entry.getTimestamp() >= start
                            && entry.getTimestamp() <= timestamp) {
                        result.add(entry);
                    }
                }
            } catch (IOException e) {
                GalraTraMod.LOGGER.error("Failed to read chat log: {}", file.getFileName(), e);
            }
        }

        // Files are read in day order and lines in append order, but sorting keeps the result
        // oldest-first even when recorded times are out of order.
        result.sort(Comparator.comparingLong(ChatLogEntry::getTimestamp));
        return result;
    }

    @Nullable
    private static ChatLogEntry parseLine(String line) {
        // The limit of 5 keeps any later tabs inside the message; a line with fewer than five
        // fields is rejected.
        String[] parts = line.split("\t", 5);
        if (parts.length != 5) return null;
        try {
            return new ChatLogEntry.Builder()
                    .timestamp(Long.parseLong(parts[0]))
                    .type(ChatLogEntry.LogType.valueOf(parts[1]))
                    .playerUuid(UUID.fromString(parts[2]))
                    .playerName(parts[3])
                    .message(parts[4])
                    .build();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Requires logDir to be non-null; append and getMessagesBeforeTimestamp check it before
     * calling.
     */
    private static Path dayFile(LocalDate day) {
        return logDir.resolve(DAY_FORMAT.format(day) + FILE_SUFFIX);
    }

    private static LocalDate toDay(long timestamp) {
        // Writing and reading both use the system default zone; if the server zone changes,
        // entries may be looked for in a different day file than the one they were written to.
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
