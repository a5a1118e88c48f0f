/*
 * Server-side helper that animation events call with an Epic Fight entity patch and a cut stage.
 * It reads the owner's portal style and the visual center for the patch's yaw, then broadcasts one
 * S2CPortalCutPacket to the entity and every client tracking it.
 */
package com.welrelio.invincible_dmc.gameassets.animations.yamato;

import com.welrelio.invincible_dmc.entity.portal.PortalPlacement;
import com.welrelio.invincible_dmc.entity.portal.PortalStyleSync;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.S2CPortalCutPacket;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Sends portal cut commands to tracking clients, falling back to stage 2 at the entity position
 * when no visual center is found.
 */
final class PortalAnimationEvents {
    private PortalAnimationEvents() {
    }

    static void cut(LivingEntityPatch<?> patch, byte stage) {
        LivingEntity entity = patch.getOriginal();
        // On a client-side level the call returns without sending anything, so only the server
        // broadcasts a cut.
        if (entity.m_9236_().f_46443_) {
            return;
        }
        boolean procedural = PortalStyleSync.getOwnerStyle(entity) == PortalStyleSync.PROCEDURAL;
        Vec3 center = PortalPlacement.visualCenter(entity, patch.getYRot());
        // Without a center the requested stage is discarded and replaced with END, so clients get
        // a closing cut at the entity's own position rather than no packet at all.
        if (center == null) {
            stage = S2CPortalCutPacket.END;
            center = entity.m_20182_();
        }
        // The packet carries both the numeric entity id and the UUID, along with the patch's yaw
        // rather than the entity's.
        DMCNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new S2CPortalCutPacket(entity.m_19879_(), entity.m_20148_(), stage, procedural, center,
                        patch.getYRot()));
    }

}
