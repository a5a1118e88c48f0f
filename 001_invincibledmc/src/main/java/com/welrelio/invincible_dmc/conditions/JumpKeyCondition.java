/*
 * Epic Fight condition that passes once the jump input has been held for a minimum number of
 * ticks, as reported by PlayerInputState for the player behind the patch. The threshold is clamped
 * to at least 1 both in the constructor and in read, so a configured value of 0 or below still
 * requires a held count of 1.
 */
package com.welrelio.invincible_dmc.conditions;

import com.welrelio.invincible_dmc.client.input.PlayerInputState;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class JumpKeyCondition implements Condition<ServerPlayerPatch> {
    private int minimumHoldTicks = 1;

    public JumpKeyCondition() {
    }

    public JumpKeyCondition(int minimumHoldTicks) {
        this.minimumHoldTicks = Math.max(1, minimumHoldTicks);
    }

    public int getMinimumHoldTicks() {
        return this.minimumHoldTicks;
    }

    /**
     * A tag without minimum_hold_ticks leaves the current value unchanged, and a stored value such
     * as 0 or -5 is raised to 1.
     */
    public Condition<ServerPlayerPatch> read(CompoundTag compoundTag) {
        if (compoundTag.m_128441_("minimum_hold_ticks")) {
            this.minimumHoldTicks = Math.max(1, compoundTag.m_128451_("minimum_hold_ticks"));
        }

        return this;
    }

    public CompoundTag serializePredicate() {
        CompoundTag compoundTag = new CompoundTag();
        compoundTag.m_128405_("minimum_hold_ticks", this.minimumHoldTicks);

        return compoundTag;
    }

    /**
     * With a threshold of 3, held counts of 1 and 2 fail and a count of 3 or more passes.
     */
    @Override
    public boolean predicate(ServerPlayerPatch serverPlayerPatch) {
        // 4 is the input slot tracked for the jump key
        return PlayerInputState.getRemoteHeldTicks(
                        serverPlayerPatch.getOriginal(),
                        4)
                >= this.minimumHoldTicks;
    }

    public List<ParameterEditor> getAcceptingParameters(Screen screen) {
        return null;
    }
}
