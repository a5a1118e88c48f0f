package com.welrelio.invincible_dmc.entity.doppelganger;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Epic Fight's side of a doppelganger: it plays Vergil's animations like its owner. */
public class DoppelgangerPatch extends LivingEntityPatch<DoppelgangerEntity> {
    public DoppelgangerPatch(DoppelgangerEntity entity) {
        super(entity);
    }
}
