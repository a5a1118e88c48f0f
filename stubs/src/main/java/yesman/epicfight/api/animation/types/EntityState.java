/* Stand-in for Epic Fight's EntityState: a state an animation sets on its entity, with its default. */
package yesman.epicfight.api.animation.types;

public record EntityState<T>(String name, T defaultValue) {
    public static final EntityState<Boolean> TURNING_LOCKED = new EntityState<>("turning_locked", false);
    public static final EntityState<Boolean> MOVEMENT_LOCKED = new EntityState<>("movement_locked", false);
    public static final EntityState<Boolean> LOCKON_ROTATE = new EntityState<>("lockon_rotate", false);
    public static final EntityState<Boolean> CAN_BASIC_ATTACK = new EntityState<>("can_basic_attack", true);
    public static final EntityState<Boolean> CAN_SKILL_EXECUTION = new EntityState<>("can_skill_execution", true);
}
