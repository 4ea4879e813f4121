/*
 * Holds one player bug report through its life: creation, attached evidence, closing by an admin,
 * and a round trip through NBT. The public constructor stamps a random id, the current time and
 * the reporter's identity, and starts the report as PENDING. The add methods attach evidence
 * session ids, each id at most once. resolveWithType, resolve and dismiss each set the status, the
 * closing admin and the close time. toNbt writes optional fields only when they are set and
 * fromNbt restores them only when present, so a report saved while pending reads back with those
 * fields null or zero.
 */
package com.galratra.bug;

import com.galratra.report.Report.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Represents a bug report submitted by a player.
 * Evidence (inventory sessions, PvE death replays) is attached by ID.
 */
public class BugReport {

    /**
     * Random for each new report and restored unchanged by fromNbt, so the same id names the
     * report across restarts; BugCommand parses this UUID from the /bugs inventory argument.
     */
    private final UUID reportId;
    private final long timestamp;
    private final UUID reporterUuid;
    private final String reporterName;
    private final BugReportReason reason;
    @Nullable
    private final String description;
    /**
     * Evidence ids in the order they were attached, with no duplicates when added through
     * addInventorySession; saved as a list of compounds under "inventorySessions".
     */
    private final List<UUID> inventorySessions = new ArrayList<>();
    private final List<UUID> pveReplaySessions = new ArrayList<>();
    /**
     * Private and set only here, in the three closing methods and in fromNbt; anything other than
     * PENDING makes isPending return false.
     */
    private Status status;
    @Nullable
    private UUID resolvedBy;
    @Nullable
    private String resolutionNote;
    @Nullable
    private BugResolutionType resolutionType;
    /**
     * Stays zero until the report is closed; toNbt writes it only when positive, so zero still
     * means never closed after a reload.
     */
    private long resolvedTimestamp;

    /**
     * Create a new pending bug report from a player.
     */
    public BugReport(ServerPlayer reporter, BugReportReason reason, @Nullable String description) {
        // Delegates to the private constructor, which fromNbt also uses, so both paths start from
        // PENDING with empty evidence lists.
        this(UUID.randomUUID(), System.currentTimeMillis(), reporter.m_20148_(),
                reporter.m_7755_().getString(), reason, description);
    }

    private BugReport(UUID reportId, long timestamp, UUID reporterUuid, String reporterName,
                      BugReportReason reason, @Nullable String description) {
        this.reportId = reportId;
        this.timestamp = timestamp;
        this.reporterUuid = reporterUuid;
        this.reporterName = reporterName;
        this.reason = reason;
        this.description = description;
        this.status = Status.PENDING;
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

    public BugReportReason getReason() {
        return reason;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * Returns the live list rather than a copy, so callers that add to it directly skip the
     * duplicate check in addInventorySession.
     */
    public List<UUID> getInventorySessions() {
        return inventorySessions;
    }

    public List<UUID> getPveReplaySessions() {
        return pveReplaySessions;
    }

    public long getResolvedTimestamp() {
        return resolvedTimestamp;
    }

    public boolean isPending() {
        return status == Status.PENDING;
    }

    public void addInventorySession(UUID sessionId) {
        // contains is a linear scan; attaching session A twice leaves the list as [A].
        if (!inventorySessions.contains(sessionId)) {
            inventorySessions.add(sessionId);
        }
    }

    public void addPveReplaySession(UUID sessionId) {
        if (!pveReplaySessions.contains(sessionId)) {
            pveReplaySessions.add(sessionId);
        }
    }

    /**
     * Resolve with one of the admin resolution types (DISMISSED marks the report as dismissed).
     */
    public void resolveWithType(ServerPlayer admin, BugResolutionType type) {
        // Only DISMISSED maps to Status.DISMISSED and every other type counts as RESOLVED;
        // resolutionNote is left as it was.
        this.status = type == BugResolutionType.DISMISSED ? Status.DISMISSED : Status.RESOLVED;
        this.resolutionType = type;
        this.resolvedBy = admin.m_20148_();
        this.resolvedTimestamp = System.currentTimeMillis();
    }

    /**
     * Leaves resolutionType unchanged, so it stays null unless resolveWithType ran earlier.
     */
    public void resolve(ServerPlayer admin, @Nullable String note) {
        this.status = Status.RESOLVED;
        this.resolvedBy = admin.m_20148_();
        this.resolutionNote = note;
        this.resolvedTimestamp = System.currentTimeMillis();
    }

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
        tag.m_128359_("reason", reason.name());
        // Enums are stored by name() and read back with valueOf in fromNbt, so renaming a constant
        // makes reports saved earlier throw IllegalArgumentException on load.
        tag.m_128359_("status", status.name());

        if (description != null) {
            tag.m_128359_("description", description);
        }

        tag.m_128365_("inventorySessions", uuidsToNbt(inventorySessions));
        tag.m_128365_("pveReplaySessions", uuidsToNbt(pveReplaySessions));

        if (resolvedBy != null) {
            tag.m_128362_("resolvedBy", resolvedBy);
        }
        if (resolutionNote != null) {
            tag.m_128359_("resolutionNote", resolutionNote);
        }
        if (resolutionType != null) {
            tag.m_128359_("resolutionType", resolutionType.name());
        }
        if (resolvedTimestamp > 0) {
            tag.m_128356_("resolvedTimestamp", resolvedTimestamp);
        }

        return tag;
    }

    /**
     * Deserialize from NBT.
     */
    public static BugReport fromNbt(CompoundTag tag) {
        // The private constructor forces PENDING, so the saved status has to be applied
        // afterwards.
        BugReport report = new BugReport(
                tag.m_128342_("reportId"),
                tag.m_128454_("timestamp"),
                tag.m_128342_("reporterUuid"),
                tag.m_128461_("reporterName"),
                BugReportReason.valueOf(tag.m_128461_("reason")),
                tag.m_128441_("description") ? tag.m_128461_("description") : null
        );
        report.status = Status.valueOf(tag.m_128461_("status"));

        // 10 is the NBT compound tag type, which matches the compounds that uuidsToNbt writes.
        report.inventorySessions.addAll(uuidsFromNbt(tag.m_128437_("inventorySessions", 10)));
        report.pveReplaySessions.addAll(uuidsFromNbt(tag.m_128437_("pveReplaySessions", 10)));

        if (tag.m_128441_("resolvedBy")) {
            report.resolvedBy = tag.m_128342_("resolvedBy");
        }
        if (tag.m_128441_("resolutionNote")) {
            report.resolutionNote = tag.m_128461_("resolutionNote");
        }
        if (tag.m_128441_("resolutionType")) {
            report.resolutionType = BugResolutionType.valueOf(tag.m_128461_("resolutionType"));
        }
        if (tag.m_128441_("resolvedTimestamp")) {
            report.resolvedTimestamp = tag.m_128454_("resolvedTimestamp");
        }

        return report;
    }

    /**
     * Wraps each UUID in its own compound under "id", so [a, b] becomes [{id:a}, {id:b}];
     * uuidsFromNbt unwraps them in the same order.
     */
    private static ListTag uuidsToNbt(List<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag idTag = new CompoundTag();
            idTag.m_128362_("id", id);
            list.add(idTag);
        }
        return list;
    }

    private static List<UUID> uuidsFromNbt(ListTag list) {
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.m_128728_(i).m_128342_("id"));
        }
        return ids;
    }
}
