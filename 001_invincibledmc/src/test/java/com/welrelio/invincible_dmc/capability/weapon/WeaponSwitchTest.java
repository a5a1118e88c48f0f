/*
 * Drives weapon switches for Vergil's skill through the full game loop that Main starts, using key
 * presses sampled by ComboInputSampler, CPWeaponSwitch packets, and direct
 * DmcWeaponManager.switchWeapon calls. A free switch moves the active weapon, the rendered weapon,
 * the combo root and the living motions together, bumps the switch sequence, and reaches the
 * client's YamatoPlayerState. During an action session the switch becomes a pending
 * WeaponSwitchTransaction whose facets wait on that session. The static player state is shared by
 * every test, so backToTheYamato leaves the player idle on the Yamato after each one, and unequip
 * undoes the setup at the end.
 */
package com.welrelio.invincible_dmc.capability.weapon;

import static com.welrelio.invincible_dmc.api.weapon.DmcWeaponType.BEOWULF;
import static com.welrelio.invincible_dmc.api.weapon.DmcWeaponType.YAMATO;
import static com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.client.input.ComboInputSampler;
import com.welrelio.invincible_dmc.gameassets.DMCItems;
import com.welrelio.invincible_dmc.gameassets.DMCSkillDataKeys;
import com.welrelio.invincible_dmc.gameassets.DmcWeaponProfiles;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPWeaponSwitch;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class WeaponSwitchTest {
    /**
     * One VergilSkill instance is shared so that its getRoot result can be compared by identity.
     */
    static final VergilSkill SKILL = new VergilSkill();
    static final AnimationManager.AnimationBuilder BUILDER = new AnimationManager.AnimationBuilder("test");
    /**
     * A short test animation whose HURT_LEVEL 1 state covers 0 to 0.1 seconds; the refusal test
     * plays it to get the case its message calls stunned.
     */
    static final AnimationManager.AnimationAccessor<StaticAnimation> STUN = BUILDER.nextAccessor("switch_stun",
            a -> new StaticAnimation(a, 0.1F).newTimePair(0.0F, 0.1F).addStateRemoveOld(EntityState.HURT_LEVEL, 1));
    static ServerPlayer player;
    static ServerPlayerPatch serverPatch;
    static YamatoPlayerState server, client;
    static DMCPlayer combo;
    /**
     * Selection sequence from before the tests, written back to both sides in unequip.
     */
    static int selectionBefore;

    @BeforeAll
    static void boot() {
        Main.start();
        player = Main.player();
        serverPatch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // The skill goes into both the server patch and the client patch, since each side resolves
        // combos from its own innate slot.
        equip(SKILL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DMCItems.ARSENAL.get()));
        server = YamatoPlayerStateProvider.get(player);
        client = YamatoPlayerStateProvider.get(Minecraft.m_91087_().f_91074_);
        combo = DMCPlayerCapabilityProvider.get(player);
        selectionBefore = server.getWeaponSelectionSequence();
        // Thirty ticks let the equip and the arsenal settle on both sides before any test runs.
        Main.tick(30);
    }

    /** Back on the Yamato, idle, as the other tests expect the player. */
    @AfterEach
    void backToTheYamato() {
        // Keys are released first, so a key left pressed by a failed assertion cannot start
        // another action.
        for (var key : ComboInputSampler.KEYS) key.m_7249_(false);
        combo.clearActionSession(WeaponActionStage.INTERRUPTED);
        Main.tick(30);
        // The session is cleared as INTERRUPTED and, after the ticks, any pending switch is
        // flushed before the active weapon is checked; switchTo is called only when the player is
        // not already on the Yamato, because a same-weapon request is refused.
        WeaponSwitchCoordinator.flushPendingSwitch(serverPatch);
        if (server.getActiveWeapon() != YAMATO) assertTrue(switchTo(YAMATO));
        Main.tick(30);
    }

    @AfterAll
    static void unequip() {
        equip(null);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        server.setWeaponSelectionSequence(selectionBefore);
        client.setWeaponSelectionSequence(selectionBefore);
        Main.tick(20);
        // Putting the arsenal away restored an empty dodge slot, which Epic Fight disables.
        serverPatch.getSkill(SkillSlots.DODGE).setDisabled(false);
        EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class).getSkill(SkillSlots.DODGE).setDisabled(false);
    }

    static void equip(VergilSkill skill) {
        serverPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(skill);
        EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class)
                .getSkill(SkillSlots.WEAPON_INNATE).setSkill(skill);
    }

    static boolean switchTo(DmcWeaponType weapon) {
        // Returns whether the request was accepted, which includes a request that is only queued
        // as pending.
        return DmcWeaponManager.switchWeapon(player, weapon, false);
    }

    static void tickUntil(BooleanSupplier done) {
        // At most 60 ticks, then the condition is asserted, so a state that never arrives fails
        // the test instead of hanging it.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Main.tick();
        assertTrue(done.getAsBoolean());
    }

    @Test
    void aSwitchRequestSelectsTheWeaponAndTheClientShowsIt() {
        // An animation put on IDLE beforehand lets the test see that the switch rebuilds the
        // living motions.
        serverPatch.getAnimator().addLivingAnimation(LivingMotions.IDLE, Yamato.COMBO_A_1);
        int sequence = server.getWeaponSwitchSequence();
        // The switch key asks for the weapon after the active one.
        ComboInputSampler.WEAPON_SWITCH.m_7249_(true);
        Main.tick();
        ComboInputSampler.WEAPON_SWITCH.m_7249_(false);
        // Pressed on one tick and released on the next, so exactly one press is sampled.
        Main.tick();
        assertEquals(BEOWULF, server.getActiveWeapon());
        assertEquals(BEOWULF, server.getRenderedWeapon());
        assertNull(server.getPendingWeaponSwitch());
        // A completed switch raises the switch sequence by exactly one.
        assertEquals(sequence + 1, server.getWeaponSwitchSequence());
        assertNull(serverPatch.getAnimator().getLivingAnimation(LivingMotions.IDLE, null), "living motions rebuilt from the held items");
        ComboNode beowulf = DmcWeaponProfiles.get(BEOWULF).comboRoot().get();
        assertSame(beowulf, SKILL.getRoot(serverPatch.getSkill(SkillSlots.WEAPON_INNATE)));
        // The skill's root and the player's current combo node both become the Beowulf profile's
        // combo root.
        assertSame(beowulf, combo.getCurrentLogicNode());
        // The client's SPWeaponState arrived the same tick.
        assertEquals(BEOWULF, client.getActiveWeapon());
        assertEquals(BEOWULF, client.getRenderedWeapon());
        assertEquals(server.getWeaponSelectionSequence(), client.getWeaponSelectionSequence());
    }

    @Test
    void aSwitchDuringTheCrazyComboWaitsForItsFinishToEnd() {
        // A tap of KEYS[1] starts the action session this test calls the crazy combo; tickUntil
        // waits for the session to exist.
        ComboInputSampler.KEYS[1].m_7249_(true);
        Main.tick();
        ComboInputSampler.KEYS[1].m_7249_(false);
        tickUntil(() -> combo.getActionSession() != null);
        // The request goes out as a packet, the same way a client asks, so the client mirror also
        // receives the pending switch.
        DMCNetwork.sendToServer(new CPWeaponSwitch(BEOWULF, false));
        Main.tick();
        WeaponSwitchTransaction pending = server.getPendingWeaponSwitch();
        // Every facet waits, and the barrier is named by COMBO_C_LOOP's registry name.
        assertEquals(EnumSet.allOf(WeaponSwitchFacet.class), pending.pendingFacets());
        assertEquals(Yamato.COMBO_C_LOOP.registryName(), pending.barrierAnimation());
        assertEquals(YAMATO, server.getActiveWeapon());
        assertEquals(BEOWULF, client.getPendingRenderedWeapon());
        // The client mirror holds the same pending switch, kept as a facet mask, and shows Beowulf
        // as the weapon to render next.
        assertEquals(0b111, client.getPendingWeaponSwitch().pendingFacetMask());
        assertEquals(YAMATO, client.getActiveWeapon());
        int sequence = server.getWeaponSwitchSequence();
        // A second request for the weapon already pending still returns true but starts nothing
        // new, so the sequence is unchanged.
        assertTrue(switchTo(BEOWULF), "a repeated request coalesces");
        assertEquals(sequence, server.getWeaponSwitchSequence());

        tickUntil(() -> combo.getActionSession().stage() == WeaponActionStage.FINISH);
        assertEquals(Yamato.COMBO_C_END.registryName(), server.getPendingWeaponSwitch().barrierAnimation(),
                "the loop's end keeps the barrier and the finish carries it on");
        // The transaction applies only after the finish ends; then the active and rendered weapons
        // move together.
        tickUntil(() -> server.getPendingWeaponSwitch() == null);
        assertEquals(BEOWULF, server.getActiveWeapon());
        assertEquals(BEOWULF, server.getRenderedWeapon());
        assertNull(combo.getActionSession(), "the finish completes the session");
        // One more tick brings the result to the client.
        Main.tick();
        assertEquals(BEOWULF, client.getActiveWeapon());
        assertNull(client.getPendingWeaponSwitch());
    }

    @Test
    void refusalsChangeNothing() {
        // Each refusal undoes its cause before the next check, and at the end the weapon and
        // sequence must be unchanged.
        int sequence = server.getWeaponSwitchSequence();
        // m_21153_ with 0 gives the case the message calls dead, and 20 restores it.
        player.m_21153_(0.0F);
        assertFalse(switchTo(BEOWULF), "dead");
        player.m_21153_(20.0F);
        GameType mode = player.gameMode();
        player.m_143403_(GameType.SPECTATOR);
        assertFalse(switchTo(BEOWULF), "spectator");
        player.m_143403_(mode);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertFalse(switchTo(BEOWULF), "no arsenal");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DMCItems.ARSENAL.get()));
        serverPatch.getAnimator().playAnimation(STUN, 0.0F);
        assertFalse(switchTo(BEOWULF), "stunned");
        // Three ticks outlast the stun's 0.1 seconds (two ticks at 20 per second), so the stun
        // does not block the later checks.
        Main.tick(3);
        assertFalse(switchTo(DmcWeaponType.byNetworkId(9)), "unknown weapon, no profile");
        SkillContainer innate = serverPatch.getSkill(SkillSlots.WEAPON_INNATE);
        // A skill that is not a VergilSkill in the innate slot refuses the switch.
        innate.setSkill(new ComboBasicAttack(InvincibleMod_DMC.rl("switch_test_combo"), null, 1, 4));
        assertFalse(switchTo(BEOWULF), "not Vergil's skill");
        innate.setSkill(SKILL);
        // Asking for the weapon already active is refused.
        assertFalse(switchTo(YAMATO), "already active");
        assertEquals(YAMATO, server.getActiveWeapon());
        assertEquals(sequence, server.getWeaponSwitchSequence());
    }

    @Test
    void aSessionWithoutItsActionHoldsOnlyTheDrawnWeapon() {
        // A JUDGEMENT_CUT session begun by hand, with no cut playing, holds only the presentation
        // and living-motion facets, so the selection moves at once while Yamato stays drawn.
        combo.beginActionSession(YAMATO, WeaponActionType.JUDGEMENT_CUT, -1, 0, player.f_19797_, WeaponActionStage.TRANSITION);
        assertTrue(switchTo(BEOWULF));
        assertEquals(BEOWULF, server.getActiveWeapon());
        assertEquals(YAMATO, server.getRenderedWeapon());
        assertEquals(EnumSet.of(PRESENTATION, LIVING_MOTION), server.getPendingWeaponSwitch().pendingFacets());
        // Back to the weapon still drawn: nothing left to wait for.
        assertTrue(switchTo(YAMATO));
        assertEquals(YAMATO, server.getActiveWeapon());
        assertNull(server.getPendingWeaponSwitch());
    }

    @Test
    void aSwitchAskedForDuringAJudgementCutWaitsForTheCut() {
        // The position is saved so it can be restored after the lift below.
        Vec3 at = player.m_20182_();
        // Held past the charge time, the cut key only charges; let go, the ground cut plays.
        ComboInputSampler.JUDGEMENT_CUT.m_7249_(true);
        // Two ticks past LONG_PRESS_THRESHOLD reach full charge, and no session starts while the
        // key is held.
        Main.tick(DMConfig.LONG_PRESS_THRESHOLD.get() + 2);
        assertEquals(JudgementCutChargePhase.FULL_CHARGE.networkId(), serverPatch.getSkill(SkillSlots.WEAPON_INNATE)
                .getDataManager().getDataValue(DMCSkillDataKeys.JUDGEMENT_CUT_CHARGE_PHASE.get()));
        assertNull(combo.getActionSession());
        ComboInputSampler.JUDGEMENT_CUT.m_7249_(false);
        Main.tick(2);
        WeaponActionSession session = combo.getActionSession();
        assertSame(Yamato.JUDGEMENT_CUT_GROUND.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        WeaponActionSession mirror = DMCPlayerCapabilityProvider.get(Minecraft.m_91087_().f_91074_).getActionSession();
        assertTrue(mirror.belongsTo(YAMATO, WeaponActionType.JUDGEMENT_CUT));
        // The client mirror has the same session, at action step 1 for the ground cut.
        assertEquals(1, mirror.actionStep());

        // The switch key's press waits for the whole cut.
        ComboInputSampler.WEAPON_SWITCH.m_7249_(true);
        Main.tick();
        ComboInputSampler.WEAPON_SWITCH.m_7249_(false);
        Main.tick();
        // A switch asked for during the cut leaves every facet pending.
        assertEquals(EnumSet.allOf(WeaponSwitchFacet.class), server.getPendingWeaponSwitch().pendingFacets());

        // Charged again, the cut holds the selection; let go in the air, the next cut plays there and
        // the selection follows, while the drawn weapon waits for the cut to end.
        ComboInputSampler.JUDGEMENT_CUT.m_7249_(true);
        Main.tick(2);
        assertEquals(WeaponActionStage.LOOP, session.stage());
        // While charging again, the session is in LOOP and locks SELECTION.
        assertTrue(session.locksSwitchFacet(SELECTION));
        // Raising y by 3 with m_6034_ makes the release play the air cut.
        player.m_6034_(at.f_82479_, at.f_82480_ + 3.0, at.f_82481_);
        Main.tick();
        ComboInputSampler.JUDGEMENT_CUT.m_7249_(false);
        Main.tick(2);
        assertSame(Yamato.JUDGEMENT_CUT_AIR.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        assertEquals(2, session.actionStep());
        // Once the air cut plays, the selection has moved to Beowulf but Yamato is still rendered.
        assertEquals(BEOWULF, server.getActiveWeapon());
        assertEquals(YAMATO, server.getRenderedWeapon());
        tickUntil(() -> combo.getActionSession() == null);
        assertEquals(WeaponActionStage.COMPLETED, session.stage());
        // The rendered weapon follows only when the session ends COMPLETED.
        assertEquals(BEOWULF, server.getRenderedWeapon());
        Main.tick();
        assertEquals(BEOWULF, client.getRenderedWeapon());
        // The player goes back to the saved position so other tests do not start in the air.
        player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
    }
}
