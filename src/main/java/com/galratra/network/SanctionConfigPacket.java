/*
 * Carries a report plus two arrays of mute and ban durations from server to client to open the
 * sanction setup screen. encode writes the report as NBT, then each int array as a length followed
 * by its values, and decode reads them back in the same order. handle queues work that logs the
 * report id and, only on the client, passes the report and both arrays to
 * ClientPacketHandler.openSanctionScreen.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.report.Report;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to open sanction configuration screen
 * Sent from server to client when admin wants to sanction a player
 */
public class SanctionConfigPacket {

    private final Report report;
    private final int[] muteDurations;
    private final int[] banDurations;

    public SanctionConfigPacket(Report report, int[] muteDurations, int[] banDurations) {
        this.report = report;
        this.muteDurations = muteDurations;
        this.banDurations = banDurations;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(report.toNbt());

        // Encode mute durations
        buf.writeInt(muteDurations.length);
        // Each array is written as its length and then its values, so mute {5, 60} becomes 2, 5,
        // 60. The mute block must come before the ban block, because decode reads them in that
        // order.
        for (int d : muteDurations) {
            buf.writeInt(d);
        }

        // Encode ban durations
        buf.writeInt(banDurations.length);
        for (int d : banDurations) {
            buf.writeInt(d);
        }
    }

    public static SanctionConfigPacket decode(FriendlyByteBuf buf) {
        Report report = Report.fromNbt(buf.m_130260_());

        // Decode mute durations
        int muteCount = buf.readInt();
        // Reading stops after exactly muteCount values, so the next int read is the ban count.
        int[] muteDurations = new int[muteCount];
        for (int i = 0; i < muteCount; i++) {
            muteDurations[i] = buf.readInt();
        }

        // Decode ban durations
        int banCount = buf.readInt();
        int[] banDurations = new int[banCount];
        for (int i = 0; i < banCount; i++) {
            banDurations[i] = buf.readInt();
        }

        return new SanctionConfigPacket(report, muteDurations, banDurations);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            GalraTraMod.LOGGER.info("Opening sanction screen for report: {}", report.getReportId());

            // The nested supplier runs only on the client, so ClientPacketHandler is never reached
            // where Dist.CLIENT does not apply.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientPacketHandler.openSanctionScreen(report, muteDurations, banDurations));
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The getters return the stored arrays themselves, so changes made through them affect this
     * packet.
     */
    public Report getReport() { return report; }
    public int[] getMuteDurations() { return muteDurations; }
    public int[] getBanDurations() { return banDurations; }
}
