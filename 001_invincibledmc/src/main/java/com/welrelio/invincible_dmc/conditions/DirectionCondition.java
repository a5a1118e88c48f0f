/*
 * Checks that the player holds one set movement direction. The direction is stored in NBT as its
 * ordinal and tested through ComboDirectionContext using the direction's bit.
 */
package com.welrelio.invincible_dmc.conditions;

import com.welrelio.invincible_dmc.combo.ComboDirectionContext;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Passes while the player holds one movement direction, as the open press snapshot or the
 * client's reported input says.
 */
public class DirectionCondition implements Condition<ServerPlayerPatch> {
    /**
     * Null when unset or when read from an unusable tag; predicate then always fails.
     */
    @Nullable private DirectionalSequenceCondition.Direction direction;

    public DirectionCondition() {
    }

    public DirectionCondition(DirectionalSequenceCondition.Direction direction) {
        this.direction = direction;
    }

    @Nullable
    public DirectionalSequenceCondition.Direction getDirection() {
        return this.direction;
    }

    public Condition<ServerPlayerPatch> read(CompoundTag compoundTag) {
        // A missing key gives -1. Any index outside 0..3, such as -1 or 4, leaves the direction
        // null rather than wrapping it into range.
        int index = compoundTag.m_128441_("direction") ? compoundTag.m_128451_("direction") : -1;
        DirectionalSequenceCondition.Direction[] directions = DirectionalSequenceCondition.Direction.values();
        this.direction = index >= 0 && index < directions.length ? directions[index] : null;
        return this;
    }

    public CompoundTag serializePredicate() {
        CompoundTag tag = new CompoundTag();
        // A null direction writes no key, so reading the tag back yields null again.
        if (this.direction != null) tag.m_128405_("direction", this.direction.ordinal());
        return tag;
    }

    @Override
    public boolean predicate(ServerPlayerPatch patch) {
        // getBit is the ordinal, so LEFT tests bit 2.
        return this.direction != null && ComboDirectionContext.isDown(patch.getOriginal(), this.direction.getBit());
    }

    public List<ParameterEditor> getAcceptingParameters(Screen screen) {
        return null;
    }
}
