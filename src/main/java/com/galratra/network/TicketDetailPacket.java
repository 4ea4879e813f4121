/*
 * Sends the full detail of one report from server to a staff client: the report itself, its chat
 * log entries and light summaries of replay sessions. The public constructor reduces each
 * ReplaySession to a ReplaySummary. encode packs everything into one NBT compound, gzips it and
 * writes a length prefix followed by the bytes. decode reverses these steps and builds the packet
 * through the private constructor. Any encode or decode failure ends up as a packet with a null
 * report, which handle logs and drops instead of opening the client screen.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.logging.ChatLogEntry;
import com.galratra.report.Report;
import com.galratra.session.ReplaySession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquet serveur -> client pour envoyer le detail d'un ticket au staff
 */
public class TicketDetailPacket {

    private final Report report;
    private final List<ChatLogEntry> chatMessages;
    private final List<ReplaySummary> replays;

    /**
     * The chat list is kept by reference, not copied. A null list becomes an empty one so encode
     * can loop without a check. A null session list simply gives no replays.
     */
    public TicketDetailPacket(Report report, List<ChatLogEntry> chatMessages, List<ReplaySession> replaySessions) {
        this.report = report;
        this.chatMessages = chatMessages != null ? chatMessages : new ArrayList<>();
        this.replays = new ArrayList<>();

        // Convertir les sessions en resumes (plus legers)
        if (replaySessions != null) {
            // Killer label precedence is player killer, then entity killer, else the literal
            // "Environment". A session reporting both kinds of killer therefore shows the player's
            // name.
            for (ReplaySession session : replaySessions) {
                this.replays.add(new ReplaySummary(
                        session.getSessionId(),
                        session.getTimestamp(),
                        session.getVictimName(),
                        session.hasPlayerKiller() ? session.getKillerName() :
                                session.hasEntityKiller() ? session.getKillerEntityName() : "Environment"
                ));
            }
        }
    }

    // Constructeur prive pour decode
    private TicketDetailPacket(Report report, List<ChatLogEntry> chatMessages, List<ReplaySummary> replays, boolean dummy) {
        // The unused boolean keeps this signature apart from the public constructor, because
        // List<ReplaySession> and List<ReplaySummary> erase to the same type and would otherwise
        // clash.
        this.report = report;
        this.chatMessages = chatMessages;
        this.replays = replays;
    }

    public void encode(FriendlyByteBuf buf) {
        try {
            // Everything goes into a single compound so it can be compressed as one stream. The
            // key names used here are the exact ones decode looks up.
            CompoundTag tag = new CompoundTag();

            // Encoder le rapport
            tag.m_128365_("report", report.toNbt());

            // Encoder les messages de chat
            ListTag chatList = new ListTag();
            for (ChatLogEntry entry : chatMessages) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128356_("timestamp", entry.getTimestamp());
                // The log type is stored as the enum constant's name. decode rebuilds it with
                // LogType.valueOf, so a name the receiver does not know throws and turns the whole
                // packet into the empty result.
                entryTag.m_128359_("type", entry.getType().name());
                entryTag.m_128362_("playerUuid", entry.getPlayerUuid());
                entryTag.m_128359_("playerName", entry.getPlayerName());
                entryTag.m_128359_("message", entry.getMessage());
                chatList.add(entryTag);
            }
            tag.m_128365_("chatMessages", chatList);

            // Encoder les replays (resumes)
            ListTag replayList = new ListTag();
            for (ReplaySummary replay : replays) {
                CompoundTag replayTag = new CompoundTag();
                replayTag.m_128362_("sessionId", replay.sessionId);
                replayTag.m_128356_("timestamp", replay.timestamp);
                replayTag.m_128359_("victimName", replay.victimName);
                replayTag.m_128359_("killerName", replay.killerName);
                replayList.add(replayTag);
            }
            tag.m_128365_("replays", replayList);

            // Compresser
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing the DataOutputStream also closes the GZIP stream, which writes the gzip
            // trailer. toByteArray must therefore come after close, or the data is incomplete.
            DataOutputStream dos = new DataOutputStream(new GZIPOutputStream(baos));
            NbtIo.m_128941_(tag, dos);
            dos.close();

            byte[] compressed = baos.toByteArray();
            // The length prefix lets decode allocate exactly the compressed size. Gzip output
            // always has a header, so it is never empty, and 0 is left free to signal failure.
            buf.writeInt(compressed.length);
            buf.writeBytes(compressed);

        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to encode TicketDetailPacket", e);
            // A zero length tells decode to build the empty packet.
            buf.writeInt(0);
        }
    }

    public static TicketDetailPacket decode(FriendlyByteBuf buf) {
        try {
            int length = buf.readInt();
            // This is the zero length written by encode's failure path. The packet returned here
            // has a null report, so handle stops early.
            if (length == 0) {
                return new TicketDetailPacket(null, new ArrayList<>(), new ArrayList<>(), true);
            }

            byte[] compressed = new byte[length];
            buf.readBytes(compressed);

            ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
            DataInputStream dis = new DataInputStream(new GZIPInputStream(bais));
            // The tag is read back through the same DataInput/gzip pairing encode wrote with.
            CompoundTag tag = NbtIo.m_128928_(dis);
            dis.close();

            // Decoder le rapport
            Report report = Report.fromNbt(tag.m_128469_("report"));

            // Decoder les messages
            List<ChatLogEntry> chatMessages = new ArrayList<>();
            ListTag chatList = tag.m_128437_("chatMessages", 10); // CompoundTag
            // Entries are rebuilt in stored order, so the client receives messages in the order
            // the server listed them.
            for (int i = 0; i < chatList.size(); i++) {
                CompoundTag entryTag = chatList.m_128728_(i);
                ChatLogEntry entry = new ChatLogEntry.Builder()
                        .timestamp(entryTag.m_128454_("timestamp"))
                        .type(ChatLogEntry.LogType.valueOf(entryTag.m_128461_("type")))
                        .playerUuid(entryTag.m_128342_("playerUuid"))
                        .playerName(entryTag.m_128461_("playerName"))
                        .message(entryTag.m_128461_("message"))
                        .build();
                chatMessages.add(entry);
            }

            // Decoder les replays
            List<ReplaySummary> replays = new ArrayList<>();
            ListTag replayList = tag.m_128437_("replays", 10);
            // Replay summaries are read with the same four keys encode wrote for each one.
            for (int i = 0; i < replayList.size(); i++) {
                CompoundTag replayTag = replayList.m_128728_(i);
                replays.add(new ReplaySummary(
                        replayTag.m_128342_("sessionId"),
                        replayTag.m_128454_("timestamp"),
                        replayTag.m_128461_("victimName"),
                        replayTag.m_128461_("killerName")
                ));
            }

            return new TicketDetailPacket(report, chatMessages, replays, true);

        } catch (Exception e) {
            // Any exception, for example corrupt gzip data or an unknown log type name, yields the
            // same empty packet as a zero length.
            GalraTraMod.LOGGER.error("Failed to decode TicketDetailPacket", e);
            return new TicketDetailPacket(null, new ArrayList<>(), new ArrayList<>(), true);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A null report means encode or decode failed, so no screen is opened.
            if (report == null) {
                GalraTraMod.LOGGER.warn("Received empty ticket detail packet");
                return;
            }
            GalraTraMod.LOGGER.info("Received ticket detail: {} messages, {} replays",
                    chatMessages.size(), replays.size());

            // Ouvrir le screen de detail cote client
            Report r = report;
            List<ChatLogEntry> chat = chatMessages;
            List<ReplaySummary> rep = replays;
            // DistExecutor only runs the nested supplier on the client dist, so
            // ClientPacketHandler is only reached on a client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientPacketHandler.openTicketDetailScreen(r, chat, rep)
            );
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The getters return the internal lists themselves, so a caller that changes them changes this
     * packet.
     */
    public Report getReport() {
        return report;
    }

    public List<ChatLogEntry> getChatMessages() {
        return chatMessages;
    }

    public List<ReplaySummary> getReplays() {
        return replays;
    }

    /**
     * Resume d'une session de replay (sans les donnees completes)
     */
    public static class ReplaySummary {
        /**
         * Only these four values travel over the network; the ReplaySession objects themselves are
         * never encoded.
         */
        public final UUID sessionId;
        public final long timestamp;
        public final String victimName;
        public final String killerName;

        public ReplaySummary(UUID sessionId, long timestamp, String victimName, String killerName) {
            this.sessionId = sessionId;
            this.timestamp = timestamp;
            this.victimName = victimName;
            this.killerName = killerName;
        }
    }
}
