/*
 * Keeps a bounded, oldest-first history of one server player's per-tick state for replay, along
 * with stored copies of six equipment slots. The caller drives it with recordTick once per tick.
 * recordAction between ticks tags the next recorded frame, and setTracking(false) pauses both
 * recording and the tick count. Frames are built through ReplayFrame.Builder, with TACZ gun and
 * prone data added when TACZCompat reports TACZ loaded. The export methods turn the buffer and
 * equipment into lists or NBT, and the static fromNbt methods read those NBT forms back.
 */
package com.galratra.tracking;

import com.galratra.compat.tacz.TACZCompat;
import com.galratra.compat.tacz.TACZTracker;
import com.galratra.config.ReplayConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * 单个玩家的事件追踪器
 * 使用环形缓冲区存储最近 N 帧数据 (可配置)
 */
public class PlayerTracker {
    
    private final UUID playerUuid;
    private final String playerName;
    
    /**
     * 环形缓冲区，存储最近 N 个 Tick (可配置)
     */
    private final ArrayDeque<ReplayFrame> frameBuffer;
    
    /**
     * 获取缓冲区大小 (从配置读取)
     */
    public static int getBufferSize() {
        // Read on every call, so a changed config value takes effect at the next recordTick trim.
        return ReplayConfig.getBufferSizeFrames();
    }
    
    /**
     * 装备槽位 (与 EquipmentSlot 顺序一致: HEAD, CHEST, LEGS, FEET, MAINHAND, OFFHAND)
     */
    private final ItemStack[] currentEquipment;
    /**
     * Index i matches slot i of the array in updateEquipment. Entries start at 0, the value
     * computeStackHash returns in the m_41619_ case, so such a slot is never stored and its
     * currentEquipment entry stays null. The export methods map a null entry to an empty stack or
     * an empty tag.
     */
    private int[] equipmentHashCache;
    
    /**
     * 是否正在追踪
     */
    private boolean isTracking = true;
    
    /**
     * 当前 Tick 计数器
     */
    private int tickCounter = 0;
    
    /**
     * 待处理的动作类型 (在下一帧记录)
     */
    private ReplayFrame.ActionType pendingAction = ReplayFrame.ActionType.NONE;
    
    public PlayerTracker(ServerPlayer player) {
        this.playerUuid = player.m_20148_();
        this.playerName = player.m_7755_().getString();
        // The configured size is only an initial capacity, since ArrayDeque grows; the real limit
        // is enforced in recordTick.
        this.frameBuffer = new ArrayDeque<>(getBufferSize());
        this.currentEquipment = new ItemStack[6];
        this.equipmentHashCache = new int[6];
        
        // 初始化装备
        updateEquipment(player);
    }
    
    /**
     * 记录当前帧数据
     */
    public void recordTick(ServerPlayer player) {
        // While paused nothing changes, including pendingAction, which carries over to the first
        // tick after tracking resumes.
        if (!isTracking) return;
        
        // Incremented before the frame is built, so the first frame after construction or clear()
        // has gameTick 1.
        tickCounter++;
        
        // 更新装备缓存 (仅在变化时实际存储)
        updateEquipment(player);
        
        // 创建帧
        Vec3 pos = player.m_20182_();
        Vec3 vel = player.m_20184_();
        
        ReplayFrame.Builder builder = new ReplayFrame.Builder()
            .timestamp(System.currentTimeMillis())
            .gameTick(tickCounter)
            .position(pos)
            .rotation(player.m_146908_(), player.m_146909_(), player.m_6080_())
            .sneaking(player.m_6144_())
            .sprinting(player.m_20142_())
            .swimming(player.m_6069_())
            .onGround(player.m_20096_())
            .flying(player.m_150110_().f_35935_)
            .pose(player.m_20089_())
            .velocity(vel)
            .action(pendingAction)
            .hurtTime(player.f_20916_)
            .health(player.m_21223_())
            .useItemRemainingTicks(player.m_21212_());
        
        // TACZ 枪械状态 (运行时检测)
        if (TACZCompat.isTACZLoaded()) {
            // When no gun state is returned, no gun fields are set, so gunId stays null, but prone
            // is still queried separately.
            TACZTracker.GunState gunState = TACZTracker.getGunState(player);
            if (gunState != null) {
                builder.gunState(
                    gunState.gunId, gunState.aiming, gunState.aimProgress,
                    gunState.reloading, gunState.reloadState, gunState.fireMode,
                    gunState.ammoCount, gunState.sprintTime);
                builder.taczProne(gunState.prone); // 使用持枪状态中的趴姿
            } else {
                // 没枪时也记录趴姿状态
                builder.taczProne(TACZTracker.isPlayerProne(player));
            }
        }
        
        ReplayFrame frame = builder.build();
        
        // 添加到缓冲区 (自动移除最旧的帧)
        while (frameBuffer.size() >= getBufferSize()) {
            frameBuffer.pollFirst();
        }
        // Frames are added at the tail, so iteration runs oldest to newest; the pending action is
        // cleared next so it lands in only one frame.
        frameBuffer.addLast(frame);
        
        // 重置待处理动作
        pendingAction = ReplayFrame.ActionType.NONE;
    }
    
    /**
     * 记录动作 (在下一帧写入)
     */
    public void recordAction(ReplayFrame.ActionType action) {
        // Overwrites any earlier action set since the last recorded tick, so only the latest one
        // reaches a frame.
        this.pendingAction = action;
    }
    
    /**
     * 更新装备缓存
     */
    private void updateEquipment(ServerPlayer player) {
        // This order fixes the index used by both equipment arrays and the NBT list, so reordering
        // it changes how saved lists are read back.
        EquipmentSlot[] slots = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND
        };
        
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack = player.m_6844_(slots[i]);
            int hash = computeStackHash(stack);
            
            // A stack is stored through m_41777_ only when its hash differs from the cached one;
            // stacks with equal hashes count as unchanged.
            if (hash != equipmentHashCache[i]) {
                // 装备变化，复制存储
                currentEquipment[i] = stack.m_41777_();
                equipmentHashCache[i] = hash;
            }
        }
    }
    
    /**
     * 计算物品栈哈希
     */
    private int computeStackHash(ItemStack stack) {
        // Combines the item's hashCode, the m_41613_ value and, when m_41782_ holds, the m_41783_
        // tag's hashCode with multiplier 31; for item hash h, m_41613_ value 3 and no tag the
        // result is 31*h + 3.
        if (stack.m_41619_()) return 0;
        int hash = stack.m_41720_().hashCode();
        hash = 31 * hash + stack.m_41613_();
        if (stack.m_41782_()) {
            hash = 31 * hash + stack.m_41783_().hashCode();
        }
        return hash;
    }
    
    // ==================== 数据导出方法 ====================
    
    /**
     * 获取所有帧 (按时间顺序)
     */
    public List<ReplayFrame> getFrames() {
        // A new list, so later recordTick calls do not change it.
        return new ArrayList<>(frameBuffer);
    }
    
    /**
     * 获取最近的 N 帧
     */
    public List<ReplayFrame> getLastFrames(int count) {
        List<ReplayFrame> allFrames = getFrames();
        // With 50 frames and count 20, start is 30 and frames 30 to 49 are returned; a count above
        // the size yields all frames.
        int start = Math.max(0, allFrames.size() - count);
        return allFrames.subList(start, allFrames.size());
    }
    
    /**
     * 获取当前装备快照 (用于序列化)
     */
    public ItemStack[] getEquipmentSnapshot() {
        ItemStack[] snapshot = new ItemStack[6];
        for (int i = 0; i < 6; i++) {
            snapshot[i] = currentEquipment[i] != null 
                ? currentEquipment[i].m_41777_() 
                : ItemStack.f_41583_;
        }
        return snapshot;
    }
    
    /**
     * 装备列表转 NBT
     */
    public ListTag equipmentToNbt() {
        ListTag list = new ListTag();
        // Writes one tag per slot, six in slot order; null or m_41619_ stacks become an empty
        // CompoundTag so positions stay aligned.
        for (ItemStack stack : currentEquipment) {
            if (stack != null && !stack.m_41619_()) {
                list.add(stack.m_41739_(new CompoundTag()));
            } else {
                list.add(new CompoundTag());
            }
        }
        return list;
    }
    
    /**
     * 从 NBT 恢复装备列表
     */
    public static ItemStack[] equipmentFromNbt(ListTag list) {
        ItemStack[] equipment = new ItemStack[6];
        // Reads at most six entries. A list of four fills slots 0 to 3 here, and the loop below
        // fills 4 and 5 with ItemStack.f_41583_; for a list longer than six that loop does not
        // run.
        for (int i = 0; i < Math.min(6, list.size()); i++) {
            CompoundTag tag = list.m_128728_(i);
            if (tag.m_128456_()) {
                equipment[i] = ItemStack.f_41583_;
            } else {
                equipment[i] = ItemStack.m_41712_(tag);
            }
        }
        // 填充剩余槽位
        for (int i = list.size(); i < 6; i++) {
            equipment[i] = ItemStack.f_41583_;
        }
        return equipment;
    }
    
    /**
     * 帧数据转 NBT
     */
    public ListTag framesToNbt() {
        ListTag list = new ListTag();
        for (ReplayFrame frame : frameBuffer) {
            list.add(frame.toNbt());
        }
        return list;
    }
    
    /**
     * 从 NBT 恢复帧数据列表
     */
    public static List<ReplayFrame> framesFromNbt(ListTag list) {
        List<ReplayFrame> frames = new ArrayList<>();
        // Non-compound entries are skipped, so the result can be shorter than the list; order is
        // kept.
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compound) {
                frames.add(ReplayFrame.fromNbt(compound));
            }
        }
        return frames;
    }
    
    // ==================== Getter ====================
    
    public UUID getPlayerUuid() {
        return playerUuid;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public int getFrameCount() {
        return frameBuffer.size();
    }
    
    public boolean isTracking() {
        return isTracking;
    }
    
    public void setTracking(boolean tracking) {
        this.isTracking = tracking;
    }
    
    /**
     * 清空缓冲区并重置 Tick 计数
     */
    public void clear() {
        // Leaves pendingAction, the tracking flag and the equipment caches as they are.
        frameBuffer.clear();
        tickCounter = 0;
    }
}
