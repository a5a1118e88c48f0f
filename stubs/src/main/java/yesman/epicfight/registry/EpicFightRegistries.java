/* Stand-in for Epic Fight's EpicFightRegistries: the keys of Epic Fight's own registries. */
package yesman.epicfight.registry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.SkillDataKey;

public final class EpicFightRegistries {
    private EpicFightRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<SkillDataKey<?>>> SKILL_DATA_KEY = ResourceKey.m_135788_(new ResourceLocation("epicfight", "skill_data_keys"));

        private Keys() {
        }
    }
}
