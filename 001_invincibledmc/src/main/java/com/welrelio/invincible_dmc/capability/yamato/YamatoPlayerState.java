/*
 * Keeps a player's weapon bookkeeping in one mutable object: the selected and drawn weapons, the
 * two sequence counters, an optional pending WeaponSwitchTransaction and a deferred living-motion
 * flag. A switch is planned with beginWeaponSwitch, then each facet is committed through
 * commitPendingSwitchFacet until the transaction reports complete and is dropped.
 * advancePendingSwitchBarrier changes what a pending switch waits on. Client code instead
 * overwrites the sequence and pending switch with the server's copies through the plain setters.
 */
package com.welrelio.invincible_dmc.capability.yamato;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchTransaction;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-player weapon state: the selected (active) weapon, the weapon drawn in hand (rendered), a
 * switch whose facets still wait (pending), and two sequences. The selection sequence rises with
 * every new selection, so combo commands from before a selection can be told apart; the switch
 * sequence rises with every switch plan and commit, so clients drop older snapshots.
 */
public final class YamatoPlayerState {
    /** The state of no player. */
    public static final YamatoPlayerState EMPTY = new YamatoPlayerState();

    /**
     * Both weapons start as YAMATO with the selection sequence at 0, so a fresh state shows no
     * switch and no counted selection.
     */
    private DmcWeaponType activeWeapon = DmcWeaponType.YAMATO;
    private DmcWeaponType renderedWeapon = DmcWeaponType.YAMATO;
    /**
     * Raised only by setActiveWeapon with a different weapon; setWeaponSelectionSequence can
     * overwrite it directly.
     */
    private int weaponSelectionSequence;
    private int weaponSwitchSequence;
    @Nullable private WeaponSwitchTransaction pendingWeaponSwitch;
    private boolean livingMotionRefreshPending;

    public DmcWeaponType getActiveWeapon() {
        return this.activeWeapon;
    }

    /** A different weapon is a new selection. */
    public void setActiveWeapon(DmcWeaponType weapon) {
        // The comparison runs before the assignment, so setting YAMATO twice leaves the sequence
        // alone, while moving to a different weapon adds one.
        if (this.activeWeapon != weapon) this.weaponSelectionSequence++;
        this.activeWeapon = weapon;
    }

    public DmcWeaponType getRenderedWeapon() {
        return this.renderedWeapon;
    }

    public void setRenderedWeapon(DmcWeaponType weapon) {
        // Unlike setActiveWeapon, a new drawn weapon moves no sequence.
        this.renderedWeapon = weapon;
    }

    public int getWeaponSelectionSequence() {
        return this.weaponSelectionSequence;
    }

    public void setWeaponSelectionSequence(int sequence) {
        this.weaponSelectionSequence = sequence;
    }

    public int getWeaponSwitchSequence() {
        return this.weaponSwitchSequence;
    }

    /**
     * beginWeaponSwitch does not raise this itself, so the order of this call and
     * beginWeaponSwitch decides which number the new transaction carries.
     */
    public void advanceWeaponSwitchSequence() {
        this.weaponSwitchSequence++;
    }

    /** Client side: the server's sequence as last applied. */
    public void setWeaponSwitchSequence(int sequence) {
        this.weaponSwitchSequence = sequence;
    }

    @Nullable
    public WeaponSwitchTransaction getPendingWeaponSwitch() {
        return this.pendingWeaponSwitch;
    }

    /** Client side: the server's pending switch as last reported. */
    public void setPendingWeaponSwitch(@Nullable WeaponSwitchTransaction transaction) {
        this.pendingWeaponSwitch = transaction;
    }

    /** The weapon a pending switch goes to; null when none is pending. */
    @Nullable
    public DmcWeaponType getPendingRenderedWeapon() {
        // Reads only the target; the source weapon and facets come from getPendingWeaponSwitch.
        return this.pendingWeaponSwitch != null ? this.pendingWeaponSwitch.targetWeapon() : null;
    }

    /**
     * Plans a switch from the active weapon, numbered by the current switch sequence. The facets
     * given wait behind the barrier; with none waiting, nothing stays pending and a switch pending
     * before is replaced either way.
     */
    public void beginWeaponSwitch(DmcWeaponType target, EnumSet<WeaponSwitchFacet> pendingFacets,
                                  @Nullable ResourceLocation barrierAnimation, long barrierSessionId,
                                  boolean suppressEntryTransition) {
        // The source is the active weapon at this moment, so calling setActiveWeapon first would
        // make the new weapon the source.
        this.pendingWeaponSwitch = pendingFacets.isEmpty() ? null : new WeaponSwitchTransaction(this.weaponSwitchSequence,
                this.activeWeapon, target, pendingFacets, barrierAnimation, barrierSessionId, suppressEntryTransition);
    }

    /** Marks a facet committed; the switch stops being pending once every facet is. */
    public void commitPendingSwitchFacet(WeaponSwitchFacet facet) {
        // With nothing pending, committing any facet does nothing.
        if (this.pendingWeaponSwitch == null) return;
        this.pendingWeaponSwitch.commit(facet);
        // Once the transaction is dropped, getPendingRenderedWeapon returns null.
        if (this.pendingWeaponSwitch.isComplete()) this.pendingWeaponSwitch = null;
    }

    public void advancePendingSwitchBarrier(@Nullable ResourceLocation animation, long sessionId) {
        // Ignored when no switch is pending, so a barrier cannot be set ahead of
        // beginWeaponSwitch.
        if (this.pendingWeaponSwitch != null) this.pendingWeaponSwitch.advanceBarrier(animation, sessionId);
    }

    /** A living-motion refresh deferred to the next animation boundary. */
    public boolean isLivingMotionRefreshPending() {
        return this.livingMotionRefreshPending;
    }

    public void markLivingMotionRefreshPending() {
        // Only clearLivingMotionRefreshPending resets it; committing a switch facet leaves it as
        // it is.
        this.livingMotionRefreshPending = true;
    }

    public void clearLivingMotionRefreshPending() {
        this.livingMotionRefreshPending = false;
    }
}
