/* Stand-in for Minecraft's LivingEntity: health on top of Entity. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** tick: Forge posts LivingTickEvent first; a cancelled event skips the tick */
    @Override
    public void m_8119_() {
        if (!MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            super.m_8119_();
        }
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

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }
}
