package com.galratra.bug;

/**
 * Reasons for submitting a bug report
 */
public enum BugReportReason {
    /**
     * Each reason's evidence type should agree with the case in BugReportManager.submitReport that
     * gathers its evidence.
     */
    ITEM_DISAPPEAR("Disparition stuff", 0xFFFFAA00, EvidenceType.INVENTORY),
    KILLED_BY_MOB("Tue par monstres", 0xFFFF5555, EvidenceType.REPLAYS);

    /**
     * Type of evidence shown for each reason
     */
    public enum EvidenceType {
        INVENTORY,  // Shows inventory replay
        REPLAYS     // Shows replay lists
    }

    private final String displayName;
    private final int color;
    private final EvidenceType evidenceType;

    BugReportReason(String displayName, int color, EvidenceType evidenceType) {
        this.displayName = displayName;
        this.color = color;
        this.evidenceType = evidenceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    public EvidenceType getEvidenceType() {
        return evidenceType;
    }

    /**
     * Check if this reason shows inventory evidence
     */
    public boolean showsInventory() {
        // For every reason, exactly one of showsInventory and showsReplays is true.
        return evidenceType == EvidenceType.INVENTORY;
    }

    /**
     * Check if this reason shows replay evidence
     */
    public boolean showsReplays() {
        return evidenceType == EvidenceType.REPLAYS;
    }
}
