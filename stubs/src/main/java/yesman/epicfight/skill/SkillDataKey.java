/* Stand-in for Epic Fight's SkillDataKey: a registered kind of per-container skill value, with its default and the skill classes that hold it. */
package yesman.epicfight.skill;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegisterEvent;

public final class SkillDataKey<T> {
    public static final ResourceKey<Registry<SkillDataKey<?>>> REGISTRY_KEY = ResourceKey.m_135788_(new ResourceLocation("epicfight", "skill_data_keys"));
    private final T defaultValue;
    private final Class<?>[] skillClasses;

    private SkillDataKey(T defaultValue, Class<?>... skillClasses) {
        this.defaultValue = defaultValue;
        this.skillClasses = skillClasses;
    }

    public static SkillDataKey<Boolean> createBooleanKey(boolean defaultValue, Class<?>... skillClasses) {
        return new SkillDataKey<>(defaultValue, skillClasses);
    }

    public static SkillDataKey<Integer> createIntKey(int defaultValue, Class<?>... skillClasses) {
        return new SkillDataKey<>(defaultValue, skillClasses);
    }

    public T defaultValue() {
        return defaultValue;
    }

    /** Registered, and the skill is of one of its classes. */
    boolean isHeldBy(Skill skill) {
        if (skill == null || !RegisterEvent.registered(REGISTRY_KEY).containsValue(this)) {
            return false;
        }
        for (Class<?> type : skillClasses) {
            if (type.isInstance(skill)) {
                return true;
            }
        }
        return false;
    }
}
