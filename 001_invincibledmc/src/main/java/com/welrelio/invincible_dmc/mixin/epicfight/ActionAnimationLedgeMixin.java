/*
 * Both hooks sit inside ActionAnimation.move and also receive that method's entity patch and
 * animation accessor arguments after the hooked call's own values. Each checks at runtime whether
 * the animation being moved is a custom stun attack animation; for any other action animation the
 * result matches the unhooked code.
 */
package com.welrelio.invincible_dmc.mixin.epicfight;

import com.welrelio.invincible_dmc.api.animation.types.customStun.CustomStunAttackAnimation;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Constrains custom stun ledge movement once Epic Fight's position offset
 * has been read, and restores ledge ground contact after the entity has moved.
 */
@Mixin(value = ActionAnimation.class, remap = false)
public abstract class ActionAnimationLedgeMixin {
    /**
     * remap = true is needed on this target because the class-level remap = false would otherwise
     * leave the Minecraft method name unmapped.
     */
    @WrapOperation(
            method = "move",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V",
                    remap = true
            )
    )
    private void invincibleDmc$preserveLedgeGroundContact(
            LivingEntity entity,
            MoverType moverType,
            Vec3 movement,
            Operation<Void> original,
            LivingEntityPatch<?> entityPatch,
            AssetAccessor<? extends DynamicAnimation> dynamicAnimation)
    {
        // The original move always runs, and the restore step follows it so it works from the
        // entity's state after moving.
        original.call(entity, moverType, movement);
        // Casting through Object is needed because the mixin class is not a compile-time subtype
        // of the animation types; at runtime this is the ActionAnimation instance.
        if ((Object) this instanceof CustomStunAttackAnimation attack)
            attack.restoreLedgeGroundContact(entityPatch, movement);
    }

    @ModifyExpressionValue(
            method = "move",
            at = @At(
                    value = "INVOKE",
                    target = "Lyesman/epicfight/api/animation/types/ActionAnimation;"
                            + "getCoordVector(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;"
                            + "Lyesman/epicfight/api/asset/AssetAccessor;)Lnet/minecraft/world/phys/Vec3;"
            )
    )
    private Vec3 invincibleDmc$constrainFinalLedgeMovement(
            Vec3 total,
            LivingEntityPatch<?> entityPatch,
            AssetAccessor<? extends DynamicAnimation> accessor)
    {
        // Here total is the vector getCoordVector returned; the constrained vector replaces it
        // wherever move uses that result.
        return (Object) this instanceof CustomStunAttackAnimation attack
                ? attack.constrainLedgeMovement(entityPatch, total)
                : total;
    }
}
