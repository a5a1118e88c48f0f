/*
 * Checks which running animations DmcAnimationRecovery keeps through Epic Fight's living-motion
 * refresh, and that the client mixin's hook agrees. Preservation holds only for an action
 * animation from this mod playing on the local player's patch or a DoppelgangerPatch. A static
 * animation under this mod's id, an action from another namespace, an idle animator and a
 * played-out animation all lose it.
 */
package com.welrelio.invincible_dmc.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerEntity;
import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerPatch;
import com.welrelio.invincible_dmc.mixin.epicfight.client.SPChangeLivingMotionMixin;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

class DmcAnimationRecoveryTest {
    /**
     * Both are registered just for these checks. MOD_LOOP shares this mod's namespace but is not
     * an action; OTHER_ACTION is an action from another namespace.
     */
    static final AnimationManager.AnimationAccessor<StaticAnimation> MOD_LOOP = new AnimationManager.AnimationBuilder(InvincibleMod_DMC.MODID)
            .nextAccessor("recovery_loop", a -> new StaticAnimation(a, 1.0F));
    static final AnimationManager.AnimationAccessor<ActionAnimation> OTHER_ACTION = new AnimationManager.AnimationBuilder("elsewhere")
            .nextAccessor("recovery_action", a -> new ActionAnimation(a, 1.0F));

    @BeforeAll
    static void boot() {
        Main.start();
    }

    static DoppelgangerEntity doppelganger() {
        // Built with a fresh EntityType whose factory is null. The entity is only wrapped in a
        // patch, not added to the level.
        return new DoppelgangerEntity(new EntityType<>(null, "doppelganger"), Main.player().m_9236_());
    }

    /** The client mixin's guard before Epic Fight's living-motion packet turns the layers off. */
    static boolean layersReset(LivingEntityPatch<?> owner) throws Exception {
        // Looked up by its exact declared name, so renaming the mixin method makes this throw
        // NoSuchMethodException. The receiver is null because the method is static.
        Method wrap = SPChangeLivingMotionMixin.class.getDeclaredMethod("invincibleDmc$preserveActionLayers", ClientAnimator.class);
        wrap.setAccessible(true);
        return (boolean) wrap.invoke(null, new ClientAnimator(owner));
    }

    @Test
    void onlyThisModsRunningActionsOnPlayersAndDoppelgangersSurviveAMotionRefresh() throws Exception {
        PlayerPatch<?> player = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, PlayerPatch.class);
        DoppelgangerPatch doppelganger = new DoppelgangerPatch(doppelganger());
        // other wraps a DoppelgangerEntity too, yet is refused below, so the check goes by the
        // patch class, not the entity.
        LivingEntityPatch<?> other = new LivingEntityPatch<>(doppelganger(), null);
        assertFalse(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(doppelganger), "nothing playing");
        for (LivingEntityPatch<?> patch : new LivingEntityPatch<?>[] {player, doppelganger, other}) {
            patch.getAnimator().playAnimation(Yamato.COMBO_A_1, 0.0F);
        }
        assertTrue(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(player));
        assertTrue(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(doppelganger));
        assertFalse(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(other), "neither a player nor a doppelganger");
        // In these cases the hook returns the opposite of shouldPreserveOnMotionRefresh: false
        // while the doppelganger's action is kept, and true for the player running another mod's
        // action.
        assertFalse(layersReset(doppelganger));

        doppelganger.getAnimator().playAnimation(MOD_LOOP, 0.0F);
        assertFalse(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(doppelganger), "not a main-frame animation");
        player.getAnimator().playAnimation(OTHER_ACTION, 0.0F);
        assertFalse(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(player), "another mod's action");
        assertTrue(layersReset(player));
        Main.tick(21);
        assertFalse(DmcAnimationRecovery.shouldPreserveOnMotionRefresh(player), "played out");
    }
}
