/*
 * Client-only handlers that advance replay playback and draw its HUD. register() places an
 * instance of this class and a ReplayRenderer on the Forge event bus; the tick handler advances
 * ClientReplayManager, and the overlay handler draws a progress panel from that manager's state
 * while a replay is playing.
 */
package com.galratra.events;

import com.galratra.replay.ClientReplayManager;
import com.galratra.replay.ReplayRenderer;
import com.galratra.session.ReplaySession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side event handler for replay playback.
 */
@OnlyIn(Dist.CLIENT)
public class ClientEvents {

    /**
     * Each call adds further listeners, so calling it twice would advance playback twice per tick.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
        
        // Register replay renderer for 3D rendering
        MinecraftForge.EVENT_BUS.register(new ReplayRenderer());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in START and END phases; filtering to END advances playback once per
        // tick.
        if (event.phase == TickEvent.Phase.END) {
            ClientReplayManager.tick();
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The Post event fires after each overlay; reacting to only the player health one draws
        // the HUD once per frame.
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) {
            return;
        }

        if (!ClientReplayManager.isPlaying()) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();

        renderReplayHud(graphics, screenWidth, screenHeight);
    }

    private void renderReplayHud(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();

        // Background panel
        int panelWidth = 200;
        int panelHeight = 20;
        // Centers the 200-pixel panel: on an 854-pixel-wide screen panelX is 327.
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = 10;

        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x80000000);

        // Progress bar
        float progress = ClientReplayManager.getProgress();
        // Leaves a 2-pixel inset per side, so the bar spans 0 to 196 pixels; progress 0.5 gives
        // 98.
        int barWidth = (int) ((panelWidth - 4) * progress);
        graphics.m_280509_(panelX + 2, panelY + 2, panelX + 2 + barWidth, panelY + panelHeight - 2, 0xFF00AA00);

        // Time text
        String timeText = String.format("%.1f / %.1f sec", 
            ClientReplayManager.getCurrentTimeSeconds(),
            ClientReplayManager.getTotalTimeSeconds());
        graphics.m_280137_(mc.f_91062_, timeText, screenWidth / 2, panelY + 6, 0xFFFFFF);

        // Status indicators
        int indicatorY = panelY + panelHeight + 5;

        if (ClientReplayManager.isPaused()) {
            graphics.m_280137_(mc.f_91062_, "§e⏸ PAUSED", screenWidth / 2, indicatorY, 0xFFFFFF);
        }

        float speed = ClientReplayManager.getSpeed();
        if (speed != 1.0f) {
            String speedText = String.format("%.2fx", speed);
            graphics.m_280488_(mc.f_91062_, speedText, panelX + panelWidth + 5, panelY + 6, 0xAAAAAA);
        }

        // Session info
        ReplaySession session = ClientReplayManager.getCurrentSession();
        // Drawn 12 pixels below the paused row, so both can show at once; skipped when no session
        // is set.
        if (session != null) {
            indicatorY += 12;
            String infoText = "§7" + session.getSummary();
            graphics.m_280137_(mc.f_91062_, infoText, screenWidth / 2, indicatorY, 0xFFFFFF);
        }
    }
}
