/*
 * Groups the actions of one container interaction into a session tied to a player and an opening
 * ContainerSnapshot. The public constructor takes startTime from the snapshot's timestamp and
 * records a CONTAINER_OPEN action. addAction appends an action and sets endTime to its timestamp.
 * close records CONTAINER_CLOSE and sets closed, after which both methods ignore further calls.
 * Duration, formatted text and the summary come from startTime, endTime and the action list. toNbt
 * and fromNbt store the whole session, with each action's own NBT, and rebuild it through the
 * private constructor.
 */
package com.galratra.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Represents a complete container interaction session.
 * Contains the opening snapshot, all actions, and the closing state.
 */
public class InventorySession {
    /**
     * Random for each new session; fromNbt restores the stored value instead.
     */
    private final UUID sessionId;
    private final UUID playerUuid;
    private final String playerName;
    private final long startTime;
    /**
     * Starts equal to startTime, so getDuration is 0 until an action is added or the session
     * closes.
     */
    private long endTime;
    private final ContainerSnapshot snapshot;
    private final List<InventoryAction> actions;
    private boolean closed;

    public InventorySession(UUID playerUuid, String playerName, ContainerSnapshot snapshot) {
        this.sessionId = UUID.randomUUID();
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.startTime = snapshot.getTimestamp();
        this.endTime = startTime;
        this.snapshot = snapshot;
        this.actions = new ArrayList<>();
        this.closed = false;

        // Add the opening action
        actions.add(InventoryAction.containerOpen(startTime));
    }

    // Private constructor for deserialization
    private InventorySession(UUID sessionId, UUID playerUuid, String playerName,
                             long startTime, long endTime, ContainerSnapshot snapshot,
                             List<InventoryAction> actions, boolean closed) {
        this.sessionId = sessionId;
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.snapshot = snapshot;
        // The list is stored as given and no opening action is added here, so a loaded session
        // keeps exactly the actions that were saved.
        this.actions = actions;
        this.closed = closed;
    }

    /**
     * Add an action to this session.
     */
    public void addAction(InventoryAction action) {
        // A closed session drops the action without any signal. endTime takes the action's
        // timestamp even when it is earlier than the current value, which can make getDuration
        // negative.
        if (!closed) {
            actions.add(action);
            endTime = action.getTimestamp();
        }
    }

    /**
     * Close the session.
     */
    public void close(long timestamp) {
        // A second call does nothing, so a session holds at most one CONTAINER_CLOSE, added by
        // this method.
        if (!closed) {
            actions.add(InventoryAction.containerClose(timestamp));
            this.endTime = timestamp;
            this.closed = true;
        }
    }

    // Getters

    public UUID getSessionId() {
        return sessionId;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ContainerSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Returns the live list; adding to it directly bypasses both the closed check and the endTime
     * update.
     */
    public List<InventoryAction> getActions() {
        return actions;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Gets the duration of this session in milliseconds.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    /**
     * Gets a human-readable duration string.
     */
    public String getDurationFormatted() {
        // With 75300 ms, seconds is 75, so the result is "1m 15s"; with 4560 ms it is "4.5s",
        // because only the tenths digit of the milliseconds is shown.
        long durationMs = getDuration();
        long seconds = durationMs / 1000;
        long millis = durationMs % 1000;

        if (seconds >= 60) {
            long minutes = seconds / 60;
            seconds = seconds % 60;
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%d.%ds", seconds, millis / 100);
        }
    }

    /**
     * Gets a summary string for this session.
     */
    public String getSummary() {
        // Only slot clicks, shift-clicks and hotbar swaps are counted
        int actionCount = 0;
        for (InventoryAction action : actions) {
            if (action.getActionType() == InventoryAction.ActionType.SLOT_CLICK ||
                    action.getActionType() == InventoryAction.ActionType.QUICK_MOVE ||
                    action.getActionType() == InventoryAction.ActionType.HOTBAR_SWAP) {
                actionCount++;
            }
        }

        // An empty title falls back to the container type; the result reads like "<type> -
        // <player> (3 actions, 4.5s)".
        return String.format("%s - %s (%d actions, %s)",
                snapshot.getContainerTitle().isEmpty() ? snapshot.getContainerType() : snapshot.getContainerTitle(),
                playerName,
                actionCount,
                getDurationFormatted());
    }

    /**
     * Serializes this session to NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("sessionId", sessionId);
        tag.m_128362_("playerUuid", playerUuid);
        tag.m_128359_("playerName", playerName);
        tag.m_128356_("startTime", startTime);
        tag.m_128356_("endTime", endTime);
        tag.m_128379_("closed", closed);
        tag.m_128365_("snapshot", snapshot.toNbt());

        ListTag actionsList = new ListTag();
        for (InventoryAction action : actions) {
            actionsList.add(action.toNbt());
        }
        tag.m_128365_("actions", actionsList);

        return tag;
    }

    /**
     * Deserializes a session from NBT.
     */
    public static InventorySession fromNbt(CompoundTag tag) {
        UUID sessionId = tag.m_128342_("sessionId");
        UUID playerUuid = tag.m_128342_("playerUuid");
        String playerName = tag.m_128461_("playerName");
        long startTime = tag.m_128454_("startTime");
        long endTime = tag.m_128454_("endTime");
        boolean closed = tag.m_128471_("closed");
        ContainerSnapshot snapshot = ContainerSnapshot.fromNbt(tag.m_128469_("snapshot"));

        List<InventoryAction> actions = new ArrayList<>();
        ListTag actionsList = tag.m_128437_("actions", 10); // 10 = CompoundTag
        for (int i = 0; i < actionsList.size(); i++) {
            actions.add(InventoryAction.fromNbt(actionsList.m_128728_(i)));
        }

        // The stored closed flag is restored, so a session saved after close still rejects new
        // actions after loading.
        return new InventorySession(sessionId, playerUuid, playerName, startTime, endTime, snapshot, actions, closed);
    }
}
