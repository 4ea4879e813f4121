/*
 * Carries a list of inventory sessions from server to client to open the inventory replay screen.
 * encode wraps each session's NBT in a "sessions" list under one root tag, gzips that tag, and
 * writes the compressed length followed by the bytes. decode reverses these steps, rebuilding each
 * session from its list entry. Failures on either side are logged, not thrown: encode then writes
 * a zero length, and decode returns whatever sessions it built before the error. In that case the
 * client may open the screen with an empty or partial list.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.inventory.InventorySession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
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
 * Packet sent from server to client to start inventory replay session
 */
public class StartInventoryReplayPacket {

    private final List<InventorySession> sessions;

    public StartInventoryReplayPacket(List<InventorySession> sessions) {
        this.sessions = sessions;
    }

    public void encode(FriendlyByteBuf buf) {
        try {
            CompoundTag root = new CompoundTag();
            ListTag sessionsList = new ListTag();
            for (InventorySession session : sessions) {
                sessionsList.add(session.toNbt());
            }
            root.m_128365_("sessions", sessionsList);

            // Compress to reduce packet size
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(
                new GZIPOutputStream(baos));
            NbtIo.m_128941_(root, dos);
            // Closing before toByteArray finishes the gzip stream, so the bytes taken next hold
            // the complete compressed data.
            dos.close();

            byte[] compressed = baos.toByteArray();
            // Nothing is written to buf until compression has finished, so a failure earlier in
            // the try leaves the fallback zero as the only value written. The length lets decode
            // know how many bytes to read.
            buf.writeInt(compressed.length);
            buf.writeBytes(compressed);
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to encode inventory replay packet", e);
            buf.writeInt(0);
        }
    }

    public static StartInventoryReplayPacket decode(FriendlyByteBuf buf) {
        List<InventorySession> sessions = new ArrayList<>();
        try {
            int length = buf.readInt();
            // A zero length, which is the encode fallback, skips decompression and yields an empty
            // session list.
            if (length > 0) {
                byte[] compressed = new byte[length];
                buf.readBytes(compressed);

                ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
                DataInputStream dis = new DataInputStream(
                    new GZIPInputStream(bais));
                CompoundTag root = NbtIo.m_128928_(dis);
                dis.close();

                // A missing root or a root without "sessions" leaves the list empty instead of
                // failing.
                if (root != null && root.m_128441_("sessions")) {
                    ListTag sessionsList = root.m_128437_("sessions", 10);
                    for (int i = 0; i < sessionsList.size(); i++) {
                        sessions.add(InventorySession.fromNbt(sessionsList.m_128728_(i)));
                    }
                }
            }
        } catch (Exception e) {
            GalraTraMod.LOGGER.error("Failed to decode inventory replay packet", e);
        }
        return new StartInventoryReplayPacket(sessions);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This is the same list object, not a copy, held in a final local for the nested
            // lambda.
            final List<InventorySession> sessionsToShow = sessions;
            // The screen is opened only on the client; anywhere else the queued work does nothing.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.openInventoryReplayScreen(sessionsToShow));
        });
        ctx.get().setPacketHandled(true);
    }
}
