/*
 * Drives the enemy-step and jump-cancel controllers by hand on the local player, each time with a
 * fresh Input whose jump flag is set or cleared. Both controllers act only on a new press, so a
 * held jump must be followed by a released tick before another attempt counts. The player and its
 * Epic Fight patch are fetched once and shared by both tests. Velocity is zeroed around each
 * attempt, so an upward y velocity afterwards shows that a jump fired.
 */
package com.welrelio.invincible_dmc.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.client.input.enemystep.EnemyStepController;
import com.welrelio.invincible_dmc.client.input.jumpcancel.JumpCancelController;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPEnemyStep;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** What the Epic Fight control-engine mixin runs around each input tick. */
class JumpActionsTest {
    private static LocalPlayer player;
    private static LocalPlayerPatch patch;

    @BeforeAll
    static void boot() {
        Main.start();
        player = Minecraft.m_91087_().f_91074_;
        patch = EpicFightCapabilities.getEntityPatch(player, LocalPlayerPatch.class);
    }

    private static Input jump(boolean held) {
        Input input = new Input();
        input.f_108572_ = held;
        return input;
    }

    /** One input tick as the mixin runs it; true when the player was kicked upward. */
    private static boolean step(EnemyStepController controller, boolean jump) {
        // Zeroing velocity first means a positive y velocity afterwards can only come from the
        // controller's own kick.
        player.m_20256_(Vec3.f_82478_);
        Input input = jump(jump);
        // Always runs captureInput, then beginTick, then tryExecute, in that order, as the mixin
        // does on each input tick.
        controller.captureInput(input);
        controller.beginTick(player);
        controller.tryExecute(input, player, patch);
        return player.m_20184_().f_82480_ > 0;
    }

    @Test
    void aNewJumpPressInMidAirNextToAnEntityStepsOffIt() {
        Vec3 at = player.m_20182_();
        EnemyStepController controller = new EnemyStepController();
        player.m_6034_(at.f_82479_, at.f_82480_ + 1.5, at.f_82481_);
        // The player is 1.5 blocks up with nothing nearby, so the press is used up without a step.
        assertFalse(step(controller, true), "nothing to step off");
        Zombie zombie = new Zombie(player.m_9236_());
        zombie.m_6034_(at.f_82479_ + 1, at.f_82480_, at.f_82481_);
        player.m_9236_().m_7967_(zombie);
        // The zombie is now one block to the side, but the jump is still held from the previous
        // call, so it is not a new press.
        assertFalse(step(controller, true), "the same press");
        assertFalse(step(controller, false));
        // Records how many packets have been handled, so the packet sent by the coming step sits
        // at this index after a tick.
        int sent = DMCNetwork.INSTANCE.handled().size();
        assertTrue(step(controller, true));
        // The step sets the upward velocity to exactly 0.5.
        assertEquals(0.5, player.m_20184_().f_82480_);
        step(controller, false);
        assertFalse(step(controller, true), "too soon");
        // Six released ticks wait out the delay that blocked the last press. The player is then
        // put back at ground height, where stepping is refused.
        for (int i = 0; i < 6; i++) step(controller, false);
        player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        assertFalse(step(controller, true), "on the ground");
        Main.tick();
        // The server handles a CPEnemyStep naming the zombie once the tick has run.
        assertEquals(new CPEnemyStep(zombie.m_19879_()), DMCNetwork.INSTANCE.handled().get(sent));
    }

    @Test
    void aJumpOnTheGroundCancelsAMovementLockedAction() {
        JumpCancelController controller = new JumpCancelController();
        player.m_20256_(Vec3.f_82478_);
        // With no action playing, the jump is left to vanilla and the controller returns false.
        assertFalse(controller.tryExecute(jump(true), player, patch, 10), "nothing locks the vanilla jump");
        controller.tryExecute(jump(false), player, patch, 10);
        // Playing PortalTravelAnimations.IDLE gives a movement-locked action. With 2 as the last
        // argument the cancel is refused as too soon, while 10 succeeds once the press is new.
        patch.getAnimator().playAnimation(PortalTravelAnimations.IDLE, 0F);
        assertFalse(controller.tryExecute(jump(true), player, patch, 2), "too soon");
        assertFalse(controller.tryExecute(jump(true), player, patch, 10), "the same press");
        controller.tryExecute(jump(false), player, patch, 10);
        assertTrue(controller.tryExecute(jump(true), player, patch, 10));
        // The cancel jump sets the upward velocity to 0.42.
        assertEquals(0.42, player.m_20184_().f_82480_);
        // Clears the animation and the velocity so the shared player is left as it was.
        patch.getAnimator().playAnimation(null, 0F);
        player.m_20256_(Vec3.f_82478_);
    }
}
