/*
 * Fixes the outcomes an admin can give a bug report. Each outcome carries a label, an ARGB color,
 * whether the reporter is messaged, and that message. BugReportManager uses these values to
 * message the reporter and to confirm the outcome to the admin.
 */
package com.galratra.bug;

/**
 * Types of bug report resolution that admins can choose
 */
public enum BugResolutionType {
    BUG_CONFIRMED("Bug confirme", 0xFF55FF55, true, "Votre bug report a ete confirme. Merci!"),
    ITEMS_RESTORED("Items restaures", 0xFF55FF55, true, "Vos items ont ete restaures."),
    NO_BUG_FOUND("Pas de bug trouve", 0xFFFFAA00, true, "Aucun bug n'a ete trouve apres verification."),
    INSUFFICIENT_EVIDENCE("Preuves insuffisantes", 0xFFFFAA00, true, "Les preuves fournies sont insuffisantes."),
    USER_ERROR("Erreur utilisateur", 0xFFFF5555, true, "Ce n'etait pas un bug mais une erreur de manipulation."),
    FALSE_REPORT("Faux report", 0xFFFF5555, true, "Ce report semble etre un faux report."),
    WARN_ABUSE("Warn - Abus du systeme", 0xFFFF0000, true, "Vous avez ete warn pour abus du systeme de bug report."),
    /**
     * Only this constant has notifyPlayer false and a null message, so shouldNotifyPlayer must be
     * checked before getPlayerMessage is used.
     */
    DISMISSED("Rejete", 0xFF888888, false, null);

    private final String displayName;
    private final int color;
    private final boolean notifyPlayer;
    private final String playerMessage;

    BugResolutionType(String displayName, int color, boolean notifyPlayer, String playerMessage) {
        this.displayName = displayName;
        this.color = color;
        this.notifyPlayer = notifyPlayer;
        this.playerMessage = playerMessage;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    public boolean shouldNotifyPlayer() {
        return notifyPlayer;
    }

    public String getPlayerMessage() {
        return playerMessage;
    }

    /**
     * Check if this resolution is positive (confirms the report)
     */
    public boolean isPositive() {
        // Exactly two outcomes count as confirming the report.
        return this == BUG_CONFIRMED || this == ITEMS_RESTORED;
    }

    /**
     * Check if this resolution is a warning
     */
    public boolean isWarning() {
        // When true, the manager also logs a warning naming the reporter and the admin.
        return this == WARN_ABUSE;
    }
}
