/*
 * Holds one immutable sanction entry: which sanction type was applied, for how long, by which
 * admin, for what reason and against which report, identified by its own UUID. The record converts
 * to and from a Gson JsonObject for storage and to and from a FriendlyByteBuf for network
 * transfer. encode and decode must read and write the fields in the same order.
 * getFormattedDuration and getTypeDisplayName derive display text from the type and the duration.
 */
package com.galratra.report.sanctions;

import com.google.gson.JsonObject;
import com.galratra.network.ApplySanctionPacket;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Enregistrement d'une sanction appliquée à un joueur
 */
public class SanctionRecord {

    private final UUID sanctionId;
    private final long timestamp;
    private final ApplySanctionPacket.SanctionType type;
    /**
     * The unit depends on the type: getFormattedDuration reads it as minutes for MUTE and as hours
     * for BAN, and ignores it for KICK and WARN.
     */
    private final int duration; // minutes ou heures
    private final UUID adminUuid;
    private final String adminName;
    private final String reason;
    private final UUID reportId;

    public SanctionRecord(UUID sanctionId, long timestamp, ApplySanctionPacket.SanctionType type,
                          int duration, UUID adminUuid, String adminName, String reason, UUID reportId) {
        this.sanctionId = sanctionId;
        this.timestamp = timestamp;
        this.type = type;
        this.duration = duration;
        this.adminUuid = adminUuid;
        this.adminName = adminName;
        this.reason = reason;
        this.reportId = reportId;
    }

    public UUID getSanctionId() {
        return sanctionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ApplySanctionPacket.SanctionType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public UUID getAdminUuid() {
        return adminUuid;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getReason() {
        return reason;
    }

    public UUID getReportId() {
        return reportId;
    }

    /**
     * Retourne la durée formatée pour l'affichage
     */
    public String getFormattedDuration() {
        // Kicks and warnings show no duration, so they yield an empty string.
        if (type == ApplySanctionPacket.SanctionType.KICK || type == ApplySanctionPacket.SanctionType.WARN) {
            return "";
        }
        if (type == ApplySanctionPacket.SanctionType.MUTE) {
            // Integer division drops the remainder: 90 minutes gives 1h, and 59 gives 59min.
            if (duration >= 60) {
                return (duration / 60) + "h";
            }
            return duration + "min";
        }
        if (type == ApplySanctionPacket.SanctionType.BAN) {
            // 50 hours gives 2 jours and 30 hours gives 1 jour; the leftover hours are not shown.
            if (duration >= 24) {
                int days = duration / 24;
                return days + (days > 1 ? " jours" : " jour");
            }
            return duration + "h";
        }
        return "";
    }

    /**
     * Retourne le nom du type de sanction pour l'affichage
     */
    public String getTypeDisplayName() {
        return switch (type) {
            case MUTE -> "Mute";
            case BAN -> "Ban";
            case KICK -> "Kick";
            case WARN -> "Avertissement";
            // Any other constant falls back to its enum name.
            default -> type.name();
        };
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("sanctionId", sanctionId.toString());
        json.addProperty("timestamp", timestamp);
        // The type is stored by constant name and read back with valueOf, so renaming an enum
        // constant makes records saved earlier fail to load.
        json.addProperty("type", type.name());
        json.addProperty("duration", duration);
        json.addProperty("adminUuid", adminUuid.toString());
        json.addProperty("adminName", adminName);
        json.addProperty("reason", reason);
        json.addProperty("reportId", reportId.toString());
        return json;
    }

    /**
     * Expects every key that toJson writes; unlike the stats classes, it gives no default for a
     * missing key.
     */
    public static SanctionRecord fromJson(JsonObject json) {
        return new SanctionRecord(
                UUID.fromString(json.get("sanctionId").getAsString()),
                json.get("timestamp").getAsLong(),
                ApplySanctionPacket.SanctionType.valueOf(json.get("type").getAsString()),
                json.get("duration").getAsInt(),
                UUID.fromString(json.get("adminUuid").getAsString()),
                json.get("adminName").getAsString(),
                json.get("reason").getAsString(),
                UUID.fromString(json.get("reportId").getAsString())
        );
    }

    /**
     * The field order here is the wire format and must match decode exactly; the 32 and 64 passed
     * for the two strings are passed again by decode.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(sanctionId);
        buf.writeLong(timestamp);
        buf.m_130068_(type);
        buf.writeInt(duration);
        buf.m_130077_(adminUuid);
        buf.m_130072_(adminName, 32);
        buf.m_130072_(reason, 64);
        buf.m_130077_(reportId);
    }

    public static SanctionRecord decode(FriendlyByteBuf buf) {
        return new SanctionRecord(
                buf.m_130259_(),
                buf.readLong(),
                buf.m_130066_(ApplySanctionPacket.SanctionType.class),
                buf.readInt(),
                buf.m_130259_(),
                buf.m_130136_(32),
                buf.m_130136_(64),
                buf.m_130259_()
        );
    }
}
