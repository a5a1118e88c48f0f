/* Stand-in for Epic Fight's SkillCastEvent: a player is about to cast a skill. */
package yesman.epicfight.world.entity.eventlistener;

public class SkillCastEvent extends PlayerEvent {
}
