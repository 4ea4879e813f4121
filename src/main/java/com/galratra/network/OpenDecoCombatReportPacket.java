/*
 * Sends the client a list of player disconnect summaries and opens a report screen that lists
 * them. Each summary is written as five consecutive fields, and decode reads them back in the same
 * order to rebuild the list. handle hands that list to ClientPacketHandler only on the client
 * dist. DecoSummary is a plain immutable holder for one entry.
 */
package com.galratra.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet serveur → client pour ouvrir l'écran de déconnexions après combat
 */
public class OpenDecoCombatReportPacket {

    private final List<DecoSummary> disconnects;

    public OpenDecoCombatReportPacket(List<DecoSummary> disconnects) {
        this.disconnects = disconnects;
    }

    public void encode(FriendlyByteBuf buf) {
        // The entry count goes first so decode knows how many five-field records follow. An empty
        // list writes only 0.
        buf.writeInt(disconnects.size());
        for (DecoSummary deco : disconnects) {
            buf.m_130077_(deco.playerId);
            // The same argument 64 is used on the write side here and on the read side in decode.
            // Changing it on only one side breaks the pairing.
            buf.m_130072_(deco.playerName, 64);
            buf.writeLong(deco.timestamp);
            buf.writeFloat(deco.health);
            buf.writeLong(deco.combatDuration);
        }
    }

    public static OpenDecoCombatReportPacket decode(FriendlyByteBuf buf) {
        // A zero or negative count leaves the list empty.
        int count = buf.readInt();
        List<DecoSummary> disconnects = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Constructor arguments are evaluated left to right, so the reads happen in the order
            // playerId, playerName, timestamp, health, combatDuration, matching encode.
            disconnects.add(new DecoSummary(
                buf.m_130259_(),
                buf.m_130136_(64),
                buf.readLong(),
                buf.readFloat(),
                buf.readLong()
            ));
        }
        return new OpenDecoCombatReportPacket(disconnects);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Copies the list reference into a local before the client-only lambda is built, so
            // that lambda uses the local rather than reading the field itself.
            List<DecoSummary> decos = this.disconnects;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.openDecoCombatReportScreen(decos));
        });
        ctx.get().setPacketHandled(true);
    }

    public List<DecoSummary> getDisconnects() {
        return disconnects;
    }

    /**
     * Résumé d'une déconnexion depuis un combat
     */
    public static class DecoSummary {
        public final UUID playerId;
        public final String playerName;
        public final long timestamp;
        public final float health;
        public final long combatDuration;

        public DecoSummary(UUID playerId, String playerName, long timestamp, float health, long combatDuration) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.timestamp = timestamp;
            this.health = health;
            this.combatDuration = combatDuration;
        }
    }
}
