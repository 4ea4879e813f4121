/*
 * Lets a user choose a BugResolutionType for the report named by reportId and send it as a
 * ResolveBugReportPacket. m_7856_ places one button per type in a two-column grid, then a confirm
 * and a cancel button below it, and resizes the panel to fit. selectType stores the choice and
 * enables confirm, which it finds by its position among the added widgets. confirm sends the
 * packet and passes null to m_91152_, as do the cancel button and key 256.
 */
package com.galratra.bug.gui;

import com.galratra.bug.BugResolutionType;
import com.galratra.network.ModPackets;
import com.galratra.network.ResolveBugReportPacket;
import com.galratra.report.gui.BlackButton;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Écran pour choisir le type de résolution d'un bug report.
 */
@OnlyIn(Dist.CLIENT)
public class BugResolutionScreen extends Screen {

    private static final int BG_COLOR = 0xFF000000;
    private static final int PANEL_COLOR = 0xCC1A1A1A;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int TITLE_COLOR = 0xFFFFFFFF;

    private final UUID reportId;
    private final String reporterName;
    /**
     * Null until a type button is clicked; confirm sends nothing while it is null.
     */
    private BugResolutionType selectedType = null;

    private int panelX;
    private int panelY;
    private int panelWidth = 420;
    /**
     * Starting height only; m_7856_ overwrites it from the number of button rows.
     */
    private int panelHeight = 220;

    public BugResolutionScreen(UUID reportId, String reporterName) {
        super(Component.m_237113_("Resoudre Bug Report"));
        this.reportId = reportId;
        this.reporterName = reporterName;
    }

    @Override
    protected void m_7856_() {
        panelX = (f_96543_ - panelWidth) / 2;
        // Centred with the current panelHeight, which is 220 on the first run and the adjusted
        // value on any later run.
        panelY = (f_96544_ - panelHeight) / 2;

        // Grille de 2 colonnes - boutons larges pour le texte
        int columnWidth = (panelWidth - 50) / 2;
        int buttonHeight = 24;
        int buttonSpacing = 28;
        int startY = panelY + 55;

        BugResolutionType[] types = BugResolutionType.values();
        for (int i = 0; i < types.length; i++) {
            final BugResolutionType t = types[i];
            // Even indices go left and odd ones right; index 3 is column 1, row 1, at x = panelX +
            // 15 + 195 and y = startY + 28.
            int col = i % 2;
            int row = i / 2;
            int buttonX = panelX + 15 + col * (columnWidth + 10);
            int buttonY = startY + row * buttonSpacing;

            BlackButton btn = BlackButton.blackBuilder(
                    Component.m_237113_(t.getDisplayName()),
                    b -> selectType(t)
            ).bounds(buttonX, buttonY, columnWidth, buttonHeight).build();
            m_142416_(btn);
        }

        // Calculer la position basée sur le nombre de rangées
        int numRows = (types.length + 1) / 2;
        // The bottom buttons sit 15 pixels below the last row slot; for 5 types that is panelY +
        // 55 + 84 + 15, and panelHeight then becomes 154 + 45 = 199.
        int bottomButtonsY = startY + numRows * buttonSpacing + 15;

        // Bouton Confirm - désactivé tant qu'aucun type n'est sélectionné
        BlackButton confirmBtn = BlackButton.blackBuilder(
                Component.m_237113_("Confirmer"),
                btn -> confirm()
        ).bounds(panelX + 15, bottomButtonsY, columnWidth, 24).build();
        // If selectedType is already set when m_7856_ runs again, the new confirm button starts
        // enabled.
        confirmBtn.f_93623_ = selectedType != null;
        // Must be the first widget added after the type buttons, because selectType finds it at
        // index values().length.
        m_142416_(confirmBtn);

        // Bouton Cancel
        m_142416_(BlackButton.blackBuilder(
                Component.m_237113_("Annuler"),
                btn -> {
                    // Does nothing when f_96541_ is null.
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(null);
                    }
                }
        ).bounds(panelX + 25 + columnWidth, bottomButtonsY, columnWidth, 24).build());

        // Ajuster la hauteur du panel
        panelHeight = (bottomButtonsY - panelY) + 45;
    }

    private void selectType(BugResolutionType type) {
        selectedType = type;
        // Activer le bouton Confirm (ajouté juste après les boutons de type)
        if (this.m_6702_().size() > BugResolutionType.values().length) {
            var confirmBtn = this.m_6702_().get(BugResolutionType.values().length);
            if (confirmBtn instanceof BlackButton bb) {
                bb.f_93623_ = true;
            }
        }
    }

    private void confirm() {
        // Needs both a selection and f_96541_; otherwise the click does nothing and the screen
        // stays open.
        if (selectedType != null && this.f_96541_ != null) {
            ModPackets.sendToServer(new ResolveBugReportPacket(reportId, selectedType));
            this.f_96541_.m_91152_(null);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, BG_COLOR);

        // Panel
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_COLOR);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX, panelY, panelX + 1, panelY + panelHeight, BORDER_COLOR);
        graphics.m_280509_(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);

        // Titre
        graphics.m_280137_(this.f_96547_, "Resoudre le bug report", panelX + panelWidth / 2, panelY + 12, TITLE_COLOR);
        graphics.m_280137_(this.f_96547_, "Joueur: " + reporterName, panelX + panelWidth / 2, panelY + 28, 0xFFAAAAAA);

        // The line at panelY + 42 shows either the chosen type in its colour or a prompt, just
        // above the grid at startY = panelY + 55.
        if (selectedType != null) {
            String selectionText = "Selection: " + selectedType.getDisplayName();
            graphics.m_280137_(this.f_96547_, selectionText, panelX + panelWidth / 2, panelY + 42, selectedType.getColor());
        } else {
            graphics.m_280137_(this.f_96547_, "Choisissez une resolution:", panelX + panelWidth / 2, panelY + 42, 0xFF888888);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC pour fermer
        if (keyCode == 256) {
            // Key code 256 closes like the cancel button and is consumed even when f_96541_ is
            // null.
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(null);
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
