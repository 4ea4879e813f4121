/*
 * Immutable record of one logged chat line or command, created only through Builder because the
 * constructor is private. ChatLogger builds these both when writing a new line and when parsing
 * lines back from its files.
 */
package com.galratra.logging;

import java.util.UUID;

/**
 * Une entree du journal de chat : message ou commande d'un joueur.
 */
public class ChatLogEntry {

    /**
     * Type of logged entry.
     */
    public enum LogType {
        /**
         * ChatLogger writes these constant names with name() and parses them back with valueOf, so
         * renaming one makes older log lines unreadable.
         */
        CHAT,
        COMMAND
    }

    private final long timestamp;
    private final LogType type;
    private final UUID playerUuid;
    private final String playerName;
    private final String message;

    private ChatLogEntry(Builder builder) {
        this.timestamp = builder.timestamp;
        this.type = builder.type;
        this.playerUuid = builder.playerUuid;
        this.playerName = builder.playerName;
        this.message = builder.message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LogType getType() {
        return type;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builder for ChatLogEntry.
     */
    public static class Builder {
        /**
         * The timestamp defaults to the time the builder is created, not the time build is called;
         * playerUuid stays null unless it is set.
         */
        private long timestamp = System.currentTimeMillis();
        private LogType type = LogType.CHAT;
        private UUID playerUuid;
        private String playerName = "";
        private String message = "";

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder type(LogType type) {
            this.type = type;
            return this;
        }

        public Builder playerUuid(UUID playerUuid) {
            this.playerUuid = playerUuid;
            return this;
        }

        public Builder playerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Creates a new entry from the builder's current values on each call, so one builder can
         * produce several entries.
         */
        public ChatLogEntry build() {
            return new ChatLogEntry(this);
        }
    }
}
