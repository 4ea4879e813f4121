/*
 * Tells the client's replay playback to pause, resume, change speed or seek. The control type and
 * one float value travel together, and handle switches on the type to call the matching
 * ClientReplayManager method. The value is only used for SET_SPEED and SEEK.
 */
package com.galratra.network;

import com.galratra.replay.ClientReplayManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet de contrôle de replay (pause, vitesse, seek)
 */
public class ReplayControlPacket {

    public enum ControlType {
        PAUSE,
        RESUME,
        SET_SPEED,
        SEEK
    }

    private final ControlType type;
    private final float value;

    /**
     * Used for controls that carry no value, and it sends 0 in that case.
     */
    public ReplayControlPacket(ControlType type) {
        this(type, 0);
    }

    public ReplayControlPacket(ControlType type, float value) {
        this.type = type;
        this.value = value;
    }

    public void encode(FriendlyByteBuf buf) {
        // The type is written before the float, and decode reads them back in the same order.
        buf.m_130068_(type);
        buf.writeFloat(value);
    }

    public static ReplayControlPacket decode(FriendlyByteBuf buf) {
        ControlType type = buf.m_130066_(ControlType.class);
        float value = buf.readFloat();
        return new ReplayControlPacket(type, value);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            switch (type) {
                // PAUSE calls togglePause, not a method that only pauses.
                case PAUSE -> ClientReplayManager.togglePause();
                case RESUME -> ClientReplayManager.resume();
                case SET_SPEED -> ClientReplayManager.setSpeed(value);
                // The cast truncates toward zero, so a value of 12.7 seeks to 12 and a value of
                // -0.5 seeks to 0.
                case SEEK -> ClientReplayManager.seek((int) value);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
