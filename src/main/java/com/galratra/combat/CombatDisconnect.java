/*
 * Holds one player's combat disconnect: who left, when and where, the last attacker or victim,
 * time spent in combat and health at that moment, plus a growable list of related session UUIDs.
 * The public constructor creates a new record with a random disconnectId and an empty session
 * list. fromNbt rebuilds a stored record through the private constructor, keeping its id and
 * sessions. getSummary and getPositionString turn the fields into display text. toNbt and fromNbt
 * round-trip every field, except that an opponent name stored without its id is dropped and a null
 * name beside an id comes back as an empty string.
 */
package com.galratra.combat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

/**
 * Représente une déconnexion en combat.
 */
public class CombatDisconnect {

    /**
     * Identity of the record; fresh from UUID.randomUUID for new records, and read back unchanged
     * by fromNbt.
     */
    private final UUID disconnectId;
    private final UUID playerId;
    private final String playerName;
    private final long disconnectTime;
    private final Vec3 lastPosition;
    private final String dimension;
    /**
     * Attacker and victim fields are optional; toNbt writes each name only alongside its id.
     */
    @Nullable
    private final UUID lastAttackerId;
    @Nullable
    private final String lastAttackerName;
    @Nullable
    private final UUID lastVictimId;
    @Nullable
    private final String lastVictimName;
    /**
     * getSummary divides it by 1000 and shows it as seconds, so it is held in milliseconds.
     */
    private final long combatDuration;
    private final float healthAtDisconnect;
    /**
     * The only mutable state: the list instance itself is kept, changed by addRelatedSession, and
     * handed out directly by getRelatedSessions.
     */
    private final List<UUID> relatedSessions;

    public CombatDisconnect(UUID playerId, String playerName, long disconnectTime,
                            Vec3 lastPosition, String dimension,
                            @Nullable UUID lastAttackerId, @Nullable String lastAttackerName,
                            @Nullable UUID lastVictimId, @Nullable String lastVictimName,
                            long combatDuration, float healthAtDisconnect) {
        // Each call yields a new id, so recording the same disconnect twice gives two distinct
        // records.
        this.disconnectId = UUID.randomUUID();
        this.playerId = playerId;
        this.playerName = playerName;
        this.disconnectTime = disconnectTime;
        this.lastPosition = lastPosition;
        this.dimension = dimension;
        this.lastAttackerId = lastAttackerId;
        this.lastAttackerName = lastAttackerName;
        this.lastVictimId = lastVictimId;
        this.lastVictimName = lastVictimName;
        this.combatDuration = combatDuration;
        this.healthAtDisconnect = healthAtDisconnect;
        this.relatedSessions = new ArrayList<>();
    }

    /**
     * Called only by fromNbt; it takes the session list as given instead of copying it.
     */
    private CombatDisconnect(UUID disconnectId, UUID playerId, String playerName, long disconnectTime,
                             Vec3 lastPosition, String dimension, @Nullable UUID lastAttackerId,
                             @Nullable String lastAttackerName, @Nullable UUID lastVictimId,
                             @Nullable String lastVictimName, long combatDuration,
                             float healthAtDisconnect, List<UUID> relatedSessions) {
        this.disconnectId = disconnectId;
        this.playerId = playerId;
        this.playerName = playerName;
        this.disconnectTime = disconnectTime;
        this.lastPosition = lastPosition;
        this.dimension = dimension;
        this.lastAttackerId = lastAttackerId;
        this.lastAttackerName = lastAttackerName;
        this.lastVictimId = lastVictimId;
        this.lastVictimName = lastVictimName;
        this.combatDuration = combatDuration;
        this.healthAtDisconnect = healthAtDisconnect;
        this.relatedSessions = relatedSessions;
    }

    public void addRelatedSession(UUID sessionId) {
        // The linear contains check keeps ids unique, so adding the same session twice leaves one
        // entry.
        if (!relatedSessions.contains(sessionId)) {
            relatedSessions.add(sessionId);
        }
    }

    /**
     * Retourne le résumé lisible du disconnect.
     */
    public String getSummary() {
        String opponent = "";
        // The attacker wins when both are set; with neither, no opponent text is added.
        if (lastAttackerName != null) {
            opponent = " (attaque par " + lastAttackerName + ")";
        } else if (lastVictimName != null) {
            opponent = " (attaquait " + lastVictimName + ")";
        }

        // Example: health 6.5 and combatDuration 12500 end the text with "6.5 HP - 12s en combat",
        // since integer division drops the 500 ms. The format uses the default locale, so the
        // decimal separator may be a comma.
        return String.format("%s s'est deconnecte en combat%s - %.1f HP - %ds en combat",
                playerName, opponent, healthAtDisconnect, combatDuration / 1000);
    }

    /**
     * Retourne la position formatée.
     */
    public String getPositionString() {
        // Coordinates are rounded to whole numbers: (10.6, 64.0, -3.2) in "minecraft:the_nether"
        // prints "11, 64, -3 (the_nether)". The prefix is removed wherever it appears in the
        // string.
        return String.format("%.0f, %.0f, %.0f (%s)",
                lastPosition.f_82479_, lastPosition.f_82480_, lastPosition.f_82481_,
                dimension.replace("minecraft:", ""));
    }

    // Getters
    public UUID getDisconnectId() { return disconnectId; }
    public UUID getPlayerId() { return playerId; }
    public String getPlayerName() { return playerName; }
    public long getDisconnectTime() { return disconnectTime; }
    public Vec3 getLastPosition() { return lastPosition; }
    public String getDimension() { return dimension; }
    @Nullable
    public UUID getLastAttackerId() { return lastAttackerId; }
    @Nullable
    public String getLastAttackerName() { return lastAttackerName; }
    @Nullable
    public UUID getLastVictimId() { return lastVictimId; }
    @Nullable
    public String getLastVictimName() { return lastVictimName; }
    public long getCombatDuration() { return combatDuration; }
    public float getHealthAtDisconnect() { return healthAtDisconnect; }
    /**
     * Returns the live list, so changes made by callers alter this record and what toNbt writes.
     */
    public List<UUID> getRelatedSessions() { return relatedSessions; }

    // Serialization

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("disconnectId", disconnectId);
        tag.m_128362_("playerId", playerId);
        tag.m_128359_("playerName", playerName);
        tag.m_128356_("disconnectTime", disconnectTime);
        // The position is split into three doubles, which fromNbt reads back into a new Vec3.
        tag.m_128347_("posX", lastPosition.f_82479_);
        tag.m_128347_("posY", lastPosition.f_82480_);
        tag.m_128347_("posZ", lastPosition.f_82481_);
        tag.m_128359_("dimension", dimension);

        // Keyed on the id: a name without an id is not written, and a null name beside an id is
        // written as an empty string, which fromNbt then returns as "" rather than null.
        if (lastAttackerId != null) {
            tag.m_128362_("lastAttackerId", lastAttackerId);
            tag.m_128359_("lastAttackerName", lastAttackerName != null ? lastAttackerName : "");
        }
        if (lastVictimId != null) {
            tag.m_128362_("lastVictimId", lastVictimId);
            tag.m_128359_("lastVictimName", lastVictimName != null ? lastVictimName : "");
        }

        tag.m_128356_("combatDuration", combatDuration);
        tag.m_128350_("healthAtDisconnect", healthAtDisconnect);

        // Each session id is wrapped in its own compound under "id", matching the compound list
        // type that fromNbt asks for.
        ListTag sessionsList = new ListTag();
        for (UUID sessionId : relatedSessions) {
            CompoundTag sessionTag = new CompoundTag();
            sessionTag.m_128362_("id", sessionId);
            sessionsList.add(sessionTag);
        }
        tag.m_128365_("relatedSessions", sessionsList);

        return tag;
    }

    public static CombatDisconnect fromNbt(CompoundTag tag) {
        UUID disconnectId = tag.m_128342_("disconnectId");
        UUID playerId = tag.m_128342_("playerId");
        String playerName = tag.m_128461_("playerName");
        long disconnectTime = tag.m_128454_("disconnectTime");
        Vec3 lastPosition = new Vec3(
                tag.m_128459_("posX"),
                tag.m_128459_("posY"),
                tag.m_128459_("posZ")
        );
        String dimension = tag.m_128461_("dimension");

        // Presence checks keep absent optional fields null instead of reading defaults.
        UUID lastAttackerId = tag.m_128441_("lastAttackerId") ? tag.m_128342_("lastAttackerId") : null;
        String lastAttackerName = tag.m_128441_("lastAttackerName") ? tag.m_128461_("lastAttackerName") : null;
        UUID lastVictimId = tag.m_128441_("lastVictimId") ? tag.m_128342_("lastVictimId") : null;
        String lastVictimName = tag.m_128441_("lastVictimName") ? tag.m_128461_("lastVictimName") : null;

        long combatDuration = tag.m_128454_("combatDuration");
        float healthAtDisconnect = tag.m_128457_("healthAtDisconnect");

        List<UUID> relatedSessions = new ArrayList<>();
        ListTag sessionsList = tag.m_128437_("relatedSessions", 10); // 10 = compound
        for (int i = 0; i < sessionsList.size(); i++) {
            CompoundTag sessionTag = sessionsList.m_128728_(i);
            relatedSessions.add(sessionTag.m_128342_("id"));
        }

        // Goes through the private constructor so the stored disconnectId is kept instead of a new
        // random one.
        return new CombatDisconnect(
                disconnectId, playerId, playerName, disconnectTime, lastPosition, dimension,
                lastAttackerId, lastAttackerName, lastVictimId, lastVictimName,
                combatDuration, healthAtDisconnect, relatedSessions
        );
    }
}
