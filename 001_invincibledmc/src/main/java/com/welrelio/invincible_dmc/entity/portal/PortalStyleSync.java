/*
 * Keeps a per-caster portal style byte, keyed by the entity's m_20148_ value and read back by
 * PortalEntity.setOwner.
 */
package com.welrelio.invincible_dmc.entity.portal;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side record of the portal style each caster's client uses. Style 0 is the procedural
 * portal, 1 the original sprite portal; a caster with no record gets the procedural one, the
 * client config's default.
 */
public final class PortalStyleSync {
    public static final byte PROCEDURAL = 0;
    public static final byte ORIGINAL = 1;
    /**
     * Concurrent map. A second setOwnerStyle for the same caster replaces the first, and nothing
     * here removes entries.
     */
    private static final Map<UUID, Byte> STYLES = new ConcurrentHashMap<>();

    private PortalStyleSync() {}

    public static void setOwnerStyle(LivingEntity owner, byte style) { STYLES.put(owner.m_20148_(), style); }

    public static byte getOwnerStyle(LivingEntity owner) { return STYLES.getOrDefault(owner.m_20148_(), PROCEDURAL); }
}
