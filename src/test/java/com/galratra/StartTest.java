/*
 * Checks that a server started by HostTest has both config files written with their expected keys
 * and all seven command roots registered. It also checks that a console "permissions list"
 * succeeds and leaves the permissions file in the game config folder.
 */
package com.galratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** S1: the mod loads in the host, as the example starts it. */
class StartTest extends HostTest {

    @Test
    void modLoadsWithConfigsCommandsAndManagers() throws Exception {
        String serverToml = Files.readString(world("serverconfig/galratra-server.toml"));
        assertTrue(serverToml.contains("sessionRetentionHours"), serverToml);
        assertTrue(Files.readString(world("serverconfig/galratra-reports.toml")).contains("executeAsConsole"));

        var root = server.m_129892_().getDispatcher().getRoot();
        for (String command : new String[] {"replay", "report", "tickets", "sanctions", "permissions", "bug", "bugs"}) {
            assertNotNull(root.getChild(command), command);
        }

        // The command runs from the server's own source, so its header goes to consoleMessages. A
        // result of 1 means the command completed.
        assertEquals(1, server.m_129892_().m_230957_(server.m_129893_(), "permissions list"));
        assertTrue(server.consoleMessages.contains("=== Permissions GalraTra ==="), server.consoleMessages.toString());
        assertTrue(Files.exists(gameDir.resolve("config/galratra_permissions.json")));
    }
}
