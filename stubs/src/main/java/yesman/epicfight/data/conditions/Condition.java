/* Stand-in for Epic Fight's Condition: a predicate read from NBT in skill and combo data. */
package yesman.epicfight.data.conditions;

import net.minecraft.nbt.CompoundTag;

public interface Condition<T> {
    CompoundTag serializePredicate();

    boolean predicate(T target);

    /** An editor row of the datapack editor screen. */
    class ParameterEditor {
    }
}
