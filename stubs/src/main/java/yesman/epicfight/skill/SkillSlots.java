/* Stand-in for Epic Fight's SkillSlots: the player's skill slots. */
package yesman.epicfight.skill;

/**
 * Holds fewer slots than Epic Fight's enum, which also has passive slots.
 */
public enum SkillSlots implements SkillSlot {
    BASIC_ATTACK, DODGE, GUARD, IDENTITY, MOVER, WEAPON_INNATE
}
