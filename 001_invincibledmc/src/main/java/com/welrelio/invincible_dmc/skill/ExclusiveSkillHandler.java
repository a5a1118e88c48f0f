/*
 * Keeps the dodge, guard, identity and mover skill slots of a server player in line with the
 * exclusive skills offered by the weapon in the main hand. A main-hand innate skill change queues
 * at most one reconcile per player for the next server tick, and that task walks the four slots.
 * For each slot, a snapshot in the player's original-skill capability records the skill that was
 * there before, the replacement put in and the source item, so the earlier skill can come back
 * once the held weapon no longer supplies one. Every slot change is sent to the player and to
 * players tracking them.
 */
package com.welrelio.invincible_dmc.skill;

import com.welrelio.invincible_dmc.capability.exclusiveSkill.OriginalSkillCapability;
import com.welrelio.invincible_dmc.capability.item.AdvanceWeaponCapability;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.api.forgeevent.InnateSkillChangeEvent;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPSetSkillContainerValue;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

@Mod.EventBusSubscriber(modid = "invincible_dmc")
public class ExclusiveSkillHandler {
    // Players with a reconcile already queued for the next tick
    private static final Set<UUID> PENDING_RECONCILE = ConcurrentHashMap.newKeySet();

    /**
     * Lowest priority makes this run after other listeners of the same event; client-side patches
     * and offhand changes are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onWeaponSkillChange(InnateSkillChangeEvent event) {
        PlayerPatch<?> playerPatch = event.getPlayerPatch();
        if (playerPatch.isLogicalClient() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        scheduleReconcile((ServerPlayer) playerPatch.getOriginal());
    }

    /**
     * Deduplicates by UUID: if the UUID is already in the set, a task is already queued and the
     * call does nothing. The task removes the UUID as its first step, so a change arriving while
     * it runs queues a fresh reconcile.
     */
    public static void scheduleReconcile(ServerPlayer player) {
        if (!PENDING_RECONCILE.add(player.m_20148_())) {
            return;
        }

        // Run on the next server tick, once the held item change has settled
        player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_() + 1, () -> {
            PENDING_RECONCILE.remove(player.m_20148_());

            // The player is looked up again by UUID instead of using the captured instance, which
            // may have left or been replaced before the task runs; a missing player or patch ends
            // the task with no change.
            ServerPlayer currentPlayer = player.m_20194_().m_6846_().m_11259_(player.m_20148_());
            if (currentPlayer == null) {
                return;
            }
            ServerPlayerPatch playerPatch = EpicFightCapabilities.getServerPlayerPatch(currentPlayer);
            if (playerPatch == null) {
                return;
            }
            reconcileExclusiveSkills(playerPatch);
        }));
    }

    private static void reconcileExclusiveSkills(ServerPlayerPatch playerPatch) {
        ItemStack heldItem = playerPatch.getOriginal().m_21205_();
        CapabilityItem heldCapability = playerPatch.getHoldingItemCapability(InteractionHand.MAIN_HAND);
        // A held capability that is not an AdvanceWeaponCapability gives null for every slot, so
        // each slot falls through to restoring its snapshot, if it has one.
        AdvanceWeaponCapability advanceCapability = heldCapability instanceof AdvanceWeaponCapability capability ? capability : null;

        reconcileSlot(
                playerPatch,
                SkillSlots.DODGE,
                advanceCapability == null ? null : advanceCapability.getExclusiveDodge(playerPatch, heldItem),
                heldItem);
        reconcileSlot(
                playerPatch,
                SkillSlots.GUARD,
                advanceCapability == null ? null : advanceCapability.getExclusiveGuard(playerPatch, heldItem),
                heldItem);
        reconcileSlot(
                playerPatch,
                SkillSlots.IDENTITY,
                advanceCapability == null ? null : advanceCapability.getExclusiveIdentity(playerPatch, heldItem),
                heldItem);
        reconcileSlot(
                playerPatch,
                SkillSlots.MOVER,
                advanceCapability == null ? null : advanceCapability.getExclusiveMover(playerPatch, heldItem),
                heldItem);
    }

    /**
     * The lowercase slot name keys the snapshot. If the player has no original-skill capability,
     * nothing happens.
     */
    private static void reconcileSlot(ServerPlayerPatch playerPatch, SkillSlot slot,
                                      @Nullable AdvanceWeaponCapability.ExclusiveSkillData exclusiveSkillData,
                                      ItemStack sourceItem) {
        ServerPlayer player = playerPatch.getOriginal();
        SkillContainer container = playerPatch.getSkill(slot);
        Skill currentSkill = container.getSkill();
        String slotName = slot.toString().toLowerCase(Locale.ROOT);

        player.getCapability(OriginalSkillCapability.INSTANCE).ifPresent(capability -> {
            OriginalSkillCapability.SkillSnapshot snapshot = capability.getSnapshot(slotName);

            if (exclusiveSkillData != null && exclusiveSkillData.skill() != null) {
                Skill targetSkill = exclusiveSkillData.skill();
                // Already holding the target: no sync is sent. The snapshot is rewritten only if
                // one exists with a different replacement, keeping its original and updating
                // replacement and source item.
                if (currentSkill == targetSkill) {
                    if (snapshot != null && !targetSkill.getRegistryName().equals(snapshot.replacementSkill())) {
                        capability.saveSnapshot(
                                slotName,
                                new OriginalSkillCapability.SkillSnapshot(
                                        snapshot.originalSkill(),
                                        targetSkill.getRegistryName(),
                                        BuiltInRegistries.f_257033_.m_7981_(sourceItem.m_41720_()),
                                        false));
                    }
                    return;
                }

                // Without focus replace, an occupied slot is left alone, and only an empty slot
                // receives the exclusive skill.
                if (!exclusiveSkillData.isFocusReplace() && currentSkill != null) {
                    return;
                }

                // Example: weapon A put skill X over Roll, snapshot Roll to X. Switching to weapon
                // B with skill Y finds X in the slot, which the snapshot owns, so the new snapshot
                // keeps Roll as original rather than X, and a later restore brings back Roll.
                ResourceLocation originalSkillId = skillId(currentSkill);
                if (snapshot != null && ownsCurrentSkill(snapshot, currentSkill)) {
                    originalSkillId = snapshot.originalSkill();
                }

                capability.saveSnapshot(
                        slotName,
                        new OriginalSkillCapability.SkillSnapshot(
                                originalSkillId,
                                targetSkill.getRegistryName(),
                                BuiltInRegistries.f_257033_.m_7981_(sourceItem.m_41720_()),
                                false));

                container.setSkill(targetSkill);
                // Enabled explicitly because a restore with no original leaves the slot disabled.
                container.setDisabled(false);
                syncContainer(playerPatch, container);
                return;
            }

            if (snapshot == null) {
                return;
            }

            // Restore the original skill only if the slot still holds the one this mod put there
            if (ownsCurrentSkill(snapshot, currentSkill)) {
                Skill originalSkill = resolveSkill(snapshot.originalSkill());
                container.setSkill(originalSkill);
                // An original that was empty or no longer resolves leaves the slot empty and
                // disabled.
                container.setDisabled(originalSkill == null);
                syncContainer(playerPatch, container);
            }
            // The snapshot is dropped even when the slot no longer holds the replacement, so a
            // skill the player chose in the meantime stays and is not restored over later.
            capability.removeSnapshot(slotName);
        });
    }

    /**
     * With a recorded replacement, ownership is an exact id match, so an empty slot never counts
     * as owned.
     */
    private static boolean ownsCurrentSkill(OriginalSkillCapability.SkillSnapshot snapshot, @Nullable Skill currentSkill) {
        ResourceLocation currentSkillId = skillId(currentSkill);
        if (snapshot.replacementSkill() != null) {
            return snapshot.replacementSkill().equals(currentSkillId);
        }
        // Legacy snapshots have no recorded replacement; any skill from this mod counts
        return snapshot.legacy()
                && currentSkillId != null
                && "invincible_dmc".equals(currentSkillId.m_135827_());
    }

    @Nullable
    private static ResourceLocation skillId(@Nullable Skill skill) {
        return skill == null ? null : skill.getRegistryName();
    }

    @Nullable
    private static Skill resolveSkill(@Nullable ResourceLocation skillId) {
        // Looks the skill up by the string form of its id; a null id gives null without a lookup.
        return skillId == null ? null : SkillManager.getSkill(skillId.toString());
    }

    private static void syncContainer(ServerPlayerPatch playerPatch, SkillContainer container) {
        ServerPlayer player = playerPatch.getOriginal();
        // The owning player gets the container state and its enabled flag together in one bundle,
        // while tracking players get only the remote sync packet.
        EpicFightNetworkManager.PayloadBundleBuilder.beginWith(container.createSyncPacketToLocalPlayer())
                .and(SPSetSkillContainerValue.enable(container.getSlot(), container.isDisabled(), player.m_19879_()))
                .send((first, others) -> EpicFightNetworkManager.sendToPlayer(first, player, others));
        EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(
                container.createSyncPacketToRemotePlayer(),
                player);
    }
}
