package com.galratra.report;

/**
 * Predefined report reasons with associated data.
 */
public enum ReportReason {
    INSULTS(
        "Insultes",
        0xFFFF5555, // Red
        EvidenceType.CHAT
    ),
    HATE_SPEECH(
        "Propos Haineux",
        0xFFAA0000, // Dark red
        EvidenceType.CHAT
    ),
    VOICE_INSULTS(
        "Insultes Vocal",
        0xFFFF9999, // Light red
        EvidenceType.NONE  // No evidence
    ),
    CHEATING(
        "Triche",
        0xFFFFAA00, // Orange
        EvidenceType.REPLAYS
    ),
    TEAMING(
        "Teaming illegal",
        0xFFFF55FF, // Magenta
        EvidenceType.REPLAYS
    ),
    COMBAT_DISCONNECT(
        "Deco Combat",
        0xFFFF7700, // Dark orange
        EvidenceType.REPLAYS
    );
    
    /**
     * Type of evidence expected for each report reason.
     */
    public enum EvidenceType {
        CHAT,       // Evidence is chat logs
        REPLAYS,    // Evidence is replays
        NONE        // No evidence needed (staff handle verification)
    }
    
    private final String displayName;
    private final int color;
    private final EvidenceType evidenceType;
    
    ReportReason(String displayName, int color, EvidenceType evidenceType) {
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
    
    /**
     * Get the type of evidence expected for this report reason.
     */
    public EvidenceType getEvidenceType() {
        return evidenceType;
    }
    
    /**
     * @deprecated Use {@link #getEvidenceType()} instead
     */
    @Deprecated
    public boolean shouldShowReplays() {
        return evidenceType == EvidenceType.REPLAYS;
    }
    
    /**
     * Check if this reason requires no evidence.
     */
    public boolean hasNoEvidence() {
        return evidenceType == EvidenceType.NONE;
    }
}
