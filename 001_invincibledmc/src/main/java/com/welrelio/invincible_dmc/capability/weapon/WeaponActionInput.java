/*
 * Names the inputs a weapon action session can claim; PRIMARY is the only one.
 */
package com.welrelio.invincible_dmc.capability.weapon;

/** Inputs a running weapon action may claim for itself. */
public enum WeaponActionInput {
    PRIMARY
}
