/*
 * Keeps a UUID-keyed map of Visual records for portal entities that join or leave levels whose
 * f_46443_ flag is set. A client tick at the END phase first prunes records whose entity is
 * removed or sits in a level other than the client's f_91073_. It then builds, or rebuilds, the
 * effect of each remaining portal that is at least 2 ticks old. The sprite set arrives through
 * bindSprites, and level unload and logout discard effects. effect, ready and
 * collectCinematicOriginals only read the map.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.welrelio.invincible_dmc.entity.portal.PortalEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Tracks one client-side effect per portal entity and rebuilds it when the local style setting changes.
// Original-style portals use a sprite particle; the others use the procedural portal effect.
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class ClientPortalVisuals {

    /**
     * Only join adds entries, and a Visual outlives its effect, so discarding an effect keeps the
     * entry and the next tick rebuilds it.
     */
    private static final Map<UUID, Visual> VISUALS = new HashMap<>();

    /**
     * Null until bindSprites runs; while null, original-style portals get no effect and are
     * retried on every tick.
     */
    private static SpriteSet sprites;

    private ClientPortalVisuals() {
    }

    /**
     * Replacing the sprite set discards every effect but keeps the entries, so the next tick
     * rebuilds original-style particles from the new sprites.
     */
    static void bindSprites(SpriteSet value) {
        sprites=value;
        invalidate();
    }

    /**
     * Only drops effects and leaves map entries in place, so tick rebuilds them; logout follows
     * this with a clear.
     */
    public static void invalidate() {
        VISUALS.values().forEach(Visual::discard);
    }

    /**
     * Returns null when the portal has no entry, is younger than 2 ticks, or its effect was
     * discarded or never built.
     */
    public static Particle effect(PortalEntity portal) {
        Visual visual=VISUALS.get(portal.m_20148_());
        return visual==null?null:visual.effect;
    }

    /**
     * Picks only PortalParticle effects that pass m_107276_, belong to travel portals that are not
     * removed, and are in the client's current level.
     */
    static void collectCinematicOriginals(List<PortalParticle> target) {
        for (Visual visual : VISUALS.values()) {
            if (visual.entity.m_9236_()==Minecraft.m_91087_().f_91073_
                    && visual.entity.isTravelPortal()
                    && !visual.entity.m_213877_()
                    && visual.effect instanceof PortalParticle particle
                    && particle.m_107276_()) target.add(particle);
        }
    }

    /**
     * Also false right after a style switch, until the next tick rebuilds the effect for the new
     * style.
     */
    public static boolean ready(PortalEntity entity) {
        Visual visual=VISUALS.get(entity.m_20148_());
        return visual!=null&&visual.effect!=null&&visual.effect.m_107276_()
                &&visual.original==entity.usesOriginalPortalStyle();
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_||!(event.getEntity() instanceof PortalEntity portal)) return;
        // A second join with the same UUID replaces the entry, and the old effect is discarded so
        // it does not keep running unowned.
        Visual previous=VISUALS.put(portal.m_20148_(),new Visual(portal));
        if (previous!=null) previous.discard();
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_||!(event.getEntity() instanceof PortalEntity portal)) return;
        Visual visual=VISUALS.remove(portal.m_20148_());
        if (visual!=null) visual.discard();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc=Minecraft.m_91087_();
        if (event.phase!=TickEvent.Phase.END||mc.m_91104_()) return;
        // Pruning runs before the build loop, so effects are only built for entities in the
        // current level; removeIf on the values view also removes the map entries.
        VISUALS.values().removeIf(visual -> {
            if (visual.entity.m_213877_()||visual.entity.m_9236_()!=mc.f_91073_) {
                visual.discard();
                return true;
            }
            return false;
        });
        for (Visual visual:VISUALS.values()) {
            PortalEntity entity=visual.entity;
            // Wait a couple of ticks before building the effect for a new portal.
            if (entity.f_19797_<2) continue;
            boolean original=entity.usesOriginalPortalStyle();
            // A live effect is kept only when its style matches; for example, a portal switching
            // from procedural to original gives original=true against visual.original=false and
            // forces a rebuild.
            if (visual.effect!=null&&visual.effect.m_107276_()
                    &&original==visual.original) continue;
            // The style is recorded even when no effect gets built; with sprites still null the
            // effect stays null, so the keep test fails and the next tick tries again.
            visual.discard();
            visual.original=original;
            if (original) {
                if (sprites==null) continue;
                // The owned particle is added to the f_91061_ particle engine.
                visual.effect=PortalParticle.owned(entity,sprites);
                mc.f_91061_.m_107344_(visual.effect);
            } else if (entity.m_9236_() instanceof ClientLevel) {
                // The procedural effect is centered 1.35 blocks above the entity position and uses
                // the entity's scale; if the level is not a ClientLevel, the effect stays null.
                visual.effect=PortalAnimationEffects.attach(
                        entity,entity.m_20182_().m_82520_(0.0D,1.35D,0.0D),entity.getScale());
            }
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Only visuals whose entity is in the unloading level are discarded; the others stay.
        VISUALS.values().removeIf(visual -> {
            if (visual.entity.m_9236_()!=event.getLevel()) return false;
            visual.discard();
            return true;
        });
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Effects are discarded before the map is cleared, because clearing alone would leave the
        // particles running with no owner.
        invalidate();
        VISUALS.clear();
    }

    /**
     * entity is fixed for the record's life; effect is null until built or after discard; original
     * is the style the effect was built for.
     */
    private static final class Visual {
        final PortalEntity entity;
        Particle effect;
        boolean original;

        Visual(PortalEntity entity) {
            this.entity=entity;
        }

        /**
         * Can be called repeatedly, since effect is nulled after the first removal.
         */
        void discard() {
            if (effect!=null) effect.m_107274_();
            effect=null;
        }
    }
}
