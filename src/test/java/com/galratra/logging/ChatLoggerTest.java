/*
 * Checks that chat messages and commands survive a server restart in the chat log and in a dated
 * log file. Also checks that the window used for a report holds only the given players' messages
 * from the fifteen minutes before its timestamp.
 */
package com.galratra.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** R10 and the chat window a ticket shows. */
class ChatLoggerTest extends HostTest {

    /**
     * Asks for the 15-minute window that ends at timestamp and keeps only the message texts, in
     * the order returned.
     */
    private static List<String> texts(Set<UUID> players, long timestamp) {
        return ChatLogger.getMessagesBeforeTimestamp(players, 15, timestamp).stream().map(ChatLogEntry::getMessage).toList();
    }

    @Test
    void r10ChatAndCommandsAreKeptAfterARestart() throws Exception {
        ServerPlayer alice = joinClient("Alice", 0);
        join("Bob");
        mc.m_91403_().sendChat("bonjour");
        type("report Bob");
        restart();

        List<ChatLogEntry> kept = ChatLogger.getMessagesBeforeTimestamp(Set.of(alice.m_20148_()), 15, System.currentTimeMillis());
        assertEquals(List.of("bonjour", "/report Bob"), kept.stream().map(ChatLogEntry::getMessage).toList());
        // The typed command is kept with its leading slash and the COMMAND type, unlike the plain
        // chat line before it.
        assertEquals(ChatLogEntry.LogType.COMMAND, kept.get(1).getType());
        assertTrue(Files.exists(world("galratra/chat_logs/" + LocalDate.now() + ".log")));
    }

    @Test
    void onlyBothPlayersInTheFifteenMinutesBeforeTheReport() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // One millisecond before any message is sent, so a window ending here must be empty.
        long before = System.currentTimeMillis() - 1;
        server.m_6846_().broadcastChatMessage(alice, "un");
        // Carol's line is sent between Alice's and Bob's but is excluded because only those two
        // are asked for.
        server.m_6846_().broadcastChatMessage(join("Carol"), "hors sujet");
        server.m_6846_().broadcastChatMessage(bob, "deux");
        long now = System.currentTimeMillis();
        Set<UUID> both = Set.of(alice.m_20148_(), bob.m_20148_());

        assertEquals(List.of("un", "deux"), texts(both, now));
        // Moving the end 14 minutes later still includes both lines; 16 minutes later puts them
        // outside the 15-minute window.
        assertEquals(List.of("un", "deux"), texts(both, now + 14 * 60_000L));
        assertEquals(List.of(), texts(both, now + 16 * 60_000L));
        assertEquals(List.of(), texts(both, before));
    }
}
