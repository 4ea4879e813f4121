/*
 * Walks Alice's client through the refusals of /report. A self report and a second report of Bob
 * each end with a message and no open screen. Carol, not yet reported, and Staff reporting
 * themselves both get the report screen.
 */
package com.galratra.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.report.gui.ReportScreen;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The refusals of /report: oneself (unless staff) and the same player again within the cooldown. */
class ReportRulesTest extends HostTest {

    @Test
    void selfReportAndCooldownRefusals() {
        join("Bob");
        join("Carol");
        ServerPlayer staff = join("Staff", 2);
        ServerPlayer alice = joinClient("Alice", 0);

        type("report Alice");
        assertEquals("Vous ne pouvez pas vous reporter vous-meme.", lastMessage(alice));
        assertNull(mc.f_91080_);

        type("report Bob");
        click("Insultes");
        click("Envoyer");
        type("report Bob");
        // The pattern accepts any count from 890 to 899, so a little time may pass between the
        // report and this check.
        assertTrue(lastMessage(alice).matches("Vous devez attendre 89\\d secondes avant de reporter ce joueur\\."), lastMessage(alice));
        assertNull(mc.f_91080_);
        type("report Carol");
        screen(ReportScreen.class);

        mc.joinServer(server, staff);
        type("report Staff");
        screen(ReportScreen.class);
    }
}
