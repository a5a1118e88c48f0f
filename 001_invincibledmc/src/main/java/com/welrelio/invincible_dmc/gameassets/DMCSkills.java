/*
 * Holds the two skill singletons the arsenal uses and, during common setup, attaches to the
 * arsenal item an AdvanceWeaponCapability that makes VERGIL its innate skill and maps the DODGE
 * slot to VERGIL_DODGE. VERGIL_DODGE reads Yamato.DODGES when this class initialises, and its
 * constructor copies that list with List.copyOf, which rejects null, so the Yamato animations must
 * already be built by then.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.capability.item.AdvanceWeaponCapability;
import com.welrelio.invincible_dmc.skill.dodge.VergilDodgeSkill;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import java.util.Map;

import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** The mod's skills, which the arsenal brings: Vergil's innate skill and his dodge. */
public final class DMCSkills {
    public static final VergilSkill VERGIL = new VergilSkill();
    /** One dodge per direction of a dodge request, built with the Yamato's animations. */
    public static final VergilDodgeSkill VERGIL_DODGE = new VergilDodgeSkill(InvincibleMod_DMC.rl("vergil_dodge"), 6, Yamato.DODGES);

    private DMCSkills() { }

    /** The arsenal's weapon capability: Vergil's skill as its innate skill, his dodge in place of the player's own. */
    public static void registerArsenalCapability(FMLCommonSetupEvent event) {
        // DMCItems.ARSENAL.get() resolves the registered item, so this has to run after
        // registration, which common setup follows.
        EpicFightCapabilities.attach(DMCItems.ARSENAL.get(), new AdvanceWeaponCapability(VERGIL,
                Map.of(SkillSlots.DODGE, new AdvanceWeaponCapability.ExclusiveSkillData(VERGIL_DODGE, true))));
    }
}
