/*
 * A living entity that holds a reference to the entity that summoned it.
 */
package com.welrelio.invincible_dmc.entity.summonedsword;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A summoned sword; its owner is credited with its hits.
 */
public class DMCSummonedSwordEntity extends LivingEntity {
    /**
     * In memory only; nothing here saves or syncs it, so it is null until setOwner is called.
     */
    private Entity owner;

    public DMCSummonedSwordEntity(EntityType<? extends DMCSummonedSwordEntity> type, Level level) {
        super(type, level);
    }

    /** The entity that summoned this one, or null. */
    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }
}
