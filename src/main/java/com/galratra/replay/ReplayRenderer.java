package com.galratra.replay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.galratra.compat.tacz.TACZReplayRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

/**
 * Rendu client du mode replay
 */
@OnlyIn(Dist.CLIENT)
public class ReplayRenderer {

    /**
     * Instance method, so an instance of this class must be the one registered on the event bus.
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame, only at this stage. The pose stack is camera-relative there, which
        // is why the camera position is subtracted below.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        if (!ClientReplayManager.isPlaying()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack poseStack = event.getPoseStack();
        var bufferSource = mc.m_91269_().m_110104_();
        var dispatcher = mc.m_91290_();

        float partialTick = event.getPartialTick();

        Camera camera = mc.f_91063_.m_109153_();
        double camX = camera.m_90583_().f_82479_;
        double camY = camera.m_90583_().f_82480_;
        double camZ = camera.m_90583_().f_82481_;

        // Victime principale
        FakePlayerEntity victim = ClientReplayManager.getVictimEntity();
        if (victim != null) {
            renderEntity(poseStack, bufferSource, dispatcher, victim, partialTick, camX, camY, camZ);
        }

        // Killer joueur
        FakePlayerEntity killerPlayer = ClientReplayManager.getKillerPlayerEntity();
        if (killerPlayer != null) {
            renderEntity(poseStack, bufferSource, dispatcher, killerPlayer, partialTick, camX, camY, camZ);
        }

        // Killer mob
        LivingEntity killerMob = ClientReplayManager.getKillerMobEntity();
        if (killerMob != null) {
            renderEntity(poseStack, bufferSource, dispatcher, killerMob, partialTick, camX, camY, camZ);
        }

        // Joueurs proches
        ClientReplayManager.getNearbyPlayerEntities().values().forEach(entity -> {
            renderEntity(poseStack, bufferSource, dispatcher, entity, partialTick, camX, camY, camZ);
        });

        // Mobs proches
        ClientReplayManager.getNearbyMobEntities().values().forEach(entity -> {
            renderEntity(poseStack, bufferSource, dispatcher, entity, partialTick, camX, camY, camZ);
        });

        // Rendu des modèles d'armes TACZ (si actif)
        if (TACZReplayRenderer.isActive()) {
            TACZReplayRenderer.render(poseStack, bufferSource, partialTick);
            // Ended again after the TACZ models so they are submitted before the frame continues.
            bufferSource.m_109911_();
        }
    }

    private void renderEntity(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                              EntityRenderDispatcher dispatcher, LivingEntity entity, float partialTick,
                              double camX, double camY, double camZ) {
        if (entity == null) return;

        poseStack.m_85836_();

        // The offset from the camera goes into the pose stack, so the dispatcher is given 0,0,0.
        double x = entity.m_20185_() - camX;
        double y = entity.m_20186_() - camY;
        double z = entity.m_20189_() - camZ;

        poseStack.m_85837_(x, y, z);

        // Entities are drawn at fixed full brightness whatever the world lighting at their
        // position.
        int light = 0xF000F0; // Lumière maximale
        dispatcher.m_114384_(entity, 0, 0, 0, entity.m_146908_(), partialTick, poseStack, bufferSource, light);
        // The buffer source is ended after each entity and after each tag, so every draw is
        // submitted in order.
        bufferSource.m_109911_();

        // Render custom name tag for FakePlayerEntity (visible at all distances)
        if (entity instanceof FakePlayerEntity fakePlayer) {
            renderCustomNameTag(poseStack, bufferSource, fakePlayer, dispatcher);
            bufferSource.m_109911_();
        } else if (entity.m_8077_()) {
            // Render name tag for other entities with custom names
            renderMobNameTag(poseStack, bufferSource, entity, dispatcher);
            bufferSource.m_109911_();
        }

        poseStack.m_85849_();
    }

    /**
     * Renders name tags for regular mobs (with custom names)
     */
    private void renderMobNameTag(PoseStack poseStack, MultiBufferSource bufferSource,
                                   LivingEntity entity, EntityRenderDispatcher dispatcher) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        Component displayText = entity.m_7770_();
        if (displayText == null) return;

        poseStack.m_85836_();

        // Position above the mob's head
        float height = entity.m_20206_() + 0.5f;
        poseStack.m_252880_(0, height, 0);

        // Make the text face the camera
        poseStack.m_252781_(dispatcher.m_253208_());

        // Scale for readable text
        float scale = 0.025f;
        // Negative x and y flip the text upright and readable when facing the camera. At 0.025, a
        // 9-unit line of text is about 0.225 blocks tall.
        poseStack.m_85841_(-scale, -scale, scale);

        // Calculate centered position
        float textWidth = font.m_92852_(displayText);
        float xOffset = -textWidth / 2.0f;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Render with slight background
        int backgroundColor = (int) (Minecraft.m_91087_().f_91066_.m_92141_(0.25f) * 255.0f) << 24;

        font.m_272077_(
            displayText,
            xOffset,
            0,
            0xFFFFFFFF, // White text for mobs
            false, // no shadow
            matrix,
            bufferSource,
            Font.DisplayMode.NORMAL,
            backgroundColor,
            0xF000F0 // Full brightness
        );

        poseStack.m_85849_();
    }

    /**
     * Renders custom name tags for FakePlayerEntity using raw text (visible at all distances)
     */
    private void renderCustomNameTag(PoseStack poseStack, MultiBufferSource bufferSource,
                                     FakePlayerEntity fakePlayer, EntityRenderDispatcher dispatcher) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // Build display name with state indicator
        String name = fakePlayer.getReplayDisplayName();
        // Prone takes priority over crouching, and at most one label is added.
        String state = "";

        if (fakePlayer.isTaczProne()) {
            state = " §e[Couché]§r";
        } else if (fakePlayer.m_6144_()) {
            state = " §7[Accroupi]§r";
        }

        Component displayText = Component.m_237113_(name + state);

        // Determine if the DECO / MORT indicators should be shown above the name tag
        int currentTick = ClientReplayManager.getCurrentTick();
        // Disconnect needs the indicator enabled. Death needs a recorded death tick at or before
        // the current one.
        boolean showDisconnect = fakePlayer.isDisconnectedAt(currentTick);
        boolean showDead = fakePlayer.isDeadAt(currentTick);

        poseStack.m_85836_();

        // Position above the player's head
        float height = fakePlayer.isTaczProne() || showDead ? 0.5f : fakePlayer.m_20206_() + 0.5f;
        poseStack.m_252880_(0, height, 0);

        // Make the text face the camera
        poseStack.m_252781_(dispatcher.m_253208_());

        // Scale for readable text
        float scale = 0.025f;
        poseStack.m_85841_(-scale, -scale, scale);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Render with slight background for better readability
        int backgroundColor = (int) (Minecraft.m_91087_().f_91066_.m_92141_(0.25f) * 255.0f) << 24;

        // Negative y is upward after the flipped scale. MORT sits at -12, and DECO moves to -24
        // when both are shown.
        float indicatorY = -12.0f; // Position for DECO/MORT indicator (above name tag)

        // If dead at current tick, show MORT in red (closest to the name tag)
        if (showDead) {
            Component mortText = Component.m_237113_("§c§lMORT");
            float mortWidth = font.m_92852_(mortText);
            float mortXOffset = -mortWidth / 2.0f;

            font.m_272077_(
                mortText,
                mortXOffset,
                indicatorY,
                0xFFFF0000, // Red
                false,
                matrix,
                bufferSource,
                Font.DisplayMode.NORMAL,
                backgroundColor,
                0xF000F0
            );

            // If MORT is displayed, move DECO above it
            indicatorY -= 12.0f;
        }

        // If disconnected at current tick, show DECO in red
        if (showDisconnect) {
            Component decoText = Component.m_237113_("§c§lDECO");
            float decoWidth = font.m_92852_(decoText);
            float decoXOffset = -decoWidth / 2.0f;

            font.m_272077_(
                decoText,
                decoXOffset,
                indicatorY, // Use adjusted Y position
                0xFFFF0000, // Red
                false,
                matrix,
                bufferSource,
                Font.DisplayMode.NORMAL,
                backgroundColor,
                0xF000F0
            );
        }

        // Always render the normal name tag below
        // Calculate centered position
        float textWidth = font.m_92852_(displayText);
        float xOffset = -textWidth / 2.0f;

        // Render the player name (white, always shown below DECO if present)
        font.m_272077_(
            displayText,
            xOffset,
            0,
            0xFFFFFFFF, // White text
            false, // no shadow
            matrix,
            bufferSource,
            Font.DisplayMode.NORMAL,
            backgroundColor,
            0xF000F0 // Full brightness
        );

        poseStack.m_85849_();
    }
}
