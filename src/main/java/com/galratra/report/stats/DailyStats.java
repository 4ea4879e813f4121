/*
 * Counts one day's reports across all admins: how many were created, resolved and dismissed, and
 * the mutes, bans, kicks and warnings applied. It mirrors AdminStats without an admin identity and
 * with an extra created counter. The same add and copy methods let a total be built without
 * changing any single day's counts. Instances round-trip through a Gson JsonObject and a
 * FriendlyByteBuf.
 */
package com.galratra.report.stats;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Statistiques globales d'une journée
 */
public class DailyStats {

    /**
     * Counted apart from resolved and dismissed, so a day's created count need not equal its
     * processed count.
     */
    private int created;
    private int resolved;
    private int dismissed;
    private int mute;
    private int ban;
    private int kick;
    private int warn;

    /**
     * All counters start at zero. StatisticsManager also returns such an empty instance when its
     * storage is not initialised.
     */
    public DailyStats() {
    }

    public DailyStats(int created, int resolved, int dismissed, int mute, int ban, int kick, int warn) {
        this.created = created;
        this.resolved = resolved;
        this.dismissed = dismissed;
        this.mute = mute;
        this.ban = ban;
        this.kick = kick;
        this.warn = warn;
    }

    // --- Incrémentation ---

    public void incrementCreated() {
        created++;
    }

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

    public int getCreated() {
        return created;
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

    /**
     * created is not part of this sum: a day with 5 created, 3 resolved and 1 dismissed gives 4.
     */
    public int getTotalProcessed() {
        return resolved + dismissed;
    }

    public int getTotalSanctions() {
        return mute + ban + kick + warn;
    }

    // --- Sérialisation ---

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("created", created);
        json.addProperty("resolved", resolved);
        json.addProperty("dismissed", dismissed);
        json.addProperty("mute", mute);
        json.addProperty("ban", ban);
        json.addProperty("kick", kick);
        json.addProperty("warn", warn);
        return json;
    }

    /**
     * Every key is optional and defaults to 0, so an empty object yields an all-zero day.
     */
    public static DailyStats fromJson(JsonObject json) {
        return new DailyStats(
                json.has("created") ? json.get("created").getAsInt() : 0,
                json.has("resolved") ? json.get("resolved").getAsInt() : 0,
                json.has("dismissed") ? json.get("dismissed").getAsInt() : 0,
                json.has("mute") ? json.get("mute").getAsInt() : 0,
                json.has("ban") ? json.get("ban").getAsInt() : 0,
                json.has("kick") ? json.get("kick").getAsInt() : 0,
                json.has("warn") ? json.get("warn").getAsInt() : 0
        );
    }

    /**
     * The seven ints are written in field order and decode reads them back in that order, so both
     * must change together.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(created);
        buf.writeInt(resolved);
        buf.writeInt(dismissed);
        buf.writeInt(mute);
        buf.writeInt(ban);
        buf.writeInt(kick);
        buf.writeInt(warn);
    }

    public static DailyStats decode(FriendlyByteBuf buf) {
        return new DailyStats(
                buf.readInt(),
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
    public void add(DailyStats other) {
        // created is merged as well, unlike in AdminStats, which has no such counter.
        this.created += other.created;
        this.resolved += other.resolved;
        this.dismissed += other.dismissed;
        this.mute += other.mute;
        this.ban += other.ban;
        this.kick += other.kick;
        this.warn += other.warn;
    }

    /**
     * Crée une copie de cet enregistrement
     */
    public DailyStats copy() {
        // Returns a new instance with the same counts, so adding into the copy leaves this day
        // unchanged.
        return new DailyStats(created, resolved, dismissed, mute, ban, kick, warn);
    }
}
