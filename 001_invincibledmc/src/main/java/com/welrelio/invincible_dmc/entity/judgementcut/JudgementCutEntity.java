/*
 * A living entity that holds a reference to its summoner.
 */
package com.welrelio.invincible_dmc.entity.judgementcut;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A Judgement Cut: the slashing field left where the cut lands; its owner is credited with its hits.
 */
public class JudgementCutEntity extends LivingEntity {
    /**
     * Held only in this instance's memory; nothing here saves or syncs it, so it stays null until
     * setOwner is called.
     */
    private Entity owner;

    public JudgementCutEntity(EntityType<? extends JudgementCutEntity> type, Level level) {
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
