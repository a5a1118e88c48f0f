/*
 * Declares one extra camera method that forces the entity the camera focuses on to the given
 * target.
 */
package com.welrelio.invincible_dmc.impl;

import net.minecraft.world.entity.LivingEntity;

/**
 * Added to Epic Fight's camera API by EpicFightCameraAPIMixin; callers cast
 * EpicFightCameraAPI.getInstance() to it.
 */
public interface IEpicFightCameraAPI {
    void dmc$forceSetFocusingEntity(LivingEntity target);
}
