/*
 * A LivingEntity subclass with nothing beyond its constructor.
 */
package com.welrelio.invincible_dmc.entity.soul;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A soul the mod spawns as an effect; never a combat target.
 */
public class SoulEntity extends LivingEntity {
    public SoulEntity(EntityType<? extends SoulEntity> type, Level level) {
        super(type, level);
    }
}
