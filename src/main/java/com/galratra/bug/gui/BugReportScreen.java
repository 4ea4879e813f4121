/*
 * Lets the player pick a BugReportReason and send it to the server. m_7856_ lays out one button
 * per reason value, a submit button that starts disabled, and a cancel button. Picking a reason
 * stores it in selectedReason and enables submit, and submitting sends a SubmitBugReportPacket and
 * closes the screen; m_88315_ reads selectedReason to show the current choice.
 */
package com.galratra.bug.gui;

import com.galratra.bug.BugReportReason;
import com.galratra.network.ModPackets;
import com.galratra.network.SubmitBugReportPacket;
import com.galratra.report.gui.BlackButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Écran pour signaler un bug/problème
 */
@OnlyIn(Dist.CLIENT)
public class BugReportScreen extends Screen {

    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int TITLE_COLOR = 0xFFFFFFFF;

    /**
     * Null until a reason button is clicked; submitReport sends nothing while it stays null.
     */
    private BugReportReason selectedReason = null;
    /**
     * Kept as a field so selectReason can enable the button created in m_7856_.
     */
    private BlackButton submitButton;

    private int panelX;
    private int panelY;
    private int panelWidth = 220;
    private int panelHeight = 160;

    public BugReportScreen() {
        super(Component.m_237113_("Bug Report"));
    }

    @Override
    protected void m_7856_() {
        // Centres the 220 by 160 panel; positions are recomputed each time m_7856_ runs.
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;

        int buttonY = panelY + 50;
        int buttonWidth = panelWidth - 40;

        // Boutons de sélection de raison
        for (BugReportReason reason : BugReportReason.values()) {
            // Reason buttons are stacked 24 pixels apart from panelY + 50, so the third reason
            // sits at panelY + 98.
            BlackButton reasonButton = BlackButton.blackBuilder(
                    Component.m_237113_(reason.getDisplayName()),
                    btn -> selectReason(reason)
            ).bounds(panelX + 20, buttonY, buttonWidth, 20).build();
            m_142416_(reasonButton);
            buttonY += 24;
        }

        // Bouton Envoyer
        submitButton = BlackButton.blackBuilder(
                Component.m_237113_("Envoyer"),
                btn -> submitReport()
        ).bounds(panelX + 40, panelY + panelHeight - 35, panelWidth - 80, 20).build();
        // Disabled at creation; selectReason is the only code here that enables it.
        submitButton.f_93623_ = false;
        m_142416_(submitButton);

        // Bouton Annuler
        BlackButton cancelButton = BlackButton.blackBuilder(
                Component.m_237113_("Annuler"),
                btn -> m_7379_()
        ).bounds(panelX + panelWidth - 60, panelY + 5, 50, 15).build();
        m_142416_(cancelButton);
    }

    private void selectReason(BugReportReason reason) {
        // Clicking another reason just replaces the choice, and submit stays enabled.
        selectedReason = reason;
        submitButton.f_93623_ = true;
    }

    private void submitReport() {
        // The null check backs up the disabled button: with no reason nothing is sent and the
        // screen stays open. The packet's second argument is always null here.
        if (selectedReason != null) {
            // Envoyer au serveur
            ModPackets.sendToServer(new SubmitBugReportPacket(selectedReason, null));

            // Fermer le menu
            m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond
        graphics.m_280509_(0, 0, f_96543_, f_96544_, BG_COLOR);

        // Panel principal
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_COLOR);
        // Border is four 1-pixel strips drawn inside the panel edges.
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY, panelX + 1, panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);

        // Titre
        graphics.m_280137_(f_96547_, "Signaler un bug", panelX + panelWidth / 2, panelY + 10, TITLE_COLOR);
        graphics.m_280137_(f_96547_, "Selectionnez le type de probleme", panelX + panelWidth / 2, panelY + 28, 0xFFAAAAAA);

        // Afficher la raison sélectionnée
        if (selectedReason != null) {
            String text = "Type: " + selectedReason.getDisplayName();
            // Drawn 50 pixels above the panel bottom, just above the submit button at panelHeight
            // - 35, in the reason's colour.
            graphics.m_280137_(f_96547_, text, panelX + panelWidth / 2, panelY + panelHeight - 50, selectedReason.getColor());
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
