/*
 * Key for ComboNode's per-side condition lists; callers ask for the sides they evaluate.
 */
package com.welrelio.invincible_dmc.api.events;

/** Which logical side evaluates a combo condition. */
public enum Side {
    SERVER, CLIENT, BOTH
}
