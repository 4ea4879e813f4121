/*
 * Captures a nearby player's recent replay frames, equipment and killer flag at a death or
 * disconnect event, and round-trips them through NBT. The tracker constructor trims the tracker's
 * frames to the newest buffer-plus-post-death count, while the public manual constructor takes
 * frames as given. Both public constructors start with no disconnect recorded; only
 * setDisconnected changes that later. toNbt writes the disconnect state, and fromNbt restores it
 * through the private constructor.
 */
package com.galratra.session;

import com.galratra.config.ReplayConfig;
import com.galratra.tracking.PlayerTracker;
import com.galratra.tracking.ReplayFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Stores data about a nearby player during a death/disconnect event.
 */
public class NearbyPlayerData {
    private final UUID playerId;
    private final String playerName;
    private final List<ReplayFrame> frames;
    private final ItemStack[] equipment;
    private final boolean isKiller;
    private boolean disconnectedDuringReplay;
    /**
     * The only mutable state besides the disconnect flag; a value of -1 means no disconnect has
     * been recorded.
     */
    private int disconnectTick; // Tick when player disconnected (-1 if still connected)
    
    /** Maximum number of frames to store (buffer + post-death) */
    private static int getMaxFrames() {
        // Read from config on every call, so later captures use the current settings; for example,
        // 200 buffer frames plus 60 post-death ticks gives a cap of 260.
        return ReplayConfig.getBufferSizeFrames() + ReplayConfig.getPostDeathDurationTicks();
    }
    
    /**
     * Create player data from tracker and current state.
     */
    public NearbyPlayerData(ServerPlayer player, PlayerTracker tracker, boolean isKiller) {
        this.playerId = player.m_20148_();
        this.playerName = player.m_7755_().getString();
        
        // Keep only the most recent frames, up to the configured size
        List<ReplayFrame> allFrames = tracker.getFrames();
        int maxFrames = getMaxFrames();
        // With 300 tracked frames and a cap of 260, subList(40, 300) keeps the newest 260, and the
        // new ArrayList detaches them from the tracker's list.
        if (allFrames.size() > maxFrames) {
            this.frames = new ArrayList<>(allFrames.subList(allFrames.size() - maxFrames, allFrames.size()));
        } else {
            // At or under the cap, the list returned by the tracker is stored as is, without
            // copying here.
            this.frames = allFrames;
        }
        
        this.equipment = tracker.getEquipmentSnapshot();
        this.isKiller = isKiller;
        this.disconnectedDuringReplay = false;
        this.disconnectTick = -1;
    }
    
    /**
     * Create player data manually from given frames and equipment.
     */
    public NearbyPlayerData(UUID playerId, String playerName, List<ReplayFrame> combinedFrames, ItemStack[] equipment, boolean isKiller) {
        this.playerId = playerId;
        this.playerName = playerName;
        // The list and array are kept by reference, so later changes by the caller show through
        // this object.
        this.frames = combinedFrames;
        this.equipment = equipment;
        this.isKiller = isKiller;
        this.disconnectedDuringReplay = false;
        this.disconnectTick = -1;
    }
    
    /**
     * Create player data with disconnect info (for loading from NBT).
     */
    private NearbyPlayerData(UUID playerId, String playerName, List<ReplayFrame> frames, ItemStack[] equipment, boolean isKiller, boolean disconnectedDuringReplay, int disconnectTick) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.frames = frames;
        this.equipment = equipment;
        this.isKiller = isKiller;
        this.disconnectedDuringReplay = disconnectedDuringReplay;
        this.disconnectTick = disconnectTick;
    }
    
    /**
     * May be called more than once, and the last tick wins; nothing resets the flag to connected.
     */
    public void setDisconnected(int tick) {
        this.disconnectedDuringReplay = true;
        this.disconnectTick = tick;
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public List<ReplayFrame> getFrames() {
        return frames;
    }
    
    public ItemStack[] getEquipment() {
        return equipment;
    }
    
    public boolean isKiller() {
        return isKiller;
    }
    
    public boolean isDisconnectedDuringReplay() {
        return disconnectedDuringReplay;
    }
    
    public int getDisconnectTick() {
        return disconnectTick;
    }
    
    /**
     * Serialize to NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        
        tag.m_128362_("playerId", playerId);
        tag.m_128359_("playerName", playerName);
        tag.m_128379_("isKiller", isKiller);
        tag.m_128379_("disconnected", disconnectedDuringReplay);
        // Written even while connected, so the -1 value survives a save and load.
        tag.m_128405_("disconnectTick", disconnectTick);
        
        // Serialize frames
        ListTag framesList = new ListTag();
        for (ReplayFrame frame : frames) {
            framesList.add(frame.toNbt());
        }
        tag.m_128365_("frames", framesList);
        
        // Serialize equipment
        ListTag equipList = new ListTag();
        // The equipment array must not be null, or this loop throws. A null slot, or one failing
        // the stack check, becomes an empty compound so list positions still match slot positions.
        for (ItemStack stack : equipment) {
            if (stack != null && !stack.m_41619_()) {
                equipList.add(stack.m_41739_(new CompoundTag()));
            } else {
                equipList.add(new CompoundTag());
            }
        }
        tag.m_128365_("equipment", equipList);
        
        return tag;
    }
    
    /**
     * Deserialize from NBT.
     */
    public static NearbyPlayerData fromNbt(CompoundTag tag) {
        UUID playerId = tag.m_128342_("playerId");
        String playerName = tag.m_128461_("playerName");
        boolean isKiller = tag.m_128471_("isKiller");
        boolean disconnected = tag.m_128471_("disconnected");
        int disconnectTick = tag.m_128451_("disconnectTick");
        
        // Tag type 10 selects compound entries, matching what toNbt wrote for frames and
        // equipment.
        List<ReplayFrame> frames = PlayerTracker.framesFromNbt(tag.m_128437_("frames", 10));
        ItemStack[] equipment = PlayerTracker.equipmentFromNbt(tag.m_128437_("equipment", 10));
        
        // The private constructor is used so the saved disconnect flag and tick are kept rather
        // than reset.
        return new NearbyPlayerData(playerId, playerName, frames, equipment, isKiller, disconnected, disconnectTick);
    }
}
