/*
 * Counts, for one admin identified by UUID, how many reports they resolved or dismissed and how
 * many mutes, bans, kicks and warnings they applied. Counters only grow, through the increment
 * methods or through add, which merges another instance's counts into this one. copy gives an
 * independent snapshot, so merging into the copy leaves the source untouched. Instances round-trip
 * through a Gson JsonObject and a FriendlyByteBuf.
 */
package com.galratra.report.stats;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Statistiques d'un administrateur
 */
public class AdminStats {

    private final UUID adminUuid;
    /**
     * Not final, unlike the UUID, so setAdminName can refresh the name while the counters keep the
     * same key.
     */
    private String adminName;
    private int resolved;
    private int dismissed;
    private int mute;
    private int ban;
    private int kick;
    private int warn;

    /**
     * Starts every counter at zero.
     */
    public AdminStats(UUID adminUuid, String adminName) {
        this.adminUuid = adminUuid;
        this.adminName = adminName;
    }

    public AdminStats(UUID adminUuid, String adminName, int resolved, int dismissed,
                      int mute, int ban, int kick, int warn) {
        this.adminUuid = adminUuid;
        this.adminName = adminName;
        this.resolved = resolved;
        this.dismissed = dismissed;
        this.mute = mute;
        this.ban = ban;
        this.kick = kick;
        this.warn = warn;
    }

    // --- Incrémentation ---

    public void incrementResolved() {
        resolved++;
    }

    public void incrementDismissed() {
        dismissed++;
    }

    public void incrementMute() {
        mute++;
    }

    public void incrementBan() {
        ban++;
    }

    public void incrementKick() {
        kick++;
    }

    public void incrementWarn() {
        warn++;
    }

    // --- Getters ---

    public UUID getAdminUuid() {
        return adminUuid;
    }

    public String getAdminName() {
        return adminName;
    }

    public int getResolved() {
        return resolved;
    }

    public int getDismissed() {
        return dismissed;
    }

    public int getMute() {
        return mute;
    }

    public int getBan() {
        return ban;
    }

    public int getKick() {
        return kick;
    }

    public int getWarn() {
        return warn;
    }

    public void setAdminName(String name) {
        this.adminName = name;
    }

    /**
     * Counts only the two outcomes. StatisticsManager raises resolved and one sanction counter for
     * the same ticket, so a sanctioned resolution counts once here and once more in
     * getTotalSanctions.
     */
    public int getTotalProcessed() {
        return resolved + dismissed;
    }

    /**
     * Sum of the four sanction counters, independent of resolved and dismissed.
     */
    public int getTotalSanctions() {
        return mute + ban + kick + warn;
    }

    // --- Sérialisation ---

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", adminUuid.toString());
        json.addProperty("name", adminName);
        json.addProperty("resolved", resolved);
        json.addProperty("dismissed", dismissed);
        json.addProperty("mute", mute);
        json.addProperty("ban", ban);
        json.addProperty("kick", kick);
        json.addProperty("warn", warn);
        return json;
    }

    /**
     * Only uuid is required; a missing name becomes Unknown and a missing counter becomes 0, so
     * objects written with fewer keys still load.
     */
    public static AdminStats fromJson(JsonObject json) {
        return new AdminStats(
                UUID.fromString(json.get("uuid").getAsString()),
                json.has("name") ? json.get("name").getAsString() : "Unknown",
                json.has("resolved") ? json.get("resolved").getAsInt() : 0,
                json.has("dismissed") ? json.get("dismissed").getAsInt() : 0,
                json.has("mute") ? json.get("mute").getAsInt() : 0,
                json.has("ban") ? json.get("ban").getAsInt() : 0,
                json.has("kick") ? json.get("kick").getAsInt() : 0,
                json.has("warn") ? json.get("warn").getAsInt() : 0
        );
    }

    /**
     * The field order is the wire format and must match decode, which reads the name with a limit
     * of 32.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(adminUuid);
        buf.m_130070_(adminName);
        buf.writeInt(resolved);
        buf.writeInt(dismissed);
        buf.writeInt(mute);
        buf.writeInt(ban);
        buf.writeInt(kick);
        buf.writeInt(warn);
    }

    public static AdminStats decode(FriendlyByteBuf buf) {
        return new AdminStats(
                buf.m_130259_(),
                buf.m_130136_(32),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    /**
     * Additionne les stats d'un autre enregistrement
     */
    public void add(AdminStats other) {
        // Only the counters are summed; the UUID and name stay those of this instance, whatever
        // other holds.
        this.resolved += other.resolved;
        this.dismissed += other.dismissed;
        this.mute += other.mute;
        this.ban += other.ban;
        this.kick += other.kick;
        this.warn += other.warn;
    }

    /**
     * Crée une copie
     */
    public AdminStats copy() {
        // All fields are ints, a UUID or a String, so the copy shares no mutable state with this
        // instance.
        return new AdminStats(adminUuid, adminName, resolved, dismissed, mute, ban, kick, warn);
    }
}
