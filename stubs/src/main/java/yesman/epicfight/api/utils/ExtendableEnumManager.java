/* Stand-in for Epic Fight's ExtendableEnumManager: hands out universal ordinals and finds values by them. */
package yesman.epicfight.api.utils;

import java.util.HashMap;
import java.util.Map;

public class ExtendableEnumManager<T extends ExtendableEnum> {
    private final Map<Integer, T> byOrdinal = new HashMap<>();

    public ExtendableEnumManager(String name) {
    }

    /** Loads an enum class so its constants assign their ordinals. */
    public void registerEnumCls(String modid, Class<? extends T> cls) {
        cls.getEnumConstants();
    }

    /** Called from each constant's constructor: the next free ordinal. */
    public int assign(T value) {
        int ordinal = byOrdinal.size();
        byOrdinal.put(ordinal, value);
        return ordinal;
    }

    public T get(int ordinal) {
        return byOrdinal.get(ordinal);
    }
}
