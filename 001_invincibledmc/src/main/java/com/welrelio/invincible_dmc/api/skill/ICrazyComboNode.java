/*
 * Read-only crazy-combo settings; ComboNode.find checks for this interface so it can search the
 * finish node too.
 */
package com.welrelio.invincible_dmc.api.skill;

import javax.annotation.Nullable;

/** A combo node that loops as a crazy combo and ends in its finish node. */
public interface ICrazyComboNode {
    /** Whether a follow-up press (tap or hold) may run once the finish plays. */
    boolean isCcHoldFinishFollowupEnabled();

    /** Whether the combo goes back to its root when the crazy combo completes. */
    boolean isCcResetCombo();

    /**
     * Null when there is no finish node.
     */
    @Nullable
    ComboNode getCcFinish();
}
