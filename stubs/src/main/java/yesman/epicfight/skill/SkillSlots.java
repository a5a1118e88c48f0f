/* Stand-in for Epic Fight's SkillSlots: the player's skill slots. */
package yesman.epicfight.skill;

public enum SkillSlots {
    BASIC_ATTACK, DODGE, GUARD, WEAPON_INNATE
}
