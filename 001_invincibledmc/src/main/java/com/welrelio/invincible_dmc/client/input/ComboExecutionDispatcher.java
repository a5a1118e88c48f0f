/*
 * Binds one local player patch to its own ClientComboChannel and looks up the combo skill on
 * demand. DMComboEngine replaces the dispatcher whenever the patch object changes, and the
 * replacement brings a fresh channel.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillSlots;

/** The local player's side of combo execution: its patch, its combo skill and its command channel. */
@OnlyIn(Dist.CLIENT)
public final class ComboExecutionDispatcher {
    private final LocalPlayerPatch executor;
    private final ClientComboChannel channel;

    public ComboExecutionDispatcher(LocalPlayerPatch executor) {
        this.executor = executor;
        // The channel receives this dispatcher, so it can reach the patch and the skill through
        // it.
        this.channel = new ClientComboChannel(this);
    }

    /** The combo skill in the weapon-innate slot, or null. */
    @Nullable
    public ComboBasicAttack getComboBasicSkill() {
        // Looked up on every call, so a new skill in the slot shows at once; any other skill type
        // yields null.
        return this.executor.getSkill(SkillSlots.WEAPON_INNATE).getSkill() instanceof ComboBasicAttack skill ? skill : null;
    }

    public LocalPlayerPatch getExecutorPatch() {
        return this.executor;
    }

    public ClientComboChannel getCommandChannel() {
        return this.channel;
    }
}
