/*
 * Spawns the client-side slashes that cut open the sprite portal door. Both cuts use the same
 * center, from PortalPlacement, and the same yaw-then-roll rotation, and differ only in the
 * particle type. Nothing spawns when the entity is not in a ClientLevel or no opening is placed.
 */
package com.welrelio.invincible_dmc.utils.yamato;

import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceAltParticle;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceParticle;
import com.welrelio.invincible_dmc.entity.portal.PortalPlacement;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Client-side Judgement Cut effects. The legacy (sprite) portal door is cut open with two slash
 * sprites across the opening in front of the caster; roll turns each slash in the door's plane
 * (π/2 upright, 0 level).
 */
@OnlyIn(Dist.CLIENT)
public final class JCEClient {
    /**
     * Size passed to both slash particles.
     */
    private static final float DOOR_SLASH_SIZE = 3.5F;

    private JCEClient() {
    }

    /** The second cut of the door. */
    public static void secondDoorCut(LivingEntityPatch<?> patch, float roll) {
        Vec3 center = doorCenter(patch);
        // A null center skips the spawn without an error.
        if (center != null) VergilSlashSequenceParticle.spawn((ClientLevel) patch.getOriginal().m_9236_(),
                center.f_82479_, center.f_82480_, center.f_82481_, doorRotation(patch, roll), DOOR_SLASH_SIZE);
    }

    /** The first cut of the door. */
    public static void firstDoorCut(LivingEntityPatch<?> patch, float roll) {
        Vec3 center = doorCenter(patch);
        if (center != null) VergilSlashSequenceAltParticle.spawn((ClientLevel) patch.getOriginal().m_9236_(),
                center.f_82479_, center.f_82480_, center.f_82481_, doorRotation(patch, roll), DOOR_SLASH_SIZE);
    }

    /** Where the server places the door's visual center; null when no opening fits. */
    private static Vec3 doorCenter(LivingEntityPatch<?> patch) {
        // Outside a ClientLevel this returns null, so the cuts do nothing there.
        return patch.getOriginal().m_9236_() instanceof ClientLevel
                ? PortalPlacement.visualCenter(patch.getOriginal(), patch.getYRot()) : null;
    }

    /** Faces the caster (yaw 0 looks along +Z), then rolls in that plane. */
    private static Quaternionf doorRotation(LivingEntityPatch<?> patch, float roll) {
        // Turns by the negated yaw in radians about Y, then rolls about the rotated Z. For
        // example, with yaw 90 and roll π/2 the door faces the caster's yaw and the slash stands
        // upright.
        return new Quaternionf().rotateY((float) Math.toRadians(-patch.getYRot())).rotateZ(roll);
    }
}
