package com.galratra.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Représente un snapshot complet d'un inventaire/container à un instant T.
 */
public class ContainerSnapshot {
    private final long timestamp;
    private final String containerType; // ex: "modid:golem_menu", "minecraft:chest"
    private final String containerTitle; // Titre de la GUI
    private final int containerSize;     // Taille du container (ex: 27 pour un chest, variable pour custom)
    private final int totalSlots;
    private final ItemStack[] slots;
    private final ItemStack[] playerInventory;
    private final @Nullable BlockPos containerPos;
    private final int containerId;
    
    public ContainerSnapshot(long timestamp, String containerType, String containerTitle, 
                            int containerSize, ItemStack[] slots, 
                            @Nullable BlockPos containerPos, int containerId) {
        // In this short form, totalSlots equals slots.length and the player inventory is empty, so
        // hasPlayerInventory() returns false.
        this(timestamp, containerType, containerTitle, containerSize, slots.length, slots, null, containerPos, containerId);
    }
    
    public ContainerSnapshot(long timestamp, String containerType, String containerTitle, 
                            int containerSlotCount, int totalSlots, ItemStack[] slots, @Nullable ItemStack[] playerInventory,
                            @Nullable BlockPos containerPos, int containerId) {
        this.timestamp = timestamp;
        this.containerType = containerType;
        this.containerTitle = containerTitle;
        // containerSize takes containerSlotCount, which is only the container's own slots;
        // totalSlots covers the whole menu.
        this.containerSize = containerSlotCount;
        this.totalSlots = totalSlots;
        this.containerId = containerId;
        this.containerPos = containerPos;
        
        // Null entries become empty stacks, so no element of slots or playerInventory is ever
        // null; toNbt and getContainerSlots rely on this.
        this.slots = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            this.slots[i] = slots[i] != null ? slots[i].m_41777_() : ItemStack.f_41583_;
        }
        
        if (playerInventory != null) {
            this.playerInventory = new ItemStack[playerInventory.length];
            for (int i = 0; i < playerInventory.length; i++) {
                this.playerInventory[i] = playerInventory[i] != null ? playerInventory[i].m_41777_() : ItemStack.f_41583_;
            }
        } else {
            // A missing player inventory is stored as a zero-length array, never as null.
            this.playerInventory = new ItemStack[0];
        }
    }
    
    /**
     * Retourne le timestamp du snapshot.
     */
    public long getTimestamp() { return timestamp; }
    
    /**
     * Retourne le type de container (ID du registre).
     */
    public String getContainerType() { return containerType; }
    
    /**
     * Retourne le titre de la GUI.
     */
    public String getContainerTitle() { return containerTitle; }
    
    /**
     * Retourne la taille du container (nombre de slots du container lui-même).
     * Ex: 27 pour un chest, 9 pour une hotbar custom.
     */
    public int getContainerSize() { return containerSize; }
    
    /**
     * Retourne le nombre total de slots dans le menu (container + inventaire joueur).
     */
    public int getTotalSlots() { return totalSlots; }
    
    /**
     * Retourne les slots du menu (container + joueur).
     */
    public ItemStack[] getSlots() { return slots; }
    
    /**
     * Retourne l'inventaire du joueur séparément.
     */
    public ItemStack[] getPlayerInventory() { return playerInventory; }
    
    /**
     * Vérifie si l'inventaire du joueur est séparé des slots du container.
     */
    public boolean hasPlayerInventory() { return playerInventory.length > 0; }
    
    /**
     * Retourne la position du container (null si pas un block entity).
     */
    public @Nullable BlockPos getContainerPos() { return containerPos; }
    
    /**
     * Retourne l'ID du container.
     */
    public int getContainerId() { return containerId; }
    
    /**
     * Retourne les slots du container (exclut l'inventaire joueur).
     */
    public ItemStack[] getContainerSlots() {
        // Returns the first min(containerSize, slots.length) entries. For example, containerSize
        // 27 with 63 menu slots gives 27 entries, and a size of zero or less gives an empty array.
        if (containerSize <= 0) return new ItemStack[0];
        ItemStack[] result = new ItemStack[Math.min(containerSize, slots.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = slots[i] != null ? slots[i].m_41777_() : ItemStack.f_41583_;
        }
        return result;
    }
    
    /**
     * Vérifie si c'est un GUI personnalisé (modded).
     */
    public boolean isCustomGui() {
        // A null or empty title is not custom, and neither are the listed vanilla names in English
        // or French in any case. A title still starting with "container." is treated as an
        // unresolved key and is not custom either. Every other title counts as custom.
        if (containerTitle == null || containerTitle.isEmpty()) {
            return false;
        }
        // Vérifier si c'est un GUI standard (Chest, Chest grand, etc.)
        String lower = containerTitle.toLowerCase();
        if (lower.equals("chest") || lower.equals("coffre") ||
                 lower.equals("large chest") || lower.equals("grand coffre") ||
                 lower.equals("furnace") || lower.equals("four") ||
                 lower.equals("crafting") || lower.equals("fabrication") ||
                 lower.equals("dispenser") || lower.equals("distributeur") ||
                 lower.equals("dropper") || lower.equals("dropper") ||
                 lower.equals("hopper") || lower.equals("entonnoir") ||
                 lower.equals("brewing stand") || lower.equals("alambic") ||
                 lower.equals("enchanting table") || lower.equals("table d'enchantement") ||
                 lower.equals("anvil") || lower.equals("enclume") ||
                 lower.equals("beacon") || lower.equals("balise") ||
                 lower.equals("shulker box") || lower.equals("boite de shulker")) {
            return false;
        }
        // Clé de traduction vanilla non résolue
        return !containerTitle.startsWith("container.");
    }
    
    /**
     * Calcule le nombre de lignes de slots (pour l'affichage).
     */
    public int getRows() {
        // Rounds up to whole rows of 9: 27 gives 3, 10 gives 2 and 0 gives 0.
        return (int) Math.ceil(containerSize / 9.0);
    }
    
    /**
     * Sérialise le snapshot en NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        
        tag.m_128356_("timestamp", timestamp);
        tag.m_128359_("containerType", containerType);
        // A null title is written as an empty string, so isCustomGui returns the same result after
        // a round trip.
        tag.m_128359_("containerTitle", containerTitle != null ? containerTitle : "");
        tag.m_128405_("containerSize", containerSize);
        tag.m_128405_("totalSlots", totalSlots);
        tag.m_128405_("containerId", containerId);
        
        // Position keys are written only when a position exists; fromNbt checks posX alone before
        // restoring it.
        if (containerPos != null) {
            tag.m_128405_("posX", containerPos.m_123341_());
            tag.m_128405_("posY", containerPos.m_123342_());
            tag.m_128405_("posZ", containerPos.m_123343_());
        }
        
        // Sauvegarder les slots non vides
        ListTag slotsList = new ListTag();
        // Only non-empty slots are written, each with its index; fromNbt fills the gaps with empty
        // stacks.
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].m_41619_()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.m_128405_("slot", i);
                slotTag.m_128365_("item", slots[i].m_41739_(new CompoundTag()));
                slotsList.add(slotTag);
            }
        }
        tag.m_128365_("slots", slotsList);
        
        // Sauvegarder l'inventaire du joueur si séparé
        if (playerInventory.length > 0) {
            ListTag invList = new ListTag();
            for (int i = 0; i < playerInventory.length; i++) {
                if (!playerInventory[i].m_41619_()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.m_128405_("slot", i);
                    slotTag.m_128365_("item", playerInventory[i].m_41739_(new CompoundTag()));
                    invList.add(slotTag);
                }
            }
            tag.m_128365_("playerInventory", invList);
        }
        
        return tag;
    }
    
    /**
     * Désérialise depuis NBT.
     */
    public static ContainerSnapshot fromNbt(CompoundTag tag) {
        long timestamp = tag.m_128454_("timestamp");
        String containerType = tag.m_128461_("containerType");
        String containerTitle = tag.m_128461_("containerTitle");
        int containerSize = tag.m_128451_("containerSize");
        // Tags without totalSlots fall back to containerSize.
        int totalSlots = tag.m_128441_("totalSlots") ? tag.m_128451_("totalSlots") : containerSize;
        int containerId = tag.m_128451_("containerId");
        
        @Nullable BlockPos pos = null;
        if (tag.m_128441_("posX")) {
            pos = new BlockPos(
                tag.m_128451_("posX"),
                tag.m_128451_("posY"),
                tag.m_128451_("posZ")
            );
        }
        
        // Charger les slots (container)
        ItemStack[] slots = new ItemStack[totalSlots];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = ItemStack.f_41583_;
        }
        
        // 10 = type NBT compound
        ListTag slotsList = tag.m_128437_("slots", 10);
        for (int i = 0; i < slotsList.size(); i++) {
            CompoundTag slotTag = slotsList.m_128728_(i);
            int slotIndex = slotTag.m_128451_("slot");
            // Indexes outside the array are skipped instead of throwing.
            if (slotIndex >= 0 && slotIndex < slots.length) {
                slots[slotIndex] = ItemStack.m_41712_(slotTag.m_128469_("item"));
            }
        }
        
        // Charger l'inventaire du joueur si présent
        ItemStack[] playerInventory = null;
        if (tag.m_128441_("playerInventory")) {
            // The player inventory always reloads as 36 slots no matter how many were saved;
            // entries at index 36 or higher are dropped by the bound check below.
            playerInventory = new ItemStack[36]; // 36 slots de l'inventaire joueur
            for (int i = 0; i < playerInventory.length; i++) {
                playerInventory[i] = ItemStack.f_41583_;
            }
            
            ListTag invList = tag.m_128437_("playerInventory", 10);
            for (int i = 0; i < invList.size(); i++) {
                CompoundTag slotTag = invList.m_128728_(i);
                int slotIndex = slotTag.m_128451_("slot");
                if (slotIndex >= 0 && slotIndex < playerInventory.length) {
                    playerInventory[slotIndex] = ItemStack.m_41712_(slotTag.m_128469_("item"));
                }
            }
        }
        
        return new ContainerSnapshot(timestamp, containerType, containerTitle, containerSize, 
                                     totalSlots, slots, playerInventory, pos, containerId);
    }
}
