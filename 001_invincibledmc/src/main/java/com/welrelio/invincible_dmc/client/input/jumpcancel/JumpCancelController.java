/*
 * Detects a fresh jump press on the client and, when every gate passes, gives the player vanilla
 * upward speed while keeping horizontal motion. The caller passes the ticks since the last jump
 * and learns from the return value whether a jump happened.
 */
package com.welrelio.invincible_dmc.client.input.jumpcancel;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

/**
 * DMC jump cancel: on the ground, a new jump press during an Epic Fight action that locks
 * movement (so the vanilla jump cannot happen) jumps anyway. What becomes of the action is the
 * server's call, which sees the jump key through the combo input.
 */
public final class JumpCancelController {
    /** Vanilla jump speed. */
    private static final double JUMP_SPEED = 0.42;
    /** Ticks that must pass after the last jump. */
    private static final int MIN_TICKS_SINCE_JUMP = 4;

    private boolean jumpHeld;

    /** True when it jumped this tick. */
    public boolean tryExecute(Input input, LocalPlayer player, LocalPlayerPatch patch, int tickSinceLastJump) {
        boolean pressed = input.f_108572_ && !jumpHeld;
        // Updated before the gates, so a press rejected here is not retried while the key stays
        // down.
        jumpHeld = input.f_108572_;
        // All gates must pass; with MIN_TICKS_SINCE_JUMP 4, a tickSinceLastJump of 3 is refused
        // and 4 passes, and the m_20096_ check and MOVEMENT_LOCKED state are needed too.
        if (!pressed || tickSinceLastJump < MIN_TICKS_SINCE_JUMP || !player.m_20096_()
                || !patch.getEntityState().getState(EntityState.MOVEMENT_LOCKED)) return false;
        Vec3 motion = player.m_20184_();
        player.m_20256_(new Vec3(motion.f_82479_, JUMP_SPEED, motion.f_82481_));
        return true;
    }
}
