/*
 * A portal door entity whose state lives mostly in synced entity data. setOwner picks the door's
 * style from PortalStyleSync, and beginTravel and releaseTravel claim and free the door for a
 * session. configureArrival turns a fresh door into a shut arrival door that openArrival later
 * opens. triggerClose sets the synced closing flag and starts a server-side counter, which the
 * tick method advances until the door is removed.
 */
package com.welrelio.invincible_dmc.entity.portal;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A portal door. A travel session claims an entrance while it runs; the arrival door it spawns at
 * the destination stays shut until OPEN_DESTINATION. A closing door is removed after CLOSE_TICKS.
 * Owner, style, scale, session, open and closing state are synced to clients, which draw the door.
 */
public class PortalEntity extends Entity {
    public static final int CLOSE_TICKS = 20;
    private static final EntityDataAccessor<Optional<UUID>> SESSION = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Byte> STYLE = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> ORIGINAL = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> OPEN = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CLOSING = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Plain fields, not entity data, so clients never receive them; arrival is set only by
     * configureArrival.
     */
    private boolean arrival, persistentEntrance;
    /** Ticks since triggerClose on the server; 0 while the door is not closing. */
    private int closing;

    public PortalEntity(EntityType<? extends PortalEntity> type, Level level) { super(type, level); }

    @Override
    protected void m_8097_() {
        // Defaults: no session or owner, procedural style, not original, scale 1, open and not
        // closing. Only doors passed through configureArrival start shut.
        m_20088_().m_135372_(SESSION, Optional.empty()); m_20088_().m_135372_(OWNER, Optional.empty());
        m_20088_().m_135372_(STYLE, PortalStyleSync.PROCEDURAL); m_20088_().m_135372_(ORIGINAL, false);
        m_20088_().m_135372_(SCALE, 1.0F); m_20088_().m_135372_(OPEN, true); m_20088_().m_135372_(CLOSING, false);
    }

    /**
     * Counts only where f_46443_ is false and closing is nonzero. triggerClose sets 1 and each
     * call pre-increments, so the counter reaches 21 and m_146870_ runs on the twentieth call
     * after it.
     */
    @Override
    public void m_8119_() { super.m_8119_(); if (!m_9236_().f_46443_ && closing > 0 && ++closing > CLOSE_TICKS) m_146870_(); }

    @Nullable public UUID travelSession() { return m_20088_().m_135370_(SESSION).orElse(null); }
    /**
     * A door is a travel portal only while a session id is set; releaseTravel ends that.
     */
    public boolean isTravelPortal() { return travelSession() != null; }
    @Nullable public UUID getOwnerUUID() { return m_20088_().m_135370_(OWNER).orElse(null); }
    public byte getPortalStyle() { return m_20088_().m_135370_(STYLE); }
    public boolean usesOriginalPortalStyle() { return m_20088_().m_135370_(ORIGINAL); }
    public float getScale() { return m_20088_().m_135370_(SCALE); }
    public boolean isOpen() { return m_20088_().m_135370_(OPEN); }
    public boolean isArrivalPortal() { return arrival; }
    public boolean isPersistentEntrance() { return persistentEntrance; }
    public boolean isClosing() { return m_20088_().m_135370_(CLOSING); }

    /**
     * The player whose cut opened this door (their primed client rift becomes its effect). On the
     * server the door takes the portal style that player's client uses.
     */
    public void setOwner(@Nullable UUID owner) {
        m_20088_().m_135381_(OWNER, Optional.ofNullable(owner));
        // The style is looked up only on a server level where the owner id resolves to a living
        // entity. Otherwise, or for a null owner, the earlier style stays.
        if (owner != null && m_9236_() instanceof ServerLevel level && level.m_8791_(owner) instanceof LivingEntity caster) {
            byte style = PortalStyleSync.getOwnerStyle(caster);
            // ORIGINAL is derived: it is true exactly when the looked-up style equals
            // PortalStyleSync.ORIGINAL.
            m_20088_().m_135381_(STYLE, style); m_20088_().m_135381_(ORIGINAL, style == PortalStyleSync.ORIGINAL);
        }
    }
    public void beginTravel(UUID session) { m_20088_().m_135381_(SESSION, Optional.of(session)); }
    public void releaseTravel() { m_20088_().m_135381_(SESSION, Optional.empty()); }
    /** Starting to close again does not restart the countdown. */
    public void triggerClose() { if (closing == 0) { closing = 1; m_20088_().m_135381_(CLOSING, true); } }
    public void openArrival() { m_20088_().m_135381_(OPEN, true); }

    /** Makes this a shut arrival door of the session, in the style of the door it was entered by. */
    public void configureArrival(UUID session, byte style, boolean original) {
        // The only place OPEN goes false; openArrival sets it back to true.
        arrival = true; beginTravel(session); m_20088_().m_135381_(STYLE, style); m_20088_().m_135381_(ORIGINAL, original); m_20088_().m_135381_(OPEN, false);
    }
}
