/*
 * Applies a server weapon-state report to the client's YamatoPlayerState and, when the drawn
 * weapon changes, rebuilds the Epic Fight animator's living animations from both hands. A null
 * selected or rendered value leaves the local field untouched, while the pending switch and switch
 * sequence are overwritten on every call. The returned flags tell the caller which weapons
 * actually changed, so follow-up work can run only then.
 */
package com.welrelio.invincible_dmc.client;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchTransaction;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** The client's copy of each player's weapons, as the server reports them. */
@OnlyIn(Dist.CLIENT)
public final class ClientWeaponRenderManager {
    /**
     * A flag is true only when the server sent a non-null weapon that differs from the client's
     * previous one.
     */
    public record ApplyResult(boolean activeWeaponChanged, boolean renderedWeaponChanged) {}

    private ClientWeaponRenderManager() {}

    /**
     * Takes the server's selected, rendered and pending weapons into the player's client state. A
     * new rendered weapon rebuilds the client animator's living motions from the held items, as the
     * server does (the client mixins keep a running action playing through it).
     */
    public static ApplyResult applyServerState(Player player, @Nullable DmcWeaponType selected, @Nullable DmcWeaponType rendered,
                                               @Nullable DmcWeaponType pending, @Nullable DmcWeaponType pendingSource,
                                               int pendingFacetMask, long barrierSessionId, int sequence) {
        YamatoPlayerState state = YamatoPlayerStateProvider.get(player);
        // Both flags are computed before either setter runs, so they compare against the old
        // values.
        boolean activeChanged = selected != null && selected != state.getActiveWeapon();
        boolean renderedChanged = rendered != null && rendered != state.getRenderedWeapon();
        if (activeChanged) state.setActiveWeapon(selected);
        if (renderedChanged) state.setRenderedWeapon(rendered);
        // A pending switch needs both a target and a source; otherwise any pending switch is
        // cleared. The rebuilt transaction has no barrier animation, and its facets come from the
        // mask, so a mask of 3 restores SELECTION and PRESENTATION.
        state.setPendingWeaponSwitch(pending == null || pendingSource == null ? null : new WeaponSwitchTransaction(sequence,
                pendingSource, pending, WeaponSwitchFacet.fromMask(pendingFacetMask), null, barrierSessionId, false));
        state.setWeaponSwitchSequence(sequence);
        // Without a patch, only the state above is updated.
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        if (renderedChanged && patch != null) {
            // Clearing first keeps the old weapon's animations out of the rebuilt set; main-hand
            // modifiers are added before off-hand ones.
            patch.getAnimator().resetLivingAnimations();
            patch.getHoldingItemCapability(InteractionHand.MAIN_HAND).getLivingMotionModifier(patch, InteractionHand.MAIN_HAND)
                    .forEach(patch.getAnimator()::addLivingAnimation);
            patch.getAdvancedHoldingItemCapability(InteractionHand.OFF_HAND).getLivingMotionModifier(patch, InteractionHand.OFF_HAND)
                    .forEach(patch.getAnimator()::addLivingAnimation);
        }
        return new ApplyResult(activeChanged, renderedChanged);
    }
}
