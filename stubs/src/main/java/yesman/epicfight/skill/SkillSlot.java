/* Stand-in for Epic Fight's SkillSlot: a kind of skill slot (SkillSlots are Epic Fight's own). */
package yesman.epicfight.skill;

/**
 * Declares none of the methods of Epic Fight's SkillSlot, such as category.
 */
public interface SkillSlot {
}
