/* Stand-in for Epic Fight's SkillDataKey: a typed value, with its default, that the containers of the skills it is made for keep. */
package yesman.epicfight.skill;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkillDataKey<T> {
    private static final List<SkillDataKey<?>> KEYS = new CopyOnWriteArrayList<>();
    private final T defaultValue;
    private final Class<?>[] skillClasses;

    private SkillDataKey(T defaultValue, Class<?>[] skillClasses) {
        this.defaultValue = defaultValue;
        this.skillClasses = skillClasses;
    }

    public static <T> SkillDataKey<T> createSkillDataKey(T defaultValue, Class<?>... skillClasses) {
        SkillDataKey<T> key = new SkillDataKey<>(defaultValue, skillClasses);
        KEYS.add(key);
        return key;
    }

    /** The keys a container holding this skill keeps. */
    static List<SkillDataKey<?>> keysFor(Skill skill) {
        return KEYS.stream().filter(key -> Arrays.stream(key.skillClasses).anyMatch(c -> c.isInstance(skill))).toList();
    }

    T defaultValue() {
        return defaultValue;
    }
}
