/*
 * Combo node whose crazy-combo settings are fixed at construction. The loop is the node's own
 * animation, and ComboNode.find reaches the finish node through getCcFinish.
 */
package com.welrelio.invincible_dmc.api.skill;

import javax.annotation.Nullable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * A node whose animation is the crazy-combo loop; when the loop ends the finish node plays.
 */
public class CrazyComboNode extends ComboNode implements ICrazyComboNode {
    @Nullable private final ComboNode finish;
    private final boolean holdFinishFollowup;
    private final boolean resetCombo;

    public CrazyComboNode(int id, AnimationManager.AnimationAccessor<? extends StaticAnimation> loop,
                          @Nullable ComboNode finish, boolean holdFinishFollowup, boolean resetCombo) {
        super(id, loop);
        // The finish is stored, not linked with then, so its root stays whatever it already was
        // and it is not a next-link child.
        this.finish = finish;
        this.holdFinishFollowup = holdFinishFollowup;
        this.resetCombo = resetCombo;
    }

    @Override
    public boolean isCcHoldFinishFollowupEnabled() {
        return this.holdFinishFollowup;
    }

    @Override
    public boolean isCcResetCombo() {
        return this.resetCombo;
    }

    @Override
    @Nullable
    public ComboNode getCcFinish() {
        return this.finish;
    }
}
