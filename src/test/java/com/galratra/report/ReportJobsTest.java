package com.galratra.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratra.HostTest;
import com.galratra.replay.ReplayController;
import com.galratra.report.gui.AdminStatsScreen;
import com.galratra.report.gui.DecoCombatReportScreen;
import com.galratra.report.gui.GlobalStatsScreen;
import com.galratra.report.gui.ReportScreen;
import com.galratra.report.gui.SanctionHistoryScreen;
import com.galratra.report.gui.SanctionScreen;
import com.galratra.report.gui.TicketScreen;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.stats.StatisticsManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import org.junit.jupiter.api.Test;

/** R1-R8 and R11: reports, tickets, sanctions, history, statistics and cleanup as players and staff use them. */
class ReportJobsTest extends HostTest {

    /** The reporter, as the client's player, reports the target for the reason from the report screen. */
    private void report(ServerPlayer reporter, String target, String reason) {
        // The client's player changes first, since /report and the clicks act as whoever the
        // client plays.
        mc.joinServer(server, reporter);
        type("report " + target);
        click(reason);
        click("Envoyer");
    }

    /** The text the open screen draws. */
    private List<String> drawn() {
        // Keys of the rendered map, so a string drawn twice appears once.
        return List.copyOf(render().keySet());
    }

    private CompoundTag onlyReport() throws Exception {
        try (var files = Files.list(world("galratra/reports"))) {
            List<Path> all = files.toList();
            // Fails unless exactly one report file exists.
            assertEquals(1, all.size(), all.toString());
            return NbtIo.m_128937_(all.get(0).toFile());
        }
    }

    @Test
    void r1ReportAPlayerFromTheReportScreen() throws Exception {
        ServerPlayer staff = join("Staff", 2);
        join("Bob");
        ServerPlayer alice = joinClient("Alice", 0);

        type("report Bob");
        screen(ReportScreen.class);
        click("Insultes");
        click("Envoyer");

        assertNull(mc.f_91080_);
        assertEquals("Report envoye contre Bob pour: Insultes", lastMessage(alice));
        assertEquals("[Report] Alice a reporte Bob pour: Insultes", lastMessage(staff));
        CompoundTag saved = onlyReport();
        // Saved under enum names, not the French labels shown on screen.
        assertEquals("INSULTS", saved.m_128461_("reason"));
        assertEquals("PENDING", saved.m_128461_("status"));
        assertEquals("Bob", saved.m_128461_("reportedName"));
    }

    @Test
    void r2ReportACombatDisconnect() throws Exception {
        ServerPlayer bob = join("Bob");
        ServerPlayer alice = joinClient("Alice", 0);
        type("report");
        // With no combat logout involving Alice, /report without a name answers with a message
        // instead of a screen.
        assertEquals("Aucune deco combat recente detectee vous impliquant.", lastMessage(alice));

        // Alice hits Bob, then Bob leaves: a combat disconnect that Alice can now report.
        bob.hurt(new DamageSource("player", alice, alice), 2);
        server.m_6846_().remove(bob);
        type("report");
        screen(DecoCombatReportScreen.class);
        click("Reporter");

        assertNotNull(widget("Envoye"));
        assertEquals("Report envoye contre Bob pour: Deco Combat", lastMessage(alice));
        // Alice's and the one filed when Bob logged out in combat
        assertEquals(2, ReportManager.getPendingReports().stream()
                .filter(r -> r.getReason() == ReportReason.COMBAT_DISCONNECT && r.getReportedName().equals("Bob")).count());
    }

    @Test
    void r3TicketListNewestFirstAndRefresh() throws Exception {
        ServerPlayer bob = join("Bob");
        report(join("Alice"), "Bob", "Insultes");
        // The sleep gives the two reports different timestamps, so newest-first has a fixed order.
        Thread.sleep(5);
        report(join("Carol"), "Bob", "Triche");
        ServerPlayer staff = join("Staff", 2);
        mc.joinServer(server, staff);

        type("tickets");
        screen(TicketScreen.class);
        List<String> text = drawn();
        assertTrue(text.contains("Tickets en attente (2)"), text.toString());
        assertEquals(List.of("Carol -> Bob", "Alice -> Bob"), text.stream().filter(line -> line.endsWith(" -> Bob")).toList());

        ReportManager.submitReport(join("Dan"), bob.m_20148_(), "Bob", ReportReason.TEAMING);
        // Going to the stats screen and back reloads the list, which now counts the report made
        // meanwhile.
        click("Stats Globales");
        click("< Retour");
        assertTrue(drawn().contains("Tickets en attente (3)"));
    }

    @Test
    void r4TicketDetailShowsTheChatOrTheReplays() throws Exception {
        ServerPlayer bob = join("Bob");
        ServerPlayer alice = join("Alice");
        server.m_6846_().broadcastChatMessage(alice, "arrete");
        server.m_6846_().broadcastChatMessage(bob, "t'es nul");
        report(alice, "Bob", "Insultes");
        ServerPlayer carol = join("Carol");
        carol.hurt(new DamageSource("player", bob, bob), 100);
        // 120 ticks lets the 100-tick post-death delay pass, so Carol's session is saved before
        // she reports.
        tick(120);
        server.m_6846_().respawn(carol);
        Thread.sleep(5);
        report(carol, "Bob", "Triche");
        ServerPlayer staff = join("Staff");
        // Staff gets its rights from the moderator list, not from an op level.
        server.m_129892_().m_230957_(server.m_129893_(), "permissions add mod Staff");
        mc.joinServer(server, staff);

        type("tickets");
        // Row 1 is Alice's older report, which shows chat; row 0, Carol's newer one, shows her
        // death.
        clickRow(1);
        List<String> chat = drawn();
        assertTrue(chat.stream().anyMatch(line -> line.endsWith("] Alice: arrete")), chat.toString());
        assertTrue(chat.stream().anyMatch(line -> line.endsWith("] Bob: t'es nul")), chat.toString());

        click("< Retour");
        clickRow(0);
        assertTrue(drawn().stream().anyMatch(line -> line.endsWith("] Carol tue par Bob")));
        click("Voir");
        assertNull(mc.f_91080_);
        // "Voir" closes the screen and starts the replay for Staff.
        assertTrue(ReplayController.isViewingReplay(staff));
    }

    /** Alice reports Bob; Staff, as the client's player, opens the ticket and presses "Rejeter". */
    private void staffDismissesAlicesReport() {
        join("Bob");
        report(join("Alice"), "Bob", "Insultes");
        mc.joinServer(server, join("Staff", 2));
        type("tickets");
        clickRow(0);
        click("Rejeter");
    }

    @Test
    void r5DismissATicket() throws Exception {
        staffDismissesAlicesReport();

        assertTrue(drawn().contains("Tickets en attente (0)"));
        assertEquals("DISMISSED", onlyReport().m_128461_("status"));
        assertEquals(1, todayStats().get("dismissed").getAsInt());
    }

    @Test
    void r6ResolveWithASanctionRunAtTheConsole() throws Exception {
        ServerPlayer bob = join("Bob");
        Path history = world("galratra/sanctions/" + bob.m_20148_() + ".json");
        // An unreadable history: it is kept as .bak and a new file is written holding the mute.
        String unreadable = "{\"sanctions\": [{\"type\": \"BAN\"";
        Files.writeString(history, unreadable);
        report(join("Alice"), "Bob", "Insultes");
        ServerPlayer staff = join("Staff", 2);
        mc.joinServer(server, staff);

        type("tickets");
        clickRow(0);
        click("Resoudre");
        screen(SanctionScreen.class);
        click("Mute temporaire");
        click("30 minutes");
        click("Appliquer 30 minutes");

        // The mute command is unknown at this server's console, yet the sanction is still recorded
        // and the report resolved.
        assertTrue(server.consoleMessages.contains("Unknown or incomplete command, see below for error"), server.consoleMessages.toString());
        String sanctions = Files.readString(history);
        assertTrue(sanctions.contains("\"type\": \"MUTE\"") && sanctions.contains("\"duration\": 30"), sanctions);
        CompoundTag saved = onlyReport();
        assertEquals("RESOLVED", saved.m_128461_("status"));
        assertEquals("Sanction appliquee: Mute 30 min", saved.m_128461_("resolutionNote"));
        assertEquals(1, todayStats().get("mute").getAsInt());
        assertTrue(lastMessage(bob).endsWith("Vous avez ete mute pour: \u00A7fInsultes"), lastMessage(bob));
        assertEquals("Report resolu - Mute 30 min applique a Bob", lastMessage(staff));
        assertEquals(unreadable, Files.readString(history.resolveSibling(bob.m_20148_() + ".json.bak")));
    }

    @Test
    void r6SanctionRunsOnTheStaffClientWhenNotAtTheConsole() throws Exception {
        setConfig("galratra-reports.toml", "executeAsConsole", false);
        // The "2 jours" choice is sent as 48h; the command text shows in Staff's error echo, so it
        // ran from the client.
        setConfig("galratra-reports.toml", "durations", "[2, 48]");
        restart();
        join("Bob");
        report(join("Alice"), "Bob", "Triche");
        ServerPlayer staff = join("Staff", 2);
        mc.joinServer(server, staff);

        type("tickets");
        clickRow(0);
        click("Resoudre");
        click("Bannissement temporaire");
        click("2 jours");
        click("Appliquer 2 jours");

        assertTrue(messages(staff).contains("tempban Bob 48h Triche<--[HERE]"), messages(staff).toString());
        assertFalse(server.consoleMessages.contains("Unknown or incomplete command, see below for error"));
        assertEquals("RESOLVED", onlyReport().m_128461_("status"));
    }

    @Test
    void r7SanctionHistoryNewestFirst() throws Exception {
        join("Bob");
        report(join("Alice"), "Bob", "Insultes");
        Thread.sleep(5);
        report(join("Carol"), "Bob", "Propos Haineux");
        mc.joinServer(server, join("Staff", 2));
        type("tickets");
        // Row 1, Alice's older report, is warned first; then Carol's, alone at row 0, is kicked,
        // and the history lists the kick first.
        clickRow(1);
        click("Resoudre");
        click("Avertissement");
        click("Confirmer");
        Thread.sleep(5);
        type("tickets");
        clickRow(0);
        click("Resoudre");
        click("Kick preventif");
        click("Confirmer");

        type("sanctions Bob");
        screen(SanctionHistoryScreen.class);
        List<String> text = drawn();
        assertTrue(text.containsAll(List.of("0 Mutes", "0 Bans", "1 Kicks", "1 Warns")), text.toString());
        assertEquals(List.of("Kick", "Avertissement"),
                text.stream().filter(line -> line.equals("Kick") || line.equals("Avertissement")).toList());

        // A lookup of an unknown name must leave no file handle open; this count works only on
        // Unix-like systems.
        long openFiles = openFiles();
        assertNull(SanctionHistory.getPlayerUuidByName("Nobody"));
        assertEquals(openFiles, openFiles());
    }

    @Test
    void r8GlobalAndAdminStatistics() throws Exception {
        staffDismissesAlicesReport();
        // The statistics must be read back from disk after the restart.
        restart();
        joinClient("Staff", 2);

        type("tickets");
        click("Stats Globales");
        screen(GlobalStatsScreen.class);
        assertTrue(drawn().contains("Crees: 1  |  Resolus: 0  |  Rejetes: 1"));
        click("< Retour");
        screen(TicketScreen.class);
        click("Stats Admins");
        screen(AdminStatsScreen.class);
        assertTrue(drawn().contains("1. Staff  -  1 tickets"), drawn().toString());
        click("< Retour");
        screen(TicketScreen.class);

        // An admin with no activity this month still has the earlier months in the all-time total
        UUID old = UUID.randomUUID();
        // Last month's file names an admin absent this month; the all-time total still counts
        // those 2.
        Files.writeString(world("galratra/statistics/admins/" + YearMonth.now().minusMonths(1) + ".json"),
                "{\"admins\": {\"" + old + "\": {\"1\": {\"uuid\": \"" + old + "\", \"resolved\": 2}}}}");
        assertEquals(2, StatisticsManager.getAdminAllTimeStats(old).getResolved());
    }

    @Test
    void r11OldResolvedReportsAreCleanedUp() throws Exception {
        // One day in milliseconds: 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        // Only the resolved report is past retention; a pending one stays however old, and a
        // recent dismissed one stays.
        Report oldResolved = oldReport(now - 40 * day, Report.Status.RESOLVED, now - 39 * day);
        Report oldPending = oldReport(now - 40 * day, Report.Status.PENDING, 0);
        Report recentDismissed = oldReport(now - 2 * day, Report.Status.DISMISSED, now - day);
        setConfig("galratra-server.toml", "cleanupIntervalTicks", 1200);
        restart();
        assertEquals(3, ReportManager.getStorage().getAllReports().size());

        tick(1200);

        try (var files = Files.list(world("galratra/reports"))) {
            assertEquals(2, files.count());
        }
        assertNull(ReportManager.getReport(oldResolved.getReportId()));
        assertNotNull(ReportManager.getReport(oldPending.getReportId()));
        assertNotNull(ReportManager.getReport(recentDismissed.getReportId()));
    }

    private Report oldReport(long timestamp, Report.Status status, long resolvedAt) throws Exception {
        Report report = new Report.Builder().timestamp(timestamp).reporterUuid(UUID.randomUUID()).reporterName("Alice")
                .reported(UUID.randomUUID(), "Bob").reason(ReportReason.INSULTS).status(status).resolvedTimestamp(resolvedAt).build();
        // Named as timestamp, underscore, id; the count of 3 after the restart shows the storage
        // loads it.
        NbtIo.m_128944_(report.toNbt(), world("galratra/reports/" + timestamp + "_" + report.getReportId() + ".dat").toFile());
        return report;
    }

    private void clickRow(int row) {
        // Rows start at y 50 and are 28 apart: row 1 is clicked at y 78.
        mc.f_91080_.m_6375_(100, 50 + row * 28, 0);
    }

    private long openFiles() {
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    private JsonObject todayStats() throws Exception {
        // One global file per month, with the days keyed by day of month.
        String file = Files.readString(world("galratra/statistics/global/" + YearMonth.now() + ".json"));
        return JsonParser.parseString(file).getAsJsonObject().getAsJsonObject("days")
                .getAsJsonObject(String.valueOf(LocalDate.now().getDayOfMonth()));
    }
}
