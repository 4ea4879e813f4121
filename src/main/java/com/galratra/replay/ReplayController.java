package com.galratra.replay;

import com.galratra.GalraTraMod;
import com.galratra.config.ReplayConfig;
import com.galratra.network.ModPackets;
import com.galratra.network.ReplayControlPacket;
import com.galratra.network.StartReplayPacket;
import com.galratra.network.StopReplayPacket;
import com.galratra.session.ReplaySession;
import com.galratra.session.SessionStorage;
import com.galratra.tracking.TrackingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Contrôleur pour démarrer et gérer la session de replay
 */
public class ReplayController {

    /**
     * Both maps are keyed by viewer UUID. An original position is held only while the viewer has
     * an active replay, and they are added, removed and cleared together.
     */
    private static final Map<UUID, ReplaySession> activeReplays = new HashMap<>();
    private static final Map<UUID, Vec3> originalPositions = new HashMap<>();

    /**
     * Démarre une session de replay pour un joueur
     */
    public static boolean startReplay(ServerPlayer viewer, UUID sessionId) {
        SessionStorage storage = TrackingManager.getSessionStorage();
        if (storage == null) {
            viewer.m_213846_(Component.m_237113_("§cSession storage not available"));
            return false;
        }

        ReplaySession session = storage.loadSession(sessionId);
        if (session == null) {
            viewer.m_213846_(Component.m_237113_("§cSession not found: " + sessionId));
            return false;
        }

        return startReplay(viewer, session);
    }

    /**
     * Démarre une session de replay depuis un objet session
     */
    public static boolean startReplay(ServerPlayer viewer, ReplaySession session) {
        UUID viewerId = viewer.m_20148_();

        // Si déjà en replay, stop d'abord
        if (activeReplays.containsKey(viewerId)) {
            stopReplay(viewer);
        }

        // Sauvegarder la position originale pour retour facile
        originalPositions.put(viewerId, viewer.m_20182_());

        // Téléporter légèrement au-dessus de la scène de mort pour voir
        Vec3 deathPos = session.getDeathPosition();
        if (ReplayConfig.TELEPORT_ON_VIEW.get()) {
            // Five blocks above the recorded death position.
            viewer.m_6021_(deathPos.f_82479_, deathPos.f_82480_ + 5, deathPos.f_82481_);
        }

        // Enregistrer le replay actif
        activeReplays.put(viewerId, session);

        // Envoyer au client
        ModPackets.sendToPlayer(new StartReplayPacket(session), viewer);

        viewer.m_213846_(Component.m_237113_("§aStarting replay: " + session.getSummary()));
        viewer.m_213846_(Component.m_237113_("§7Use /replay stop to exit, /replay pause to pause"));

        GalraTraMod.LOGGER.info("Player {} started viewing replay {}",
                viewer.m_7755_().getString(), session.getSessionId());

        return true;
    }

    /**
     * Arrête la session de replay pour un joueur
     */
    public static void stopReplay(ServerPlayer viewer) {
        UUID viewerId = viewer.m_20148_();

        if (!activeReplays.containsKey(viewerId)) {
            return;
        }

        // Envoyer l'ordre d'arrêt au client
        ModPackets.sendToPlayer(new StopReplayPacket(), viewer);

        // Restaurer la position originale
        Vec3 originalPos = originalPositions.remove(viewerId);
        if (originalPos != null) {
            viewer.m_6021_(originalPos.f_82479_, originalPos.f_82480_, originalPos.f_82481_);
        }

        // A missing session is logged as "unknown" instead of failing.
        ReplaySession session = activeReplays.remove(viewerId);

        viewer.m_213846_(Component.m_237113_("§eStopped replay"));

        GalraTraMod.LOGGER.info("Player {} stopped viewing replay {}",
                viewer.m_7755_().getString(),
                session != null ? session.getSessionId() : "unknown");
    }

    /**
     * Pause/Reprise la lecture
     */
    public static void togglePause(ServerPlayer viewer) {
        // The server keeps no paused state; each command only asks the client to toggle.
        if (!activeReplays.containsKey(viewer.m_20148_())) {
            viewer.m_213846_(Component.m_237113_("§cNo active replay"));
            return;
        }

        ModPackets.sendToPlayer(new ReplayControlPacket(ReplayControlPacket.ControlType.PAUSE), viewer);
        viewer.m_213846_(Component.m_237113_("§eToggled pause"));
    }

    /**
     * Change la vitesse de lecture
     */
    public static void setSpeed(ServerPlayer viewer, float speed) {
        if (!activeReplays.containsKey(viewer.m_20148_())) {
            viewer.m_213846_(Component.m_237113_("§cNo active replay"));
            return;
        }

        // Limiter la vitesse entre 0.25x et 2x
        speed = Math.max(0.25f, Math.min(2.0f, speed));

        ModPackets.sendToPlayer(new ReplayControlPacket(ReplayControlPacket.ControlType.SET_SPEED, speed), viewer);
        viewer.m_213846_(Component.m_237113_("§ePlayback speed: " + speed + "x"));
    }

    /**
     * Vérifie si un joueur est en replay
     */
    public static boolean isViewingReplay(ServerPlayer player) {
        return activeReplays.containsKey(player.m_20148_());
    }

    /**
     * Récupère la session de replay active d'un joueur
     */
    @Nullable
    public static ReplaySession getActiveReplay(ServerPlayer player) {
        return activeReplays.get(player.m_20148_());
    }

    /**
     * Oublie tous les replays actifs
     */
    public static void stopAll() {
        // Only forgets state. No stop packet is sent and nobody is teleported back, so viewers
        // stay where they are.
        activeReplays.clear();
        originalPositions.clear();
    }
}
