package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;

import yesman.epicfight.skill.SkillContainer;

/**
 * The Yamato's innate skill: Vergil's combos on the Yamato tree, buffered for the configured time.
 */
public class VergilSkill extends ComboBasicAttack {
    public VergilSkill() {
        super(InvincibleMod_DMC.rl("vergil"), null, 2, -1);
    }

    /** The Yamato is the one weapon with a combo tree. */
    @Override
    public ComboNode getRoot(SkillContainer container) {
        return Yamato.ROOT;
    }
}
