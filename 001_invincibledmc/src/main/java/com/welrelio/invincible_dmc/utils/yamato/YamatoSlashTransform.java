/*
 * Computes where and how a slash effect is placed around a living entity: a world position offset
 * from the entity along a horizontal yaw, a rotation yaw, two roll angles and a scale. The shorter
 * create overloads pass through to the widest one. By default they use the entity's current yaw
 * for both position and rotation, and they add a size boost. The boost comes from the player
 * behind the patch and that player's weapon-innate concentration tier. The remaining methods
 * return copies or turn the stored yaw into other angle forms.
 */
package com.welrelio.invincible_dmc.utils.yamato;

import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerPatch;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ConcentrationManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public record YamatoSlashTransform(Vec3 position, float yawDegrees, float rollXDegrees, float rollZDegrees, float scale) {
	public static YamatoSlashTransform create(LivingEntityPatch<?> patch, double rollZ, float size, double rollX, double heightOffset, double forwardOffset, double strafeOffset) {
		return create(patch, rollZ, size, rollX, heightOffset, forwardOffset, strafeOffset, true);
	}
	
	public static YamatoSlashTransform create(LivingEntityPatch<?> patch, double rollZ, float size, double rollX, double heightOffset, double forwardOffset, double strafeOffset, boolean applySizeBoost) {
		return create(patch, rollZ, size, rollX, heightOffset, forwardOffset, strafeOffset, applySizeBoost, patch.getYRot(), patch.getYRot());
	}
	
	public static YamatoSlashTransform create(LivingEntityPatch<?> patch, double rollZ, float size, double rollX, double heightOffset, double forwardOffset, double strafeOffset, boolean applySizeBoost, float positionYawDegrees, float rotationYawDegrees) {
		LivingEntity entity = patch.getOriginal();
		Vec3 originPos = entity.m_20182_();
		// The height is three quarters of the entity's m_20192_ value plus heightOffset; for
		// example, 1.6 with an offset of 0.2 places the slash 1.4 above the origin.
		Vec3 position = offsetPosition(originPos, positionYawDegrees, entity.m_20192_() * 0.75 + heightOffset, forwardOffset, strafeOffset);
		float scale = size + (applySizeBoost ? getSizeBoost(patch) : 0.0F);
		return new YamatoSlashTransform(position, rotationYawDegrees, (float)rollX, (float)rollZ, scale);
	}
	
	public static Vec3 offsetPosition(Vec3 anchor, float yawDegrees, double heightOffset, double forwardOffset, double strafeOffset) {
		Vec3 horizontalLook = MathUtils.getVectorForRotation(0.0F, yawDegrees);
		// Maps the look vector (x, 0, z) to (-z, 0, x) so strafeOffset moves at right angles to
		// the facing; a look of (0, 0, 1) gives (-1, 0, 0).
		Vec3 horizontalRight = new Vec3(-horizontalLook.f_82481_, 0.0, horizontalLook.f_82479_);
		return anchor
				.m_82549_(horizontalLook.m_82490_(forwardOffset))
				.m_82549_(horizontalRight.m_82490_(strafeOffset))
				.m_82520_(0.0, heightOffset, 0.0);
	}
	
	public YamatoSlashTransform withPosition(Vec3 position) {
		return new YamatoSlashTransform(position, this.yawDegrees, this.rollXDegrees, this.rollZDegrees, this.scale);
	}
	
	/**
	 * Negates the yaw before converting, so 90 degrees becomes -π/2 radians.
	 */
	public float effekYawRadians() {
		return (float)Math.toRadians(-this.yawDegrees);
	}
	
	public static float effekYawRadians(LivingEntityPatch<?> patch) {
		return (float)Math.toRadians(-patch.getYRot());
	}
	
	/**
	 * Adds a fixed 90 degree offset, so a yaw of 0 gives 90.
	 */
	public float entityYawDegrees() {
		return this.yawDegrees + 90.0F;
	}
	
	/**
	 * Only tier 1 returns 0.03; every other tier, no resolvable player and an empty innate slot
	 * all return 0.06.
	 */
	public static float getSizeBoost(LivingEntityPatch<?> patch) {
		PlayerPatch<?> playerPatch = getPlayerPatch(patch);
		if (playerPatch == null) {
			return 0.06F;
		}
		
		SkillContainer innateSkill = playerPatch.getSkill(SkillSlots.WEAPON_INNATE);
		if (innateSkill == null || innateSkill.isEmpty()) {
			return 0.06F;
		}
		
		int tier = ConcentrationManager.getConcentrationTier(innateSkill);
		if (tier == 1) {
			return 0.03F;
		}
		if (tier == 2) {
			return 0.06F;
		}
		return 0.06F;
	}
	
	/**
	 * A doppelganger resolves to its owner's patch; any other non-player patch gives null.
	 */
	private static PlayerPatch<?> getPlayerPatch(LivingEntityPatch<?> patch) {
		if (patch instanceof PlayerPatch<?> playerPatch) {
			return playerPatch;
		}
		if (patch instanceof DoppelgangerPatch doppelgangerPatch) {
			return doppelgangerPatch.getOwnerPatch();
		}
		return null;
	}
}
