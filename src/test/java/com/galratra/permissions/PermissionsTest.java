package com.galratra.permissions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.network.ApplySanctionPacket;
import com.galratra.network.ModPackets;
import com.galratra.permissions.PermissionManager.Permission;
import com.galratra.report.ReportManager;
import com.galratra.report.ReportReason;
import com.galratra.report.gui.TicketScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** R9 and the permission rules the staff jobs rest on. */
class PermissionsTest extends HostTest {

    @Test
    void r9ManageModeratorsAndAdmins() throws Exception {
        // Level 3 may use /permissions; level 2 may not, as the next test shows.
        ServerPlayer owner = joinClient("Owner", 3);
        Path file = gameDir.resolve("config/galratra_permissions.json");

        type("permissions add mod Bob");
        assertEquals("Moderateur ajoute: Bob", lastMessage(owner));
        type("permissions add admin Carol");
        // Names are stored lower-cased: "Bob" is written as "bob".
        assertTrue(Files.readString(file).contains("\"bob\"") && Files.readString(file).contains("\"carol\""));
        type("permissions remove mod Bob");
        assertEquals("Moderateur retire: Bob", lastMessage(owner));
        assertFalse(Files.readString(file).contains("\"bob\""));

        // Written by hand with mixed case; the list below shows "eve", so names are lower-cased on
        // reload.
        Files.writeString(file, "{\"admins\": [\"dan\"], \"moderators\": [\"Eve\"]}");
        type("permissions reload");
        assertEquals("Permissions rechargees!", lastMessage(owner));
        // A result of 1 means /tickets ran for Eve; a refused command gives 0, as further below.
        assertEquals(1, run(join("Eve"), "tickets"));
        // Cleared so the check below sees only the list's lines.
        owner.receivedMessages.clear();
        type("permissions list");
        assertTrue(messages(owner).containsAll(List.of("=== Permissions GalraTra ===", "Admins (1):", "  - dan",
                "Moderateurs (1):", "  - eve")), messages(owner).toString());

        // A null list reads as empty; a file that cannot be read is kept aside before a save replaces it
        Files.writeString(file, "{\"admins\": null, \"moderators\": [\"eve\"]}");
        type("permissions reload");
        type("permissions add mod Bob");
        // The add succeeds with admins null and keeps the moderators, so null reads as an empty
        // list.
        assertTrue(Files.readString(file).contains("\"eve\"") && Files.readString(file).contains("\"bob\""));
        String broken = "{\"admins\": [\"dan\"], \"moderators\": [\"eve\"";
        Files.writeString(file, broken);
        type("permissions reload");
        type("permissions add mod Bob");
        // The unreadable text is copied to .bak before the add writes a valid file over it.
        assertEquals(broken, Files.readString(gameDir.resolve("config/galratra_permissions.json.bak")));
    }

    @Test
    void opLevelsAdminsAndModerators() {
        ServerPlayer op1 = joinClient("Op1", 1);
        type("tickets");
        // Level 1 does not get /tickets: the command is unknown and no screen opens.
        assertEquals("Unknown or incomplete command, see below for error", messages(op1).get(0));
        assertNull(mc.f_91080_);

        ServerPlayer op2 = join("Op2", 2);
        mc.joinServer(server, op2);
        type("permissions list");
        assertEquals("Unknown or incomplete command, see below for error", messages(op2).get(0));
        type("tickets");
        screen(TicketScreen.class);
        // Level 2 holds every permission.
        for (Permission permission : Permission.values()) {
            assertTrue(PermissionManager.hasPermission(op2, permission), permission.name());
        }

        ServerPlayer ann = join("Ann");
        ServerPlayer max = join("Max");
        // An admin can be added by UUID, a moderator by name.
        server.m_129892_().m_230957_(server.m_129893_(), "permissions add admin " + ann.m_20148_());
        server.m_129892_().m_230957_(server.m_129893_(), "permissions add mod Max");
        for (Permission permission : Permission.values()) {
            assertTrue(PermissionManager.hasPermission(ann, permission), permission.name());
            // Moderators hold every permission except GIVE_ITEMS and ADMIN; admins hold all.
            assertEquals(permission != Permission.GIVE_ITEMS && permission != Permission.ADMIN,
                    PermissionManager.hasPermission(max, permission), permission.name());
        }
        mc.m_91152_(null);
        mc.joinServer(server, max);
        type("tickets");
        screen(TicketScreen.class);

        // From the console /tickets gives 0 and says a player is needed.
        assertEquals(0, server.m_129892_().m_230957_(server.m_129893_(), "tickets"));
        assertTrue(server.consoleMessages.contains("Erreur: A player is required to run this command here"),
                server.consoleMessages.toString());
    }

    @Test
    void theServerChecksStaffPacketsFromPlayersWithoutPermission() {
        ServerPlayer bob = join("Bob");
        ServerPlayer alice = joinClient("Alice", 0);
        UUID reportId = ReportManager.submitReport(join("Carol"), bob.m_20148_(), "Bob", ReportReason.INSULTS).getReportId();

        // Alice has no staff role, so the server ignores the packet: the report stays pending, no
        // sanction file is written and she gets no message.
        ModPackets.sendToServer(new ApplySanctionPacket(reportId, "Bob", ApplySanctionPacket.SanctionType.BAN, 1));

        assertTrue(ReportManager.getReport(reportId).isPending());
        assertFalse(Files.exists(world("galratra/sanctions/" + bob.m_20148_() + ".json")));
        assertTrue(messages(alice).isEmpty());
    }
}
