/*
 * Names the two kinds of session; belongsTo and the combo engine compare against these.
 */
package com.welrelio.invincible_dmc.capability.weapon;

/** Multi-step weapon actions that run as a session. */
public enum WeaponActionType {
    CRAZY_COMBO, JUDGEMENT_CUT
}
