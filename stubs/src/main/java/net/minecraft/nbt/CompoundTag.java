/* Stand-in for Minecraft's CompoundTag: named int, long and float values, written to and read from packets. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Holds only int, long and float values, with no strings, lists or nested tags as Minecraft's
 * CompoundTag has.
 */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** getInt (0 when absent) */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** getLong (0 when absent) */
    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    /** getFloat (0 when absent) */
    public float m_128457_(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0.0F;
    }

    /** Wire form: entry count, then name, type (3 int, 4 long, 5 float) and value of each. */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(values.size());
        values.forEach((key, value) -> {
            buffer.m_130070_(key);
            if (value instanceof Integer i) buffer.writeByte(3).writeInt(i);
            else if (value instanceof Long l) buffer.writeByte(4).writeLong(l);
            else buffer.writeByte(5).writeFloat((Float) value);
        });
    }

    public static CompoundTag read(FriendlyByteBuf buffer) {
        CompoundTag tag = new CompoundTag();
        for (int n = buffer.m_130242_(); n > 0; n--) {
            String key = buffer.m_130277_();
            byte type = buffer.readByte();
            // Any type byte other than 3 or 4 is read as a float here, where Minecraft's NBT
            // reader rejects an unknown tag id.
            tag.values.put(key, type == 3 ? (Object) buffer.readInt() : type == 4 ? (Object) buffer.readLong() : (Object) buffer.readFloat());
        }
        return tag;
    }
}
