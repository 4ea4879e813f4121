package com.galratra.replay;

import com.mojang.authlib.GameProfile;
import com.galratra.GalraTraMod;
import com.galratra.tracking.ReplayFrame;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class FakePlayerEntity extends RemotePlayer {

    private final String displayName;
    private final ItemStack[] equipment;
    /**
     * Only stored and exposed here; nothing in this class reads isGhost or alpha.
     */
    private boolean isGhost = true;
    private float alpha = 0.7f;

    // Frame actuelle et suivante pour interpolation
    private ReplayFrame currentFrame;
    private ReplayFrame nextFrame;
    private float interpolation = 0;

    // Dernière position pour calculer la vitesse (limbSwing correct)
    private Vec3 lastPos = null;
    private float limbSwing = 0;
    private float limbSwingAmount = 0;
    
    private net.minecraft.world.entity.Pose forcedPose = null;
    private boolean taczProne = false; // État couché forcé via TACZ
    private boolean showDisconnectIndicator = false;
    private int disconnectTick = -1;
    private int replayDeathTick = -1;

    public FakePlayerEntity(ClientLevel level, UUID uuid, String name, ItemStack[] equipment) {
        super(level, new GameProfile(uuid, name));
        this.displayName = name;
        this.equipment = equipment;

        this.f_19794_ = true; // noPhysics = true pour fantôme

        // Rendre le joueur invulnérable
        this.m_20331_(true);

        // Appliquer l'équipement
        applyEquipment();
    }

    /**
     * Applique l'équipement sur l'entité
     */
    private void applyEquipment() {
        if (equipment == null) {
            GalraTraMod.LOGGER.warn("FakePlayer {}: equipment is null!", displayName);
            return;
        }

        // Order must match the index layout of the equipment array: 0 to 3 are armour from head to
        // feet, 4 is main hand and 5 is offhand. The main-hand log below relies on index 4.
        EquipmentSlot[] slots = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND
        };

        // Math.min guards against arrays shorter than six. Slots past the array's end are neither
        // set nor cleared, so a refresh with a shorter array leaves their old items. Entries
        // beyond six are ignored.
        for (int i = 0; i < Math.min(slots.length, equipment.length); i++) {
            if (equipment[i] != null && !equipment[i].m_41619_()) {
                this.m_8061_(slots[i], equipment[i].m_41777_());
            } else {
                // S'assurer que l'emplacement est vide si l'item est null
                this.m_8061_(slots[i], ItemStack.f_41583_);
            }
        }

        // Debug: afficher ce qui est tenu dans la main principale
        ItemStack mainHand = equipment.length > 4 ? equipment[4] : ItemStack.f_41583_;
        if (mainHand != null && !mainHand.m_41619_()) {
            GalraTraMod.LOGGER.debug("FakePlayer {}: main hand = {}",
                    displayName, mainHand.m_41720_());
        }
    }

    /**
     * Force la mise à jour de l'équipement
     */
    public void refreshEquipment() {
        applyEquipment();
    }

    /**
     * Applique une frame de replay (sans interpolation)
     */
    public void applyFrame(ReplayFrame frame) {
        if (frame == null) return;

        this.currentFrame = frame;

        // Mettre à jour la dernière position AVANT de changer la position actuelle
        this.f_19790_ = this.m_20185_();
        this.f_19791_ = this.m_20186_();
        this.f_19792_ = this.m_20189_();

        // Position - c'est la position des PIEDS
        Vec3 pos = frame.getPosition();
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        // Calculer la vitesse pour la rotation limb (walk animation)
        updateLimbSwing();

        // Rotation du corps et de la tête
        this.m_146922_(frame.getYaw());
        this.m_146926_(frame.getPitch());
        this.m_5616_(frame.getHeadYaw());

        // Important: mettre à jour les rotations précédentes pour une interpolation fluide
        this.f_19859_ = frame.getYaw();
        this.f_19860_ = frame.getPitch();
        this.f_20886_ = frame.getHeadYaw();
        this.f_20883_ = frame.getYaw();
        this.f_20884_ = frame.getYaw();

        // États
        this.m_20260_(frame.isSneaking());
        this.m_6858_(frame.isSprinting());
        this.m_20282_(frame.isSwimming());
        this.m_6853_(frame.isOnGround());
        this.taczProne = frame.isTaczProne();
        
        // Pose
        net.minecraft.world.entity.Pose targetPose = frame.getPose();
        
        // Prone wins over sneaking and over the recorded pose, and it clears the swimming flag set
        // just above.
        if (frame.isTaczProne()) {
            targetPose = net.minecraft.world.entity.Pose.SWIMMING;
            this.m_20282_(false); // Pas de nage via le flag de l'entité
        } else if (frame.isSneaking() && targetPose == net.minecraft.world.entity.Pose.STANDING) {
            // Si la pose n'est pas à jour mais que le flag sneaking l'est, forcer la pose accroupie
            targetPose = net.minecraft.world.entity.Pose.CROUCHING;
        }
        
        this.m_20124_(targetPose);
        // Once any frame is applied, forcedPose is non-null, and the pose override returns it from
        // then on.
        this.forcedPose = targetPose;
        // Any failure here is swallowed, so hurtTime, the death state and the arm swing below are
        // still applied.
        try {
            this.setForcedPose(frame.isTaczProne() ? net.minecraft.world.entity.Pose.SWIMMING : null);
        } catch (Throwable e) {
        }
        
        // hurtTime pour l'effet de dégâts
        this.f_20916_ = frame.getHurtTime();

        // deathTime (f_20919_) pour l'animation de mort
        if (frame.getHealth() <= 0) {
            // A constant, not a counter: every frame with health at or below zero shows the same
            // death state, and any positive health resets it to 0.
            this.f_20919_ = 19;
        } else {
            this.f_20919_ = 0;
        }

        // Animation de bras si action
        if (frame.getAction() == ReplayFrame.ActionType.ATTACK ||
                frame.getAction() == ReplayFrame.ActionType.SWING_ARM) {
            // Fires on every call whose frame carries the action, so applying the same frame
            // repeatedly restarts the swing each time.
            this.m_6674_(this.m_7655_());
        }
    }


    /**
     * Définit les frames pour l'interpolation
     */
    public void setInterpolationFrames(ReplayFrame current, ReplayFrame next, float t) {
        this.currentFrame = current;
        this.nextFrame = next;
        this.interpolation = t;
    }

    /**
     * Applique l'interpolation entre les frames
     */
    public void applyInterpolated() {
        // With no current frame yet, the entity keeps whatever state it had.
        if (currentFrame == null) return;

        if (nextFrame == null || interpolation <= 0) {
            applyFrame(currentFrame);
            return;
        }

        // Interpoler la position - position des PIEDS
        Vec3 pos1 = currentFrame.getPosition();
        Vec3 pos2 = nextFrame.getPosition();

        double x = lerp(pos1.f_82479_, pos2.f_82479_, interpolation);
        double y = lerp(pos1.f_82480_, pos2.f_82480_, interpolation);
        double z = lerp(pos1.f_82481_, pos2.f_82481_, interpolation);

        // Sauvegarder l'ancienne position pour calculer la vitesse
        this.f_19790_ = this.m_20185_();
        this.f_19791_ = this.m_20186_();
        this.f_19792_ = this.m_20189_();

        this.m_6034_(x, y, z);

        // Calculer la vitesse pour l'animation de marche
        updateLimbSwing();

        // Interpoler les rotations
        float yaw = lerpAngle(currentFrame.getYaw(), nextFrame.getYaw(), interpolation);
        float pitch = lerp(currentFrame.getPitch(), nextFrame.getPitch(), interpolation);
        float headYaw = lerpAngle(currentFrame.getHeadYaw(), nextFrame.getHeadYaw(), interpolation);

        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.m_5616_(headYaw);

        // Important: mettre à jour les rotations précédentes pour éviter les saccades
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
        this.f_20886_ = headYaw;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;

        // Discrete states are not blended. They come from currentFrame and switch only when the
        // next frame becomes current.
        this.m_20260_(currentFrame.isSneaking());
        this.m_6858_(currentFrame.isSprinting());
        this.m_20282_(currentFrame.isSwimming());
        this.taczProne = currentFrame.isTaczProne();
        
        // Pose (même logique que applyFrame, sans interpolation)
        net.minecraft.world.entity.Pose targetPose = currentFrame.getPose();
        
        if (currentFrame.isTaczProne()) {
            targetPose = net.minecraft.world.entity.Pose.SWIMMING;
        } else if (currentFrame.isSneaking() && targetPose == net.minecraft.world.entity.Pose.STANDING) {
            targetPose = net.minecraft.world.entity.Pose.CROUCHING;
        }
        
        this.m_20124_(targetPose);
        this.forcedPose = targetPose;
        try {
            this.setForcedPose(currentFrame.isTaczProne() ? net.minecraft.world.entity.Pose.SWIMMING : null);
        } catch (Throwable e) {
        }
        
        this.f_20916_ = currentFrame.getHurtTime();

        if (currentFrame.getHealth() <= 0) {
            this.f_20919_ = 19;
        } else {
            this.f_20919_ = 0;
        }

        // Animation de bras si action
        if (currentFrame.getAction() == ReplayFrame.ActionType.ATTACK ||
                currentFrame.getAction() == ReplayFrame.ActionType.SWING_ARM) {
            this.m_6674_(this.m_7655_());
        }
    }

    /**
     * Met à jour limbSwing et limbSwingAmount basé sur le mouvement réel
     */
    private void updateLimbSwing() {
        // Speed is measured against lastPos, which is kept separately from the previous-position
        // fields. On the first call lastPos is null, so the distance is 0.
        Vec3 currentPos = this.m_20182_();
        if (lastPos == null) lastPos = currentPos; // Première frame: pas de mouvement

        // Calculer la distance parcourue (vitesse horizontale)
        double dx = currentPos.f_82479_ - lastPos.f_82479_;
        double dz = currentPos.f_82481_ - lastPos.f_82481_;
        // Horizontal only, so falling or jumping does not move the legs.
        float distance = (float) Math.sqrt(dx * dx + dz * dz);

        // Facteur de mouvement (0 si immobile, augmente avec la vitesse)
        float targetSwingAmount = Math.min(distance * 4.0f, 1.0f);

        // Lisser la transition du swing amount (comme en Minecraft)
        this.limbSwingAmount += (targetSwingAmount - this.limbSwingAmount) * 0.4f;

        // Incrémenter le limbSwing basé sur la distance réelle parcourue
        this.limbSwing += distance * 0.6f;

        // Appliquer à l'animation
        this.f_267362_.m_267566_(this.limbSwingAmount, 0.4f);

        // Sauvegarder la position actuelle pour le prochain tick
        this.lastPos = currentPos;
    }

    private float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private double lerp(double a, double b, float t) {
        return a + (b - a) * t;
    }

    private float lerpAngle(float a, float b, float t) {
        // Takes the short way round. For a=350 and b=10, diff -340 becomes +20, and t=0.5 gives
        // 360. The result is not wrapped back into range.
        float diff = b - a;
        while (diff < -180) diff += 360;
        while (diff > 180) diff -= 360;
        return a + diff * t;
    }

    /**
     * Override - forcer la pose basée sur nos frames
     */
    @Override
    public net.minecraft.world.entity.Pose m_20089_() {
        // Lets recorded frames decide the pose instead of the inherited pose logic.
        if (forcedPose != null) {
            return forcedPose;
        }
        return super.m_20089_();
    }

    /**
     * Retourne si le joueur est en état de nage forcé par TACZ
     */
    public boolean isTaczProne() {
        return taczProne;
    }

    /**
     * Override - bloquer la fonctionnalité de nage normale si TACZ prone
     */
    @Override
    public float m_20998_(float partialTick) {
        // While prone the value is fixed at 1.0 for every partial tick instead of the inherited
        // one.
        if (taczProne) {
            return 1.0f;
        }
        return super.m_20998_(partialTick);
    }

    /**
     * Override - forcer le rendu comme nageant si nécessaire
     */
    @Override
    public boolean m_6067_() {
        return taczProne || super.m_6067_();
    }

    // === Overrides pour empêcher les interactions ===

    @Override
    public boolean m_5833_() {
        return false;
    }

    @Override
    public boolean m_7500_() {
        return false;
    }


    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Left empty so pushes cannot drift the entity away from its recorded position between frames.
     */
    @Override
    public void m_5997_(double x, double y, double z) {
        // Ne pas appliquer le knockback
    }

    // === Getters ===

    public boolean isGhost() {
        return isGhost;
    }

    public void setGhost(boolean ghost) {
        this.isGhost = ghost;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getReplayDisplayName() {
        return displayName;
    }

    /**
     * Définit l'info de mort du joueur
     * @param deathTick Le tick où le joueur est mort (-1 si vivant)
     */
    public void setDeathInfo(int deathTick) {
        this.replayDeathTick = deathTick;
    }

    /**
     * Vérifie si le joueur est mort au tick actuel du replay
     */
    public boolean isDeadAt(int currentTick) {
        // -1 means alive. The death tick itself already counts as dead.
        return replayDeathTick >= 0 && currentTick >= replayDeathTick;
    }

    /**
     * Retourne le tick de mort du joueur
     */
    public int getReplayDeathTick() {
        return replayDeathTick;
    }

    /**
     * Définit l'info de disconnect du joueur
     * @param showIndicator Si on doit afficher l'indicateur DECO
     * @param disconnectTick Le tick où le joueur s'est déconnecté
     */
    public void setDisconnectInfo(boolean showIndicator, int disconnectTick) {
        this.showDisconnectIndicator = showIndicator;
        this.disconnectTick = disconnectTick;
    }

    /**
     * Vérifie si l'indicateur DECO doit être affiché
     * @return true si on veut afficher l'indicateur de déconnexion
     */
    public boolean shouldShowDisconnectIndicator() {
        return showDisconnectIndicator;
    }

    /**
     * Retourne le tick de disconnect
     */
    public int getDisconnectTick() {
        return disconnectTick;
    }

    /**
     * Vérifie si le joueur est déconnecté au tick actuel du replay
     * @param currentTick Le tick actuel du replay
     * @return true si l'indicateur est actif et que le tick actuel >= tick de déconnexion
     */
    public boolean isDisconnectedAt(int currentTick) {
        // Requires the indicator to be enabled and a non-negative tick. The disconnect tick itself
        // counts as disconnected.
        return showDisconnectIndicator && disconnectTick >= 0 && currentTick >= disconnectTick;
    }
}
