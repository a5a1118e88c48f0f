/*
 * Lists the stages a session passes through; isTerminal lets callers such as the combo engine skip
 * sessions that have ended.
 */
package com.welrelio.invincible_dmc.capability.weapon;

/** Stages of a weapon action session; COMPLETED and INTERRUPTED end it. */
public enum WeaponActionStage {
    TRANSITION, LOOP, RELEASE, FINISH, COMPLETED, INTERRUPTED;

    public boolean isTerminal() {
        return this == COMPLETED || this == INTERRUPTED;
    }
}
