// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (GalraTra test host).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;

/** Named tags; getters return 0, "", false or a new empty tag when the key is absent or of another type. */
public class CompoundTag implements Tag {
    private static final int ANY_NUMERIC = 99;
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps insertion order, so write lists keys in the order they were put; Minecraft's compound
     * uses a hash map, whose order can differ.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    /** put */
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }

    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    /** putUUID: stored as an int array of four ints, as the host does. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        Tag tag = tags.get(key);
        // A missing key gives IllegalArgumentException here, whereas Minecraft's NbtUtils.loadUUID
        // fails on the null tag with NullPointerException.
        if (!(tag instanceof IntArrayTag t) || t.getAsIntArray().length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array of length 4, but found " + tag);
        int[] a = t.getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    private boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == ANY_NUMERIC && tag instanceof NumericTag;
    }

    private NumericTag numeric(String key) {
        return contains(key, ANY_NUMERIC) ? (NumericTag) tags.get(key) : IntTag.valueOf(0);
    }

    /** getInt */
    public int m_128451_(String key) { return numeric(key).getAsInt(); }

    /** getLong */
    public long m_128454_(String key) { return numeric(key).getAsLong(); }

    /** getFloat */
    public float m_128457_(String key) { return numeric(key).getAsFloat(); }

    /** getDouble */
    public double m_128459_(String key) { return numeric(key).getAsDouble(); }

    /** getBoolean */
    public boolean m_128471_(String key) { return numeric(key).getAsByte() != 0; }

    /** getString */
    public String m_128461_(String key) {
        return contains(key, TAG_STRING) ? ((StringTag) tags.get(key)).getAsString() : "";
    }

    /** getCompound: the stored compound itself (not a copy), or a new empty one. */
    public CompoundTag m_128469_(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList: the stored list if its elements have the given type (or it is empty), else a new empty one. */
    public ListTag m_128437_(String key, int elementType) {
        if (!contains(key, TAG_LIST)) return new ListTag();
        ListTag list = (ListTag) tags.get(key);
        return !list.isEmpty() && list.getElementType() != elementType ? new ListTag() : list;
    }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys appear in insertion order, unlike Minecraft's string form, which sorts them.
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
