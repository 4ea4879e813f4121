/*
 * Lets a staff member give an item back to a player: the client sends the target's UUID and name,
 * the item and a reason, and the server hands over a copy. encode writes the item as a tag between
 * the name and the reason. decode falls back to ItemStack.f_41583_ when no tag is read. handle
 * checks the sender, the permission and the item, then looks the target up by UUID among online
 * players. Depending on the result, the item goes into the target's inventory, is dropped at the
 * target's feet, or the staff member is told the player is offline.
 */
package com.galratra.network;

import com.galratra.GalraTraMod;
import com.galratra.permissions.PermissionManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet client -> serveur pour redonner un item a un joueur (admin).
 */
public class GiveItemPacket {

    private final UUID targetPlayerUuid;
    private final String targetPlayerName;
    /**
     * Travels as a tag, so the client and the server each hold their own stack object.
     */
    private final ItemStack itemToGive;
    private final String reason;

    public GiveItemPacket(UUID targetPlayerUuid, String targetPlayerName, ItemStack itemToGive, String reason) {
        this.targetPlayerUuid = targetPlayerUuid;
        this.targetPlayerName = targetPlayerName;
        this.itemToGive = itemToGive;
        this.reason = reason;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(targetPlayerUuid);
        buf.m_130070_(targetPlayerName);
        // The stack is written into a fresh CompoundTag, which decode turns back into a stack.
        buf.m_130079_(itemToGive.m_41739_(new CompoundTag()));
        buf.m_130070_(reason);
    }

    public static GiveItemPacket decode(FriendlyByteBuf buf) {
        UUID targetUuid = buf.m_130259_();
        String targetName = buf.m_130277_();
        CompoundTag itemTag = buf.m_130260_();
        // A null tag does not fail decoding; the packet carries ItemStack.f_41583_ instead.
        ItemStack item = itemTag != null ? ItemStack.m_41712_(itemTag) : ItemStack.f_41583_;
        String reason = buf.m_130277_();
        return new GiveItemPacket(targetUuid, targetName, item, reason);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // A missing sender ends handling with no reply.
            if (admin == null) return;

            // Verifier la permission admin
            if (!PermissionManager.hasPermission(admin, PermissionManager.Permission.GIVE_ITEMS)) {
                // Unlike ApplySanctionPacket, a missing permission is reported back to the sender.
                admin.m_213846_(Component.m_237113_("Vous n'avez pas la permission.")
                    .m_130938_(s -> s.m_178520_(0xFF5555)));
                return;
            }

            // The item check runs before the target lookup, so a rejected item never reaches the
            // player lookup.
            if (itemToGive.m_41619_()) {
                admin.m_213846_(Component.m_237113_("Item invalide.")
                    .m_130938_(s -> s.m_178520_(0xFF5555)));
                return;
            }

            // Trouver le joueur cible en ligne
            ServerPlayer targetPlayer = admin.f_8924_.m_6846_().m_11259_(targetPlayerUuid);

            if (targetPlayer != null) {
                // Joueur en ligne - tenter de donner l'item
                ItemStack toGive = itemToGive.m_41777_();
                if (targetPlayer.m_150109_().m_36054_(toGive)) {
                    // Item ajoute a l'inventaire
                    admin.m_213846_(Component.m_237113_(String.format(
                        "Item redonne a %s: %s x%d", targetPlayerName,
                        itemToGive.m_41786_().getString(), itemToGive.m_41613_()))
                        .m_130938_(s -> s.m_178520_(0x55FF55)));

                    targetPlayer.m_213846_(Component.m_237113_(String.format(
                        "[Admin] Vous avez recu: %s x%d (raison: %s)",
                        itemToGive.m_41786_().getString(), itemToGive.m_41613_(), reason))
                        .m_130938_(s -> s.m_178520_(0x55FF55)));

                    GalraTraMod.LOGGER.info("[GiveItem] {} a redonne {} x{} a {} (raison: {})",
                        admin.m_7755_().getString(), itemToGive.m_41786_().getString(),
                        itemToGive.m_41613_(), targetPlayerName, reason);
                } else {
                    // Inventaire plein - dropper au sol
                    targetPlayer.m_36176_(toGive, false);
                    admin.m_213846_(Component.m_237113_(String.format(
                        "Inventaire plein - item dropp\u00e9 aux pieds de %s: %s x%d",
                        targetPlayerName, itemToGive.m_41786_().getString(), itemToGive.m_41613_()))
                        .m_130938_(s -> s.m_178520_(0xFFAA00)));
                }
            } else {
                // Joueur hors ligne
                admin.m_213846_(Component.m_237113_(String.format(
                    "Joueur %s hors ligne. Item non redonne.", targetPlayerName))
                    .m_130938_(s -> s.m_178520_(0xFF5555)));
            }
        });
        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
