/*
 * Builds the Yamato's portal taunt animation and exposes the RAPID_SLASH damage tag. Yamato.build
 * calls build here with its own builder, so PROVOCATION_PORTAL is assigned only then, and the
 * combo node that plays it must be created afterwards. The taunt is a two-second ActionAnimation
 * carrying three server-side timed events, each handing a stage number to
 * PortalAnimationEvents.cut.
 */
package com.welrelio.invincible_dmc.gameassets.animations.yamato;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/**
 * The Yamato's animations and the damage tags they put on their hits.
 */
public final class YamatoAnimations {
    /** Tagged on the hits of the Rapid Slash effect (an Epic Fight runtime tag). */
    public static final TagKey<DamageType> RAPID_SLASH =
            TagKey.m_203882_(Registries.f_268580_, InvincibleMod_DMC.rl("rapid_slash"));

    /** The portal taunt: two cuts open a rift in front of the caster, then it closes. Null until build runs. */
    public static AnimationManager.AnimationAccessor<ActionAnimation> PROVOCATION_PORTAL;

    private YamatoAnimations() { }

    /** Times are seconds. */
    public static void build(AnimationManager.AnimationBuilder builder) {
        PROVOCATION_PORTAL = builder.nextAccessor("biped/yamato/provocation/yamato_provocation_portal", accessor -> {
            ActionAnimation animation = new ActionAnimation(accessor, 2.0F);
            // Events fire at 0.4, 0.8 and 1.6 s with stages 0, 1 and 2; besides the patch, the
            // stage is the only thing PortalAnimationEvents.cut is told.
            animation.addEvents(cut(0.4F, 0), cut(0.8F, 1), cut(1.6F, 2));
            return animation;
        });
    }

    private static AnimationEvent.InTimeEvent cut(float time, int stage) {
        // Registered for the server side only; the int stage is narrowed to a byte, which holds 0
        // to 2 unchanged.
        return AnimationEvent.InTimeEvent.create(time,
                (patch, self, params) -> PortalAnimationEvents.cut(patch, (byte) stage), AnimationEvent.Side.SERVER);
    }
}
