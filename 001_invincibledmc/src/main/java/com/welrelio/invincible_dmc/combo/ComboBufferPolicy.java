/*
 * Works out the input-buffer length in ticks by trying sources in order: a property on the current
 * real animation, the current data node, the current logic node, the active dodge skill when its
 * dodge animation is playing, and finally the skill's own value or the config default. A negative
 * value at each step means not set and passes to the next source. The result is then raised for
 * long presses and clamped to 0..40.
 */
package com.welrelio.invincible_dmc.combo;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.api.animation.types.yamato.YamatoAttackAnimation;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.skill.dodge.VergilDodgeSkill;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Resolves the input-buffer duration from the current animation, combo nodes, dodge skill or config. */
public final class ComboBufferPolicy {
    /**
     * Only static methods; no instances.
     */
    private ComboBufferPolicy() {}

    public static int duration(SkillContainer container, boolean longPress) {
        PlayerPatch<?> patch = container.getExecutor();
        StaticAnimation animation = DMCAnimationUtils.getRealAnimation(patch);
        // Both a missing animation and an absent property give -1, so the node lookups run next.
        int duration = animation == null ? -1 : animation
                .getProperty(YamatoAttackAnimation.INPUT_BUFFER_DURATION_TICKS).orElse(-1);
        DMCPlayer player = DMCPlayerCapabilityProvider.get(patch.getOriginal());
        if (duration < 0) {
            duration = nodeDuration(player.getCurrentDataNode());
        }
        if (duration < 0) {
            duration = nodeDuration(player.getCurrentLogicNode());
        }
        VergilDodgeSkill dodge = VergilDodgeSkill.getActiveSkill(patch);
        // The dodge skill's value applies only while one of its dodge animations is the real
        // animation.
        if (duration < 0 && dodge != null && animation != null && dodge.isDodgeAnimation(animation)) {
            duration = dodge.getDodgeBufferDurationTicks();
        }
        if (duration < 0) {
            duration = container.getSkill() instanceof ComboBasicAttack skill
                    ? skill.getInputBufferDurationTicks() : DMConfig.INPUT_BUFFER_DURATION_TICKS.get();
        }
        if (longPress) {
            // Long presses extend, never shrink, the buffer window.
            duration = Math.max(duration, DMConfig.LONG_PRESS_THRESHOLD.get());
        }
        // Clamp to 0..40; a config value of 50 becomes 40 and a negative one becomes 0.
        return Math.max(0, Math.min(40, duration));
    }

    private static int nodeDuration(ComboNode node) {
        // A missing node gives -1, so the lookup falls through.
        return node == null ? -1 : node.getBufferDurationTicks();
    }
}
