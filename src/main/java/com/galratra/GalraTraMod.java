/*
 * Wires the mod into Forge at construction: it registers the two server configs, hooks common and
 * client setup on the mod bus, and subscribes itself and five gameplay handler instances on the
 * Forge bus. Common setup registers the network packets and the TACZ compat, and client setup
 * registers the client events. Each server start calls init on the managers, each command rebuild
 * adds the command trees, and each server stop calls shutdown on them. The static
 * keepUnreadableCopy helper copies a data file aside as <name>.bak.
 */
package com.galratra;

import com.galratra.bug.BugCommand;
import com.galratra.bug.BugReportManager;
import com.galratra.command.ReplayCommand;
import com.galratra.compat.tacz.TACZCompat;
import com.galratra.config.ReplayConfig;
import com.galratra.config.ReportConfig;
import com.galratra.events.ClientEvents;
import com.galratra.events.CombatEvents;
import com.galratra.events.DeathEventHandler;
import com.galratra.events.InventoryEvents;
import com.galratra.events.PlayerTrackingEvents;
import com.galratra.logging.ChatLogger;
import com.galratra.network.ModPackets;
import com.galratra.permissions.PermissionCommand;
import com.galratra.permissions.PermissionManager;
import com.galratra.replay.ReplayController;
import com.galratra.report.ReportCommand;
import com.galratra.report.ReportManager;
import com.galratra.report.sanctions.SanctionHistory;
import com.galratra.report.stats.StatisticsManager;
import com.galratra.tracking.TrackingManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Point d'entree du mod GalraTra : configs, paquets, evenements, commandes et cycle de vie du serveur.
 */
@Mod("galratra")
public class GalraTraMod {

    /**
     * Public and static so any class can log under the same "GalraTra" name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("GalraTra");

    /**
     * Keep a copy (<name>.bak) of a data file that failed to load: the next save replaces it.
     */
    public static void keepUnreadableCopy(Path file) {
        try {
            // resolveSibling keeps the copy in the same folder, so reports/abc.dat becomes
            // reports/abc.dat.bak. REPLACE_EXISTING overwrites an older .bak, so only the latest
            // unreadable copy is kept.
            Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed copy is only logged and the method returns normally, so the caller's load
            // goes on either way.
            LOGGER.error("Failed to keep a copy of {}", file, e);
        }
    }

    /**
     * Runs once when Forge builds the mod. No server exists yet, so this only registers things and
     * touches no world data.
     */
    public GalraTraMod() {
        // Server configs
        ReplayConfig.register();
        // Registering at construction is what makes the world's serverconfig folder hold
        // galratra-server.toml and galratra-reports.toml once a server starts, as StartTest
        // checks.
        ReportConfig.register();

        // Mod bus: setup
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The explicit form takes a priority, receiveCancelled set to false, and the event class,
        // and binds the private setup methods through method references.
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, this::commonSetup);
        modBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, this::clientSetup);

        // Forge bus: gameplay events, commands and server lifecycle
        MinecraftForge.EVENT_BUS.register(this);
        // Handlers are registered as instances, so their non-static @SubscribeEvent methods are
        // the ones Forge subscribes.
        MinecraftForge.EVENT_BUS.register(new PlayerTrackingEvents());
        MinecraftForge.EVENT_BUS.register(new DeathEventHandler());
        MinecraftForge.EVENT_BUS.register(new CombatEvents());
        MinecraftForge.EVENT_BUS.register(new InventoryEvents());
        MinecraftForge.EVENT_BUS.register(new ChatLogger());

        LOGGER.info("GalraTra loading");
    }

    /**
     * Common setup fires on both client and server, so both sides register the packet channel
     * before any packet is sent.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        ModPackets.register();
        TACZCompat.init();
    }

    /**
     * Fires only on a client, so a dedicated server never runs ClientEvents.register.
     */
    private void clientSetup(FMLClientSetupEvent event) {
        ClientEvents.register();
    }

    /**
     * Called each time the command dispatcher is built. These four calls produce the seven roots
     * StartTest expects (replay, report, tickets, sanctions, permissions, bug, bugs).
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ReplayCommand.register(event.getDispatcher());
        ReportCommand.register(event.getDispatcher());
        PermissionCommand.register(event.getDispatcher());
        BugCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // PermissionManager is initialized first and without the server. StartTest finds its file
        // under the game's config folder, not the world.
        PermissionManager.init();
        TrackingManager.init(server);
        ReportManager.init(server);
        SanctionHistory.init(server);
        StatisticsManager.init(server);
        BugReportManager.init(server);
        ChatLogger.init(server);
        LOGGER.info("GalraTra server systems started");
    }

    /**
     * Stopping (not stopped): the players' logouts come after this event,
     * so the trackers are cleared first and a server stop is not seen as combat disconnects.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // The shutdowns run once per stop, so HostTest.restart gets fresh init calls for the new
        // server over the same world folder.
        TrackingManager.shutdown();
        ReplayController.stopAll();
        TACZCompat.shutdown();
        ReportManager.shutdown();
        SanctionHistory.shutdown();
        StatisticsManager.shutdown();
        BugReportManager.shutdown();
        ChatLogger.shutdown();
        LOGGER.info("GalraTra server systems stopped");
    }
}
