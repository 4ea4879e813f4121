// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (GalraTra test host).
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** An item, a count and an optional tag. Saved as {id:"minecraft:diamond", Count:1b, tag:{...}}. */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);
    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** of: reads what save wrote; an unknown id gives an empty stack. */
    public static ItemStack m_41712_(CompoundTag nbt) {
        try {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(nbt.m_128461_("id")));
            int count = nbt.get("Count") instanceof NumericTag n ? n.getAsByte() : 0;
            ItemStack stack = new ItemStack(item, count);
            if (nbt.get("tag") instanceof CompoundTag t) stack.tag = t.copy();
            return stack;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /** save: writes id, Count (byte) and tag (a copy) into the given compound and returns it. */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        nbt.m_128365_("Count", ByteTag.valueOf((byte) count));
        if (tag != null) nbt.m_128365_("tag", tag.copy());
        return nbt;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    /** getItem: AIR when empty. */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** getCount: 0 when empty. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    public void grow(int n) { m_41764_(count + n); }

    public void shrink(int n) { grow(-n); }

    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    public ItemStack split(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack part = m_41777_();
        if (!part.m_41619_()) part.m_41764_(taken);
        shrink(taken);
        return part;
    }

    /** copy: EMPTY when empty; the tag is copied. */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** getHoverName: the custom name in tag.display.Name (JSON text), else the item's name. */
    public Component m_41786_() {
        if (tag != null && tag.m_128469_("display").get("Name") instanceof StringTag s) {
            try {
                JsonElement json = JsonParser.parseString(s.getAsString());
                if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
                if (json.isJsonObject() && json.getAsJsonObject().has("text"))
                    return Component.m_237113_(json.getAsJsonObject().get("text").getAsString());
            } catch (RuntimeException ignored) {
                // not a text component: the host falls back to the item's name
            }
        }
        return m_41720_().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    /** matches: same item, count and tag (both empty also match). */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
