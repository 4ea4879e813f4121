package com.galratra;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the mod in the stand-in host as the game does: the mod is loaded once per JVM (one per test
 * class), each test gets a new server over a new world folder, players join it and one of them can be
 * the client's own player.
 */
public abstract class HostTest {

    /**
     * This is static because JUnit makes a new instance per test; an instance field would load the
     * mods again for every test.
     */
    private static boolean loaded;

    /**
     * Each test gets its own folder, so worlds, configs and data files never carry over between
     * tests.
     */
    @TempDir
    protected Path gameDir;
    protected MinecraftServer server;
    protected final Minecraft mc = Minecraft.m_91087_();

    /** The mods installed in the host besides GalraTra. */
    protected Class<?>[] otherMods() {
        return new Class<?>[0];
    }

    @BeforeEach
    void startServer() {
        // Paths are set again for every test, even when the mods are already loaded, so each
        // server and its configs land in this test's folder.
        FMLPaths.loadAbsolutePaths(gameDir);
        if (!loaded) {
            // otherMods() counts only for the first test run in the JVM; later overrides are never
            // read.
            List<Class<?>> mods = new ArrayList<>(List.of(otherMods()));
            mods.add(GalraTraMod.class);
            ModLoader.loadMods(mods.toArray(new Class<?>[0]));
            loaded = true;
        }
        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
    }

    /** Stops the server and starts a new one over the same world folder and configs; players join again. */
    protected void restart() {
        // The same world folder keeps the data files and the edited serverconfig. The new server
        // has no players, so tests must join again.
        server.stop();
        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
    }

    /** Sets "key = value" in a config file of the world's serverconfig (read when the server starts). */
    protected void setConfig(String file, String key, Object value) throws IOException {
        Path toml = world("serverconfig/" + file);
        // With (?m), ^ and $ match at each line, so only a line "key = ..." is rewritten, keeping
        // its indent. The key is used as a regex and the value's text as a replacement, so a $ or
        // \ in either changes the match. If no line matches, the file is left unchanged without an
        // error. Example: combatTimeoutSeconds, 5 turns "combatTimeoutSeconds = <old>" into
        // "combatTimeoutSeconds = 5".
        Files.writeString(toml, Files.readString(toml).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + value));
    }

    protected Path world(String relative) {
        return gameDir.resolve("world").resolve(relative);
    }

    protected ServerPlayer join(String name, int opLevel) {
        // The UUID comes from the name, so the same name gets the same UUID on every join and
        // after restart().
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        if (opLevel > 0) {
            // The op level is set before placement, so the player has it from the moment of
            // joining.
            server.m_6846_().op(profile, opLevel);
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    protected ServerPlayer join(String name) {
        return join(name, 0);
    }

    /** Joins and makes this player the client's own player. */
    protected ServerPlayer joinClient(String name, int opLevel) {
        ServerPlayer player = join(name, opLevel);
        mc.joinServer(server, player);
        return player;
    }

    /** Runs a command as the client's player types it. */
    protected void type(String command) {
        mc.m_91403_().m_246623_(command);
    }

    protected int run(ServerPlayer player, String command) {
        return server.m_129892_().m_230957_(player.createCommandSourceStack(), command);
    }

    protected List<String> messages(ServerPlayer player) {
        return player.receivedMessages.stream().map(Component::getString).toList();
    }

    protected String lastMessage(ServerPlayer player) {
        List<String> all = messages(player);
        // This returns an empty string rather than throwing when nothing was received, so
        // assertEquals reports the mismatch.
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    protected <T extends Screen> T screen(Class<T> type) {
        return assertInstanceOf(type, mc.f_91080_);
    }

    /** Clicks, on the open screen, the first widget whose label starts with the text. */
    protected void click(String label) {
        AbstractWidget widget = widget(label);
        assertNotNull(widget, "no widget " + label + " on " + mc.f_91080_);
        mc.f_91080_.m_6375_(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0);
    }

    protected AbstractWidget widget(String label) {
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            // The first child in the screen's order wins. A label that prefixes another ("Voir"
            // and "Voir Replay") matches whichever widget comes first.
            if (child instanceof AbstractWidget w && w.m_6035_().getString().startsWith(label)) {
                return w;
            }
        }
        return null;
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Server then client in each tick, so the client sees what the server did in the same
            // tick.
            server.tickServer();
            mc.tick();
        }
    }

    /** Draws the open screen; returns each text drawn on it with the point where it starts. */
    protected Map<String, int[]> render() {
        Map<String, int[]> drawn = new LinkedHashMap<>();
        mc.f_91080_.m_88315_(new GuiGraphics(mc, null) {
            @Override
            public int m_280488_(Font font, String text, int x, int y, int color) {
                // putIfAbsent keeps the first position when the same text is drawn twice.
                drawn.putIfAbsent(text, new int[] {x, y});
                return super.m_280488_(font, text, x, y, color);
            }

            @Override
            public void m_280137_(Font font, String text, int x, int y, int color) {
                // Centred text is stored by its start point, like left-aligned text, so clickText
                // treats both the same way. Super is not called here.
                drawn.putIfAbsent(text, new int[] {x - font.m_92895_(text) / 2, y});
            }
        }, -1, -1, 0);
        return drawn;
    }
}
