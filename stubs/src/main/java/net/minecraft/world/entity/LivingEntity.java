/* Stand-in for Minecraft's LivingEntity: health, head and body rotation on top of Entity. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private float yHeadRot;
    private float yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float value) {
        health = Math.max(0.0F, value);
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    /** setYHeadRot */
    public void m_5616_(float value) {
        yHeadRot = value;
    }

    /** setYBodyRot */
    public void m_5618_(float value) {
        yBodyRot = value;
    }

    /** isFallFlying */
    public boolean m_21255_() {
        return false;
    }

    /** isSleeping */
    public boolean m_5803_() {
        return false;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }
}
