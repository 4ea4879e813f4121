/*
 * Sets up one named network channel and registers every packet type of the mod on it, each with
 * its encoder, decoder, main-thread handler and allowed direction. Each registration takes the
 * next number from a shared counter, so a packet's id is fixed only by its place in the sequence.
 * Thirty messages get ids 0 to 29: seventeen are server-to-client and thirteen are
 * client-to-server. register must run before any send method, because those methods and getChannel
 * all use the channel field that register assigns.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Gestionnaire de paquets réseau pour GalraTra
 */
public class ModPackets {

    /**
     * Serves as the channel's advertised version and as the value both acceptance checks compare
     * against, so a peer whose version string is not equal to "1" is refused on the channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Shared counter for message ids. It is never reset, so ids keep counting up from wherever the
     * last call left them.
     */
    private static int packetId = 0;

    /**
     * Post-increment returns the current value and then advances it. The first call yields 0 and
     * the thirtieth yields 29.
     */
    private static int nextId() {
        return packetId++;
    }

    /**
     * Null until register runs. Calling sendToPlayer, sendToAll or sendToServer before then
     * dereferences null.
     */
    private static SimpleChannel CHANNEL;

    public static void register() {
        // Both predicates use equals against the same constant, so client and server apply one
        // identical version rule.
        CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("galratra", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
        );

        // PLAY TO CLIENT
        CHANNEL.messageBuilder(StartReplayPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StartReplayPacket::encode)
                .decoder(StartReplayPacket::decode)
                .consumerMainThread(StartReplayPacket::handle)
                .add();

        // Gets id 1. Ids follow call order, so inserting or moving a registration shifts the id of
        // every packet after it, and both sides must register the same list in the same order.
        CHANNEL.messageBuilder(StopReplayPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StopReplayPacket::encode)
                .decoder(StopReplayPacket::decode)
                .consumerMainThread(StopReplayPacket::handle)
                .add();

        // Id 2. The direction argument limits the packet to server-to-client traffic.
        CHANNEL.messageBuilder(ReplayControlPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ReplayControlPacket::encode)
                .decoder(ReplayControlPacket::decode)
                .consumerMainThread(ReplayControlPacket::handle)
                .add();

        // Id 3.
        CHANNEL.messageBuilder(OpenReportGuiPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenReportGuiPacket::encode)
                .decoder(OpenReportGuiPacket::decode)
                .consumerMainThread(OpenReportGuiPacket::handle)
                .add();

        // Id 4.
        CHANNEL.messageBuilder(TicketListPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TicketListPacket::encode)
                .decoder(TicketListPacket::decode)
                .consumerMainThread(TicketListPacket::handle)
                .add();

        // Id 5, the last of the six server-to-client packets registered first.
        CHANNEL.messageBuilder(TicketDetailPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TicketDetailPacket::encode)
                .decoder(TicketDetailPacket::decode)
                .consumerMainThread(TicketDetailPacket::handle)
                .add();

        // PLAY TO SERVER
        CHANNEL.messageBuilder(SubmitReportPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(SubmitReportPacket::encode)
                .decoder(SubmitReportPacket::decode)
                .consumerMainThread(SubmitReportPacket::handle)
                .add();

        // Id 7. Each client-to-server packet is also handled on the main thread through
        // consumerMainThread.
        CHANNEL.messageBuilder(RequestTicketsPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestTicketsPacket::encode)
                .decoder(RequestTicketsPacket::decode)
                .consumerMainThread(RequestTicketsPacket::handle)
                .add();

        // Id 8.
        CHANNEL.messageBuilder(RequestTicketDetailPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestTicketDetailPacket::encode)
                .decoder(RequestTicketDetailPacket::decode)
                .consumerMainThread(RequestTicketDetailPacket::handle)
                .add();

        // Id 9.
        CHANNEL.messageBuilder(ResolveTicketPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ResolveTicketPacket::encode)
                .decoder(ResolveTicketPacket::decode)
                .consumerMainThread(ResolveTicketPacket::handle)
                .add();

        // Id 10.
        CHANNEL.messageBuilder(ApplySanctionPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ApplySanctionPacket::encode)
                .decoder(ApplySanctionPacket::decode)
                .consumerMainThread(ApplySanctionPacket::handle)
                .add();

        // Id 11. Its handler answers with a SanctionConfigPacket, which is registered next in the
        // opposite direction.
        CHANNEL.messageBuilder(RequestSanctionConfigPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestSanctionConfigPacket::encode)
                .decoder(RequestSanctionConfigPacket::decode)
                .consumerMainThread(RequestSanctionConfigPacket::handle)
                .add();

        // Id 12. This reply packet is registered as server-to-client, so this direction is the one
        // it is accepted in.
        CHANNEL.messageBuilder(SanctionConfigPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SanctionConfigPacket::encode)
                .decoder(SanctionConfigPacket::decode)
                .consumerMainThread(SanctionConfigPacket::handle)
                .add();

        // Id 13.
        CHANNEL.messageBuilder(RequestStatsPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestStatsPacket::encode)
                .decoder(RequestStatsPacket::decode)
                .consumerMainThread(RequestStatsPacket::handle)
                .add();

        // Id 14. GlobalStatsPacket supplies its own encode, decode and handle methods here.
        CHANNEL.messageBuilder(GlobalStatsPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GlobalStatsPacket::encode)
                .decoder(GlobalStatsPacket::decode)
                .consumerMainThread(GlobalStatsPacket::handle)
                .add();

        // Id 15.
        CHANNEL.messageBuilder(AdminStatsPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AdminStatsPacket::encode)
                .decoder(AdminStatsPacket::decode)
                .consumerMainThread(AdminStatsPacket::handle)
                .add();

        // Id 16.
        CHANNEL.messageBuilder(RequestSanctionHistoryPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestSanctionHistoryPacket::encode)
                .decoder(RequestSanctionHistoryPacket::decode)
                .consumerMainThread(RequestSanctionHistoryPacket::handle)
                .add();

        // Id 17.
        CHANNEL.messageBuilder(SanctionHistoryPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SanctionHistoryPacket::encode)
                .decoder(SanctionHistoryPacket::decode)
                .consumerMainThread(SanctionHistoryPacket::handle)
                .add();

        // PLAY TO CLIENT - Bug GUIs
        CHANNEL.messageBuilder(OpenBugReportGuiPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenBugReportGuiPacket::encode)
                .decoder(OpenBugReportGuiPacket::decode)
                .consumerMainThread(OpenBugReportGuiPacket::handle)
                .add();

        // PLAY TO SERVER - Bug Reports
        CHANNEL.messageBuilder(SubmitBugReportPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(SubmitBugReportPacket::encode)
                .decoder(SubmitBugReportPacket::decode)
                .consumerMainThread(SubmitBugReportPacket::handle)
                .add();

        // Id 20. Client-bound packets are interleaved with server-bound ones from here on, so the
        // direction has to be read from each call rather than from the section comments.
        CHANNEL.messageBuilder(StartInventoryReplayPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StartInventoryReplayPacket::encode)
                .decoder(StartInventoryReplayPacket::decode)
                .consumerMainThread(StartInventoryReplayPacket::handle)
                .add();

        // Id 21.
        CHANNEL.messageBuilder(RequestBugTicketsPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestBugTicketsPacket::encode)
                .decoder(RequestBugTicketsPacket::decode)
                .consumerMainThread(RequestBugTicketsPacket::handle)
                .add();

        // Id 22.
        CHANNEL.messageBuilder(BugTicketListPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BugTicketListPacket::encode)
                .decoder(BugTicketListPacket::decode)
                .consumerMainThread(BugTicketListPacket::handle)
                .add();

        // Id 23. This is the packet that opens the bug resolution screen on the client.
        CHANNEL.messageBuilder(OpenBugResolutionPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenBugResolutionPacket::encode)
                .decoder(OpenBugResolutionPacket::decode)
                .consumerMainThread(OpenBugResolutionPacket::handle)
                .add();

        // Id 24.
        CHANNEL.messageBuilder(ResolveBugReportPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ResolveBugReportPacket::encode)
                .decoder(ResolveBugReportPacket::decode)
                .consumerMainThread(ResolveBugReportPacket::handle)
                .add();

        // Id 25.
        CHANNEL.messageBuilder(GiveItemPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(GiveItemPacket::encode)
                .decoder(GiveItemPacket::decode)
                .consumerMainThread(GiveItemPacket::handle)
                .add();

        // Id 26. Its handler replies with a BugDetailPacket, registered immediately after it.
        CHANNEL.messageBuilder(RequestBugDetailPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestBugDetailPacket::encode)
                .decoder(RequestBugDetailPacket::decode)
                .consumerMainThread(RequestBugDetailPacket::handle)
                .add();

        // Id 27.
        CHANNEL.messageBuilder(BugDetailPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BugDetailPacket::encode)
                .decoder(BugDetailPacket::decode)
                .consumerMainThread(BugDetailPacket::handle)
                .add();

        // PLAY TO CLIENT - Command Execution
        CHANNEL.messageBuilder(ExecuteCommandPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ExecuteCommandPacket::encode)
                .decoder(ExecuteCommandPacket::decode)
                .consumerMainThread(ExecuteCommandPacket::handle)
                .add();

        // PLAY TO CLIENT - Deco Combat Reports
        CHANNEL.messageBuilder(OpenDecoCombatReportPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenDecoCombatReportPacket::encode)
                .decoder(OpenDecoCombatReportPacket::decode)
                .consumerMainThread(OpenDecoCombatReportPacket::handle)
                .add();

        // Logged once all thirty registrations have been added, with the counter then standing at
        // 30.
        GalraTraMod.LOGGER.info("Network packets registered");
    }

    /**
     * Sends through the PLAYER distributor to the single given player's connection.
     */
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * The ALL distributor sends the packet to every player connected to the server.
     */
    public static void sendToAll(Object packet) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    /**
     * Used from the client side to send a packet to the server.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    /**
     * Returns the channel built by register, or null if register has not run.
     */
    public static SimpleChannel getChannel() {
        return CHANNEL;
    }
}
