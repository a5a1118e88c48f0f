/*
 * Forge capability holding one SkillSnapshot per skill slot name for each player. attach gives
 * every new player entity a fresh, empty instance, and clone copies the entries into the new
 * player object on PlayerEvent.Clone. Both handlers are static and are registered on the Forge
 * event bus through the EventBusSubscriber annotation.
 */
package com.welrelio.invincible_dmc.capability.exclusiveSkill;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A player's skills that exclusive weapon skills replaced, one snapshot per slot name, so they can
 * be put back. Attached to every player and carried over to the respawned player.
 */
@Mod.EventBusSubscriber(modid = InvincibleMod_DMC.MODID)
public class OriginalSkillCapability {
    public static final Capability<OriginalSkillCapability> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * The slot's own skill (null when it was empty), the exclusive skill put in its place, and the
     * item that brought it. Legacy snapshots were saved without a replacement id.
     */
    public record SkillSnapshot(@Nullable ResourceLocation originalSkill, @Nullable ResourceLocation replacementSkill,
                                ResourceLocation sourceItem, boolean legacy) {
    }

    /**
     * Keyed by slot name; saving under a name already present replaces the earlier snapshot.
     */
    private final Map<String, SkillSnapshot> snapshots = new HashMap<>();

    @Nullable
    public SkillSnapshot getSnapshot(String slotName) {
        return snapshots.get(slotName);
    }

    public void saveSnapshot(String slotName, SkillSnapshot snapshot) {
        snapshots.put(slotName, snapshot);
    }

    public void removeSnapshot(String slotName) {
        snapshots.remove(slotName);
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the capability; other entities are left without it.
        if (event.getObject() instanceof Player) {
            // Built on first lookup, then reused for this entity.
            LazyOptional<OriginalSkillCapability> capability = LazyOptional.of(OriginalSkillCapability::new);
            event.addCapability(InvincibleMod_DMC.rl("original_skills"), new ICapabilityProvider() {
                @Override
                public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                    // The side argument is ignored, and any other capability gets an empty
                    // optional.
                    return cap == INSTANCE ? capability.cast() : LazyOptional.empty();
                }
            });
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Entries are merged into the new player's map, replacing any with equal slot names. The
        // event is not filtered, so every clone copies them. If the old player's capability is not
        // present, nothing carries over.
        event.getOriginal().getCapability(INSTANCE).ifPresent(old ->
                event.getEntity().getCapability(INSTANCE).ifPresent(copy -> copy.snapshots.putAll(old.snapshots)));
    }
}
