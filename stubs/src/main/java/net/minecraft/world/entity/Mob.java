/* Stand-in for Minecraft's Mob: a living entity that may target another. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        // Sets the field directly, while Forge's Mob.setTarget first posts
        // LivingChangeTargetEvent.
        this.target = target;
    }
}
