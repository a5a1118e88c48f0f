/*
 * Handles portal-cut packets per caster, keyed by the caster's UUID. Stages 0 and 1 start or
 * update a cue, and stage 2 ends it. Procedural cues prime a ProceduralEndPortalParticle early;
 * attach later takes it over for the travel portal owned by that caster. Non-procedural cues only
 * drive the caster's Epic Fight patch. tick expires cues, and suppressLegacy lets other code
 * decide whether to hide the legacy effect.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.network.server.S2CPortalCutPacket;
import com.welrelio.invincible_dmc.utils.yamato.JCEClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

// Client-local state for the travel-portal cue.  It is rebuilt by the packet and never saved to world data.
public final class PortalAnimationEffects {

    /**
     * portal is null for non-procedural cues; expires is a game time 100 ticks after creation.
     */
    private record Cue(ClientLevel level,boolean procedural,ProceduralEndPortalParticle portal,long expires) {
    }

    private static final Map<UUID,Cue> CUES=new HashMap<>();

    private PortalAnimationEffects() {
    }

    /**
     * A packet is dropped when there is no level, the entity id does not resolve, or the resolved
     * entity's UUID differs from casterId, so a reused entity id cannot drive another entity.
     */
    public static void accept(S2CPortalCutPacket packet) {
        ClientLevel level=Minecraft.m_91087_().f_91073_;
        if (level==null) return;
        Entity caster=level.m_6815_(packet.entityId());
        if (caster==null||!caster.m_20148_().equals(packet.casterId())) return;
        if (packet.stage()==2) {
            close(CUES.remove(packet.casterId()));
            return;
        }
        Cue cue=CUES.get(packet.casterId());
        // A stage 1 packet with no existing cue still starts a new one; for a procedural cue that
        // means priming and then an immediate secondCut.
        if (packet.stage()==0||cue==null||cue.level!=level) {
            close(cue);
            cue=new Cue(level,packet.procedural(),
                    packet.procedural()?ProceduralEndPortalParticle.prime(level,packet.center(),packet.yaw()):null,
                    level.m_46467_()+100L);
            CUES.put(packet.casterId(),cue);
        }
        // The cue's mode is used, not the packet's, so later packets follow the mode chosen when
        // the cue started.
        if (cue.procedural) {
            cue.portal.setPortalPosition(packet.center());
            cue.portal.setPortalYaw(packet.yaw());
            if (packet.stage()==1) cue.portal.secondCut();
        } else {
            LivingEntityPatch<?> patch=EpicFightCapabilities.getEntityPatch(caster,LivingEntityPatch.class);
            if (patch!=null) {
                // The non-procedural path only drives the caster's patch. Stage 0 calls
                // firstDoorCut with π/2, and any other stage calls secondDoorCut with 0.
                if (packet.stage()==0) JCEClient.firstDoorCut(patch,(float)(Math.PI/2.0D));
                else JCEClient.secondDoorCut(patch,0.0F);
            }
        }
    }

    /**
     * Removing the cue by owner UUID means a primed portal is handed over at most once; it is
     * reused only if it is in the same level, passes m_107276_ and is not closing, and is
     * otherwise primed anew at center with the entity's yaw.
     */
    static ProceduralEndPortalParticle attach(PortalEntity entity,Vec3 center,float scale) {
        ClientLevel level=(ClientLevel)entity.m_9236_();
        Cue cue=CUES.remove(entity.getOwnerUUID());
        ProceduralEndPortalParticle portal=cue!=null&&cue.level==level?cue.portal:null;
        if (portal==null||!portal.m_107276_()||portal.isClosing()) {
            portal=ProceduralEndPortalParticle.prime(level,center,entity.m_146908_());
        }
        portal.bindPortal(entity,center,scale);
        return portal;
    }

    /**
     * An active cue in the caster's level decides; without one, only the local player f_91074_ is
     * suppressed, and only when the configured style is not ORIGINAL.
     */
    public static boolean suppressLegacy(Entity caster) {
        Cue cue=CUES.get(caster.m_20148_());
        if (cue!=null&&cue.level==caster.m_9236_()) return cue.procedural;
        return caster==Minecraft.m_91087_().f_91074_
                &&YamatoClientConfig.PORTAL_PARTICLE_STYLE.get()
                !=YamatoClientConfig.PortalParticleStyle.ORIGINAL;
    }

    /**
     * Cues belonging to a different level are closed as well as expired ones, so changing level
     * closes every cue from the old level.
     */
    static void tick(ClientLevel level) {
        CUES.values().removeIf(cue -> {
            if (cue.level==level&&level.m_46467_()<cue.expires) return false;
            close(cue);
            return true;
        });
    }

    static void clear() {
        CUES.values().forEach(PortalAnimationEffects::close);
        CUES.clear();
    }

    /**
     * Non-procedural cues hold no portal, so closing them does nothing.
     */
    private static void close(Cue cue) {
        if (cue!=null&&cue.portal!=null) cue.portal.close();
    }
}
