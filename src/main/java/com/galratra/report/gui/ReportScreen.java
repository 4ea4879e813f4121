/*
 * Lets the player choose one ReportReason for a given target and send it as a SubmitReportPacket.
 * m_7856_ centres a 220 by 280 panel and adds one button per reason, a send button and a cancel
 * button. selectReason stores the choice and sets the send button's f_93623_ to true. submitReport
 * sends the packet and calls m_7379_, but only once a reason is set. m_88315_ draws the panel, the
 * target's head and name, and the chosen reason.
 */
package com.galratra.report.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.galratra.network.ModPackets;
import com.galratra.network.SubmitReportPacket;
import com.galratra.report.ReportReason;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ReportScreen extends Screen {
    
    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    
    private final UUID targetUuid;
    private final String targetName;
    private ReportReason selectedReason = null;
    private BlackButton submitButton;
    
    /**
     * panelX and panelY are recomputed in every m_7856_ call from f_96543_ and f_96544_, then read
     * by m_88315_ and renderPlayerHead, so drawing follows the latest layout.
     */
    private int panelX, panelY;
    private int panelWidth = 220;
    private int panelHeight = 280;
    
    public ReportScreen(UUID targetUuid, String targetName) {
        super(Component.m_237113_("Report"));
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }
    
    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - panelWidth) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;
        
        // Reason buttons start 70 below the panel top and are 24 apart. Six fit above the send
        // button at panelY + 225; a seventh would start at +214 and overlap it.
        int buttonY = panelY + 70;
        int buttonWidth = panelWidth - 40;
        
        for (ReportReason reason : ReportReason.values()) {
            BlackButton reasonButton = BlackButton.blackBuilder(
                    Component.m_237113_(reason.getDisplayName()),
                    btn -> selectReason(reason)
            ).bounds(panelX + 20, buttonY, buttonWidth, 20).build();
            
            this.m_142416_(reasonButton);
            buttonY += 24;
        }
        
        submitButton = BlackButton.blackBuilder(Component.m_237113_("Envoyer"), btn -> submitReport())
                .bounds(panelX + 40, panelY + panelHeight - 55, panelWidth - 80, 20)
                .build();
        // f_93623_ is taken from selectedReason, so if m_7856_ runs again after a choice, the new
        // send button gets true again instead of falling back to false.
        submitButton.f_93623_ = selectedReason != null;
        this.m_142416_(submitButton);
        
        BlackButton cancelButton = BlackButton.blackBuilder(Component.m_237113_("Annuler"), btn -> this.m_7379_())
                .bounds(panelX + panelWidth - 60, panelY + 5, 50, 15)
                .build();
        this.m_142416_(cancelButton);
    }
    
    private void selectReason(ReportReason reason) {
        this.selectedReason = reason;
        this.submitButton.f_93623_ = true;
    }
    
    private void submitReport() {
        // Without a chosen reason the click does nothing; with one, the packet is sent before
        // m_7379_ is called.
        if (selectedReason != null) {
            ModPackets.sendToServer(new SubmitReportPacket(targetUuid, targetName, selectedReason));
            this.m_7379_();
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);
        
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_COLOR);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY, panelX + 1, panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);
        
        graphics.m_280137_(this.f_96547_, "Reporter un joueur", panelX + panelWidth / 2, panelY + 10, TITLE_COLOR);
        
        renderPlayerHead(graphics, panelX + panelWidth / 2 - 12, panelY + 25);
        graphics.m_280137_(this.f_96547_, targetName, panelX + panelWidth / 2, panelY + 52, 0xFFAAAA);
        
        if (selectedReason != null) {
            String text = "Raison: " + selectedReason.getDisplayName();
            graphics.m_280137_(this.f_96547_, text, panelX + panelWidth / 2, panelY + panelHeight - 25, selectedReason.getColor());
        }
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    private void renderPlayerHead(GuiGraphics graphics, int x, int y) {
        // Starts from the default skin for the UUID. It switches to the PlayerInfo texture only
        // when f_96541_ and m_91403_ are non-null and an entry exists for the target.
        ResourceLocation skin = DefaultPlayerSkin.m_118627_(targetUuid);
        
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            PlayerInfo playerInfo = this.f_96541_.m_91403_().m_104949_(targetUuid);
            if (playerInfo != null) {
                skin = playerInfo.m_105337_();
            }
        }
        
        RenderSystem.setShaderTexture(0, skin);
        // Both calls take an 8x8 region of a 64x64 skin and scale it to 24x24. The first uses (8,
        // 8), the face; the second uses (40, 8), the overlay layer, drawn after it so it sits on
        // top.
        graphics.m_280411_(skin, x, y, 24, 24, 8.0f, 8.0f, 8, 8, 64, 64);
        graphics.m_280411_(skin, x, y, 24, 24, 40.0f, 8.0f, 8, 8, 64, 64);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
