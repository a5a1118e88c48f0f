/*
 * Wraps a doppelganger as an Epic Fight living-entity patch, and reaches its owner's player patch
 * through the entity's owner field.
 */
package com.welrelio.invincible_dmc.entity.doppelganger;

import javax.annotation.Nullable;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * The Epic Fight side of a doppelganger: it plays Vergil's animations like its owner, whose player
 * patch supplies its skills.
 */
public class DoppelgangerPatch extends LivingEntityPatch<DoppelgangerEntity> {
    public DoppelgangerPatch(DoppelgangerEntity entity) {
        super(entity);
    }

    /** Null when the owner is gone or is not a player. */
    @Nullable
    public PlayerPatch<?> getOwnerPatch() {
        // Looks up the PlayerPatch capability on the current owner on every call, so a changed
        // owner is picked up at once.
        return EpicFightCapabilities.getEntityPatch(original.getOwner(), PlayerPatch.class);
    }
}
