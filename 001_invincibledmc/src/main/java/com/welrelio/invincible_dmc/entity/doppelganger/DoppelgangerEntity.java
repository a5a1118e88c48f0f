/*
 * A living entity that keeps a reference to the entity that summoned it.
 */
package com.welrelio.invincible_dmc.entity.doppelganger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Vergil's doppelganger: fights beside its owner, who is credited with its hits.
 */
public class DoppelgangerEntity extends LivingEntity {
    /**
     * Held only in this instance's memory; nothing here saves or syncs it, so it stays null until
     * setOwner is called.
     */
    private Entity owner;

    public DoppelgangerEntity(EntityType<? extends DoppelgangerEntity> type, Level level) {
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
