/* Stand-in for Epic Fight's EntityState: what the entity may do, read from the playing animation's state windows. */
package yesman.epicfight.api.animation.types;

import java.util.Map;

public class EntityState {
    public record StateFactor<T>(String name, T defaultValue) {
    }

    public static final StateFactor<Boolean> CAN_BASIC_ATTACK = new StateFactor<>("canBasicAttack", true);
    public static final StateFactor<Boolean> CAN_SKILL_EXECUTION = new StateFactor<>("canExecuteSkill", true);
    public static final StateFactor<Boolean> TURNING_LOCKED = new StateFactor<>("turningLocked", false);
    public static final StateFactor<Boolean> MOVEMENT_LOCKED = new StateFactor<>("movementLocked", false);
    public static final StateFactor<Boolean> LOCKON_ROTATE = new StateFactor<>("lockonRotate", false);
    public static final StateFactor<Integer> HURT_LEVEL = new StateFactor<>("hurtLevel", 0);
    public static final EntityState DEFAULT = new EntityState(Map.of());

    private final Map<StateFactor<?>, Object> states;

    public EntityState(Map<StateFactor<?>, Object> states) {
        this.states = states;
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(StateFactor<T> factor) {
        return (T) states.getOrDefault(factor, factor.defaultValue());
    }

    public boolean canBasicAttack() {
        return getState(CAN_BASIC_ATTACK);
    }

    public boolean hurt() {
        return getState(HURT_LEVEL) > 0;
    }
}
