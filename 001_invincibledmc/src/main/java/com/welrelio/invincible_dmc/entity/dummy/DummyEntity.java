/*
 * A bare LivingEntity subclass that adds only its constructor.
 */
package com.welrelio.invincible_dmc.entity.dummy;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The training dummy: a target that scores style only while training dummies are enabled.
 */
public class DummyEntity extends LivingEntity {
    public DummyEntity(EntityType<? extends DummyEntity> type, Level level) {
        super(type, level);
    }
}
