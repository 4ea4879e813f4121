/*
 * Holds one player report as a value with a mutable resolution part, built through the nested
 * Builder and persisted as a CompoundTag. Builder supplies defaults for id, creation time and
 * PENDING status, and build passes the builder to the private constructor, which copies every
 * field. resolve and dismiss are the only mutators, and each sets status, resolver, note and
 * resolution time together. toNbt and fromNbt mirror each other key by key, writing optional
 * fields only when set and reading them only when present, so an unresolved report round-trips
 * with null resolver and note and a zero time.
 */
package com.galratra.report;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Represents a player report/ticket.
 */
public class Report {
    
    /**
     * Report resolution status.
     */
    public enum Status {
        /**
         * Constants are stored by name in toNbt and read back with valueOf, so renaming or
         * removing one makes saved tags carrying the old name fail to load with
         * IllegalArgumentException.
         */
        PENDING,
        RESOLVED,
        DISMISSED
    }
    
    private final UUID reportId;
    private final long timestamp;
    private final UUID reporterUuid;
    private final String reporterName;
    private final UUID reportedUuid;
    private final String reportedName;
    private final ReportReason reason;
    /**
     * status, resolvedBy, resolutionNote and resolvedTimestamp change only through resolve or
     * dismiss; the final fields above are fixed when the report is built.
     */
    private Status status;
    @Nullable
    private UUID resolvedBy;
    @Nullable
    private String resolutionNote;
    /**
     * Zero means no resolution time yet; toNbt leaves the key out in that case and fromNbt then
     * keeps the builder's zero default.
     */
    private long resolvedTimestamp;
    
    /**
     * Private, so Builder.build is the only way to obtain a Report; fields are copied as they are,
     * leaving unset ones null or zero.
     */
    private Report(Builder builder) {
        this.reportId = builder.reportId;
        this.timestamp = builder.timestamp;
        this.reporterUuid = builder.reporterUuid;
        this.reporterName = builder.reporterName;
        this.reportedUuid = builder.reportedUuid;
        this.reportedName = builder.reportedName;
        this.reason = builder.reason;
        this.status = builder.status;
        this.resolvedBy = builder.resolvedBy;
        this.resolutionNote = builder.resolutionNote;
        this.resolvedTimestamp = builder.resolvedTimestamp;
    }
    
    public UUID getReportId() {
        return reportId;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public UUID getReporterUuid() {
        return reporterUuid;
    }
    
    public String getReporterName() {
        return reporterName;
    }
    
    public UUID getReportedUuid() {
        return reportedUuid;
    }
    
    public String getReportedName() {
        return reportedName;
    }
    
    public ReportReason getReason() {
        return reason;
    }
    
    public Status getStatus() {
        return status;
    }
    
    @Nullable
    public UUID getResolvedBy() {
        return resolvedBy;
    }
    
    @Nullable
    public String getResolutionNote() {
        return resolutionNote;
    }
    
    public long getResolvedTimestamp() {
        return resolvedTimestamp;
    }
    
    public boolean isPending() {
        return status == Status.PENDING;
    }
    
    /**
     * The current status is not checked, so calling this on a report already resolved or dismissed
     * overwrites the resolver, note and time. A null note stays null and is later omitted from the
     * tag.
     */
    public void resolve(ServerPlayer admin, @Nullable String note) {
        this.status = Status.RESOLVED;
        this.resolvedBy = admin.m_20148_();
        this.resolutionNote = note;
        this.resolvedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Same steps as resolve but with DISMISSED, so the two differ only in the final status.
     */
    public void dismiss(ServerPlayer admin, @Nullable String note) {
        this.status = Status.DISMISSED;
        this.resolvedBy = admin.m_20148_();
        this.resolutionNote = note;
        this.resolvedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Serialize to NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        
        tag.m_128362_("reportId", reportId);
        tag.m_128356_("timestamp", timestamp);
        tag.m_128362_("reporterUuid", reporterUuid);
        tag.m_128359_("reporterName", reporterName);
        tag.m_128362_("reportedUuid", reportedUuid);
        tag.m_128359_("reportedName", reportedName);
        // Enums are saved by name() rather than ordinal, so reordering constants keeps old tags
        // readable.
        tag.m_128359_("reason", reason.name());
        tag.m_128359_("status", status.name());
        
        if (resolvedBy != null) {
            tag.m_128362_("resolvedBy", resolvedBy);
        }
        if (resolutionNote != null) {
            tag.m_128359_("resolutionNote", resolutionNote);
        }
        // Example: a pending report has resolvedTimestamp 0, so this key is skipped and the tag
        // holds only the eight keys written above.
        if (resolvedTimestamp > 0) {
            tag.m_128356_("resolvedTimestamp", resolvedTimestamp);
        }
        
        return tag;
    }
    
    /**
     * Deserialize from NBT.
     */
    public static Report fromNbt(CompoundTag tag) {
        // Every required key overrides the builder's defaults, so the random id and current time
        // picked by new Builder() never survive for a loaded report.
        Builder builder = new Builder()
                .reportId(tag.m_128342_("reportId"))
                .timestamp(tag.m_128454_("timestamp"))
                .reporterUuid(tag.m_128342_("reporterUuid"))
                .reporterName(tag.m_128461_("reporterName"))
                .reportedUuid(tag.m_128342_("reportedUuid"))
                .reportedName(tag.m_128461_("reportedName"))
                .reason(ReportReason.valueOf(tag.m_128461_("reason")))
                .status(Status.valueOf(tag.m_128461_("status")));
        
        // Optional keys are read only when present, so absent ones keep the builder's null and
        // zero defaults.
        if (tag.m_128441_("resolvedBy")) {
            builder.resolvedBy(tag.m_128342_("resolvedBy"));
        }
        if (tag.m_128441_("resolutionNote")) {
            builder.resolutionNote(tag.m_128461_("resolutionNote"));
        }
        if (tag.m_128441_("resolvedTimestamp")) {
            builder.resolvedTimestamp(tag.m_128454_("resolvedTimestamp"));
        }
        
        return builder.build();
    }
    
    /**
     * Builder for Report.
     */
    public static class Builder {
        /**
         * These defaults are taken when the Builder is created, not at build, so a builder kept
         * around yields a creation time from its construction.
         */
        private UUID reportId = UUID.randomUUID();
        private long timestamp = System.currentTimeMillis();
        private UUID reporterUuid;
        private String reporterName;
        private UUID reportedUuid;
        private String reportedName;
        private ReportReason reason;
        private Status status = Status.PENDING;
        private UUID resolvedBy;
        private String resolutionNote;
        private long resolvedTimestamp;
        
        public Builder reportId(UUID reportId) {
            this.reportId = reportId;
            return this;
        }
        
        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
        
        /**
         * Captures the player's id and current display string once; later name changes do not
         * update the report.
         */
        public Builder reporter(ServerPlayer player) {
            this.reporterUuid = player.m_20148_();
            this.reporterName = player.m_7755_().getString();
            return this;
        }
        
        public Builder reporterUuid(UUID uuid) {
            this.reporterUuid = uuid;
            return this;
        }
        
        public Builder reporterName(String name) {
            this.reporterName = name;
            return this;
        }
        
        public Builder reported(ServerPlayer player) {
            this.reportedUuid = player.m_20148_();
            this.reportedName = player.m_7755_().getString();
            return this;
        }
        
        public Builder reported(UUID uuid, String name) {
            this.reportedUuid = uuid;
            this.reportedName = name;
            return this;
        }
        
        public Builder reportedUuid(UUID uuid) {
            this.reportedUuid = uuid;
            return this;
        }
        
        public Builder reportedName(String name) {
            this.reportedName = name;
            return this;
        }
        
        public Builder reason(ReportReason reason) {
            this.reason = reason;
            return this;
        }
        
        public Builder status(Status status) {
            this.status = status;
            return this;
        }
        
        public Builder resolvedBy(UUID uuid) {
            this.resolvedBy = uuid;
            return this;
        }
        
        public Builder resolutionNote(String note) {
            this.resolutionNote = note;
            return this;
        }
        
        public Builder resolvedTimestamp(long timestamp) {
            this.resolvedTimestamp = timestamp;
            return this;
        }
        
        public Report build() {
            return new Report(this);
        }
    }
}
