/*
 * Sends one replay session from server to client and starts playback there. The public constructor
 * converts the session to NBT right away, so encode only has to gzip that tag and write its
 * compressed length and bytes. decode uses the private constructor to wrap the decompressed tag.
 * Any encode or decode failure ends as an empty tag, and handle checks for that before rebuilding
 * the ReplaySession and passing it to ClientReplayManager.startReplay.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.replay.ClientReplayManager;
import com.galratra.session.ReplaySession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to send replay session data to client
 */
public class StartReplayPacket {

    /**
     * On both sides this holds the NBT form, not the session object; the client turns it back into
     * a session only inside handle.
     */
    private final CompoundTag sessionData;

    public StartReplayPacket(ReplaySession session) {
        // The conversion happens here at construction, so later changes to the session are not
        // carried by this packet.
        this.sessionData = session.toNbt();
    }

    /**
     * Only decode uses this constructor, both for decoded tags and for the empty fallback tags.
     */
    private StartReplayPacket(CompoundTag sessionData) {
        this.sessionData = sessionData;
    }

    public void encode(FriendlyByteBuf buf) {
        // Compress NBT to reduce packet size
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(
                new GZIPOutputStream(baos));

            NbtIo.m_128941_(sessionData, dos);

            // CRITICAL: Close streams to flush buffers and finalize GZIP compression
            dos.close(); // This will also close the GZIPOutputStream and underlying baos

            byte[] compressed = baos.toByteArray();
            // The length is written only after compression has finished, so a failure caught below
            // finds buf untouched and writes a lone zero as the whole body.
            buf.writeInt(compressed.length);
            buf.writeBytes(compressed);

            GalraTraMod.LOGGER.debug("Encoded replay packet: {} bytes compressed", compressed.length);
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to encode replay packet", e);
            // Write empty data to prevent disconnection
            buf.writeInt(0);
        }
    }

    public static StartReplayPacket decode(FriendlyByteBuf buf) {
        try {
            int length = buf.readInt();
            // A zero length marks the encode fallback and becomes an empty tag, which handle then
            // refuses.
            if (length == 0) {
                // Empty data (error occurred during encoding)
                GalraTraMod.LOGGER.error("Received empty replay packet");
                return new StartReplayPacket(new CompoundTag());
            }

            byte[] compressed = new byte[length];
            buf.readBytes(compressed);
            ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
            DataInputStream dis = new DataInputStream(
                new GZIPInputStream(bais));
            // A truncated or corrupt body throws before this returns and lands in the catch, which
            // gives the same empty tag as a zero length.
            CompoundTag tag = NbtIo.m_128928_(dis);
            dis.close();

            GalraTraMod.LOGGER.debug("Decoded replay packet: {} bytes compressed", length);
            return new StartReplayPacket(tag);
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to decode replay packet", e);
            // Return empty tag to prevent client-side errors
            return new StartReplayPacket(new CompoundTag());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Validate session data before starting
            if (sessionData.m_128456_()) {
                // Both decode fallbacks end here, so fromNbt and startReplay never see an empty
                // tag.
                GalraTraMod.LOGGER.error("Cannot start replay: empty session data");
                return;
            }

            // Start client-side replay
            ReplaySession session = ReplaySession.fromNbt(sessionData);
            ClientReplayManager.startReplay(session);
        });
        ctx.get().setPacketHandled(true);
    }
}
