/*
 * Checks a player's grounded state for Epic Fight conditions and measures the player's height
 * above the surface of their block column. The condition is stateless, so read and serialize carry
 * nothing.
 */
package com.welrelio.invincible_dmc.conditions;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Passes for a player standing on the ground.
 */
public class GroundedCondition implements Condition<ServerPlayerPatch> {
    public Condition<ServerPlayerPatch> read(CompoundTag compoundTag) {
        return this;
    }

    public CompoundTag serializePredicate() {
        return new CompoundTag();
    }

    @Override
    public boolean predicate(ServerPlayerPatch patch) {
        return check(patch.getOriginal());
    }

    public static boolean check(ServerPlayer player) {
        return player.m_20096_();
    }

    /**
     * Distance from the feet down to the ground surface of the player's column, never negative.
     */
    public static float getHeightAboveGround(ServerPlayer player) {
        // Measured against the MOTION_BLOCKING heightmap of the column, not the block directly
        // below. A value of 70.5 over a surface of 64 gives 6.5, while a player under an overhang
        // at 60 reads 0 instead of -4.
        BlockPos feet = player.m_20183_();
        int ground = player.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, feet.m_123341_(), feet.m_123343_());
        return (float) Math.max(0.0D, player.m_20186_() - ground);
    }

    public List<ParameterEditor> getAcceptingParameters(Screen screen) {
        return null;
    }
}
