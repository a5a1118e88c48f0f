/*
 * Epic Fight condition that passes when the server player is off the ground and at least minHeight
 * above it, using GroundedCondition for both tests. The threshold comes either from the
 * constructor or from a tag through read, and serializePredicate writes it back under the same
 * minHeight key.
 */
package com.welrelio.invincible_dmc.conditions;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class AirborneCondition implements Condition<ServerPlayerPatch> {
    private float minHeight;

    public AirborneCondition() {
        this.minHeight = 0.0F;
    }

    public AirborneCondition(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public Condition<ServerPlayerPatch> read(CompoundTag compoundTag) {
        this.minHeight = compoundTag.m_128457_("minHeight");
        return this;
    }

    public CompoundTag serializePredicate() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("minHeight", this.minHeight);
        return tag;
    }

    @Override
    public boolean predicate(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();

        // The grounded test runs first, so a grounded player fails even when minHeight is 0, a
        // threshold that any height reading would otherwise meet.
        if (GroundedCondition.check(player)) {
            return false;
        }

        return GroundedCondition.getHeightAboveGround(player) >= this.minHeight;
    }

    public List<ParameterEditor> getAcceptingParameters(Screen screen) {
        return null;
    }
}
