/*
 * Holds the jump-edge and cooldown state for the client's enemy step across ticks. captureInput
 * must run before Epic Fight reads the input and tryExecute after it, while beginTick counts the
 * cooldown down. tryExecute uses up the captured press, picks the nearest living entity within
 * reach, replaces the player's vertical speed and sends the chosen entity's id to the server.
 */
package com.welrelio.invincible_dmc.client.input.enemystep;

import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPEnemyStep;

import java.util.Comparator;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * DMC enemy step: a new jump press in mid-air next to a living entity kicks off it into a fresh
 * jump. The press is captured before Epic Fight reads the input; the step is tried after.
 */
public final class EnemyStepController {
    /** How far around the player's box an entity can be stepped off. */
    private static final double REACH = 1.0;
    /** Upward speed of the step, a little above a vanilla jump (0.42). */
    private static final double STEP_SPEED = 0.5;
    /** Ticks after a step before the next one. */
    private static final int COOLDOWN_TICKS = 6;

    /**
     * jumpPressed carries one press from captureInput to tryExecute; jumpHeld is the key state at
     * the last capture.
     */
    private boolean jumpHeld, jumpPressed;
    private int cooldown;

    /** Notes a new press of jump (down now, up at the last capture). */
    public void captureInput(Input input) {
        jumpPressed = input.f_108572_ && !jumpHeld;
        jumpHeld = input.f_108572_;
    }

    public void beginTick(LocalPlayer player) {
        if (cooldown > 0) cooldown--;
    }

    public void tryExecute(Input input, LocalPlayer player, LocalPlayerPatch patch) {
        boolean pressed = jumpPressed;
        // Cleared before any check, so a press that fails a gate is used up and cannot trigger a
        // step on a later tick.
        jumpPressed = false;
        // Requires a fresh press, no cooldown, m_20096_ false and Epic Fight mode; in any other
        // mode no step happens.
        if (!pressed || cooldown > 0 || player.m_20096_() || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) return;
        // Searches the player's box grown by REACH on every side, excluding the player and
        // entities failing m_6084_, and keeps the one with the smallest m_20280_ value.
        LivingEntity target = player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(REACH),
                        entity -> entity != player && entity.m_6084_())
                .stream().min(Comparator.comparingDouble(entity -> entity.m_20280_(player))).orElse(null);
        if (target == null) return;
        Vec3 motion = player.m_20184_();
        // Horizontal motion is kept; only the vertical speed is replaced by STEP_SPEED, whatever
        // it was before.
        player.m_20256_(new Vec3(motion.f_82479_, STEP_SPEED, motion.f_82481_));
        player.f_19789_ = 0.0F;
        // With COOLDOWN_TICKS 6, beginTick must run six times before the next step can fire.
        cooldown = COOLDOWN_TICKS;
        DMCNetwork.sendToServer(new CPEnemyStep(target.m_19879_()));
    }
}
