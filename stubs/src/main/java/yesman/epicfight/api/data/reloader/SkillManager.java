/* Stand-in for Epic Fight's SkillManager: every skill built so far, by registry name. */
package yesman.epicfight.api.data.reloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import yesman.epicfight.skill.Skill;

public final class SkillManager {
    private static final Map<String, Skill> SKILLS = new ConcurrentHashMap<>();

    private SkillManager() {
    }

    /** A built skill becomes known under its name. */
    public static void register(Skill skill) {
        SKILLS.put(skill.getRegistryName().toString(), skill);
    }

    public static Skill getSkill(String name) {
        return SKILLS.get(name);
    }
}
