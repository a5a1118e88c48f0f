/*
 * Combo input interface; every enum class registered with ENUM_MANAGER draws its ordinals from the
 * same combo_type manager.
 */
package com.welrelio.invincible_dmc.api.skill;

import java.util.List;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

/**
 * An input that moves a combo tree to its next node. Values from every registered enum class share
 * one ordinal space, which is also the wire form of a combo command's type.
 */
public interface ComboType extends ExtendableEnum {
    ExtendableEnumManager<ComboType> ENUM_MANAGER = new ExtendableEnumManager<>("combo_type");

    /**
     * Variants of this input (a node may branch on them); a plain key has none.
     */
    default List<ComboType> getSubTypes() {
        // Returns an empty immutable list, so callers must not add to it.
        return List.of();
    }
}
