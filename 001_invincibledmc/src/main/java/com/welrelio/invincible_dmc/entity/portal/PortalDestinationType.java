/*
 * The destination choices a portal traveller can send, plus CANCEL to withdraw one.
 */
package com.welrelio.invincible_dmc.entity.portal;

/** Where a portal traveller asked to go; CANCEL withdraws a choice still being prepared. */
public enum PortalDestinationType {
    PLAYER_SPAWN, WORLD_SPAWN, VOID, CUSTOM_COORDINATES, XAERO_WAYPOINT, FTB_CHUNKS, JOURNEYMAP, WAYSTONE, CANCEL
}
