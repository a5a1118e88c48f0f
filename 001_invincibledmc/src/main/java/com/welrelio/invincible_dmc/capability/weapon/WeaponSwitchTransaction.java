/*
 * Tracks one switch from a source weapon to a target weapon as a set of outstanding facets, which
 * commit removes one at a time until isComplete finds none left. The barrier animation and session
 * id are the only other mutable state, and advanceBarrier replaces them together.
 */
package com.welrelio.invincible_dmc.capability.weapon;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Record of one weapon switch request. */
public final class WeaponSwitchTransaction {
	private final int id;
	private final DmcWeaponType sourceWeapon;
	private final DmcWeaponType targetWeapon;
	private final EnumSet<WeaponSwitchFacet> pendingFacets;
	private final boolean entryTransitionSuppressed;
	@Nullable
	private ResourceLocation barrierAnimation;
	private long barrierSessionId;

	public WeaponSwitchTransaction(int id, DmcWeaponType sourceWeapon, DmcWeaponType targetWeapon,
			EnumSet<WeaponSwitchFacet> pendingFacets, @Nullable ResourceLocation barrierAnimation,
			long barrierSessionId, boolean entryTransitionSuppressed) {
		// Negative ids clamp to zero, so -5 is stored as 0.
		this.id = Math.max(0, id);
		this.sourceWeapon = Objects.requireNonNull(sourceWeapon);
		this.targetWeapon = Objects.requireNonNull(targetWeapon);
		// Copies the caller's set so later changes to it cannot alter what is pending; a null set
		// throws at isEmpty.
		this.pendingFacets = pendingFacets.isEmpty() ? EnumSet.noneOf(WeaponSwitchFacet.class) : EnumSet.copyOf(pendingFacets);
		this.barrierAnimation = barrierAnimation;
		this.barrierSessionId = Math.max(0L, barrierSessionId);
		this.entryTransitionSuppressed = entryTransitionSuppressed;
	}

	public int id() { return id; }
	public DmcWeaponType sourceWeapon() { return sourceWeapon; }
	public DmcWeaponType targetWeapon() { return targetWeapon; }
	/**
	 * Returns a copy, so callers cannot change pending state except through commit.
	 */
	public EnumSet<WeaponSwitchFacet> pendingFacets() { return EnumSet.copyOf(pendingFacets); }
	public int pendingFacetMask() { return WeaponSwitchFacet.toMask(pendingFacets); }
	public boolean isPending(WeaponSwitchFacet facet) { return pendingFacets.contains(facet); }
	public boolean isComplete() { return pendingFacets.isEmpty(); }
	@Nullable public ResourceLocation barrierAnimation() { return barrierAnimation; }
	public long barrierSessionId() { return barrierSessionId; }
	public boolean entryTransitionSuppressed() { return entryTransitionSuppressed; }

	/**
	 * Committing a facet that is not pending changes nothing; removing the last one makes
	 * isComplete true.
	 */
	public void commit(WeaponSwitchFacet facet) {
		pendingFacets.remove(facet);
	}

	/**
	 * Both values are overwritten; a null animation is allowed, and a negative session id clamps
	 * to zero.
	 */
	public void advanceBarrier(@Nullable ResourceLocation animation, long sessionId) {
		this.barrierAnimation = animation;
		this.barrierSessionId = Math.max(0L, sessionId);
	}

	@Override
	public String toString() {
		return "WeaponSwitchTransaction{id=" + id + ", source=" + sourceWeapon + ", target=" + targetWeapon
				+ ", pending=" + pendingFacets + ", barrierAnimation=" + barrierAnimation
				+ ", barrierSession=" + barrierSessionId + ", suppressEntry=" + entryTransitionSuppressed + "}";
	}
}
