/*
 * Drives the Yamato combo chain end to end through the in-process client and server. The test sets
 * and releases ComboInputSampler keys and ticks the game. It then reads the CPComboCommand packets
 * the client sent and the SPComboState answers the server sent, both from the network's handled
 * log, and matches them by request id. Node ids on both DMCPlayer capabilities and the server's
 * real animation show where the combo stands. boot equips the Vergil skill once for the whole
 * class. settle runs before every test, because results and lastRequest scan the whole log and
 * would otherwise see earlier tests' traffic.
 */
package com.welrelio.invincible_dmc.combo;

import static com.welrelio.invincible_dmc.combo.ComboAuthority.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.animation.types.yamato.YamatoAttackAnimation;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.client.input.ComboInputSampler;
import com.welrelio.invincible_dmc.entity.portal.PortalPlacement;
import com.welrelio.invincible_dmc.gameassets.animations.yamato.YamatoAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPComboCommand;
import com.welrelio.invincible_dmc.network.server.S2CPortalCutPacket;
import com.welrelio.invincible_dmc.network.server.SPComboState;
import com.welrelio.invincible_dmc.skill.dodge.VergilDodgeSkill;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class ComboTest {
    /**
     * One instance is shared by every test; the buffer-window test puts other skills in the innate
     * slot and restores this one before it ends, so later tests still find it equipped.
     */
    static final VergilSkill SKILL = new VergilSkill();
    static ServerPlayerPatch serverPatch;
    static LocalPlayerPatch clientPatch;
    static DMCPlayer server;
    static DMCPlayer client;

    @BeforeAll
    static void boot() {
        Main.start();
        serverPatch = EpicFightCapabilities.getEntityPatch(Main.player(), ServerPlayerPatch.class);
        clientPatch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        // Must run after both patches are fetched, since it writes through them.
        equip(SKILL);
        server = DMCPlayerCapabilityProvider.get(Main.player());
        client = DMCPlayerCapabilityProvider.get(Minecraft.m_91087_().f_91074_);
    }

    @AfterAll
    static void unequip() {
        // Passing null empties the innate slot on both sides before the final 20 ticks.
        equip(null);
        Main.tick(20);
    }

    /** The Yamato's skill in the weapon-innate slot on both sides, as the weapon's capability gives it. */
    static void equip(VergilSkill skill) {
        serverPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(skill);
        clientPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(skill);
    }

    /** Keys up, animations over, combo back at its root, channel in sync. */
    @BeforeEach
    void settle() {
        // Every key is released before the quiet ticks, so no held key can send fresh commands
        // while the combo settles back to its root.
        for (var key : ComboInputSampler.KEYS) key.m_7249_(false);
        Main.tick(30);
        // Cleared last, so commands answered during the 30 settling ticks never show up in a
        // test's results or lastRequest.
        DMCNetwork.INSTANCE.handled().clear();
    }

    static int id(ComboNode node) {
        // Gives -1 when no node is current, so id comparisons still work after a combo has ended.
        return node == null ? -1 : node.getId();
    }

    static List<ComboAuthority.Result> results(long requestId) {
        // Keeps arrival order and duplicates: one request can be answered BUFFERED and later
        // EXECUTED, and resends repeat answers, which is why some callers apply distinct.
        return DMCNetwork.INSTANCE.handled().stream().filter(m -> m instanceof SPComboState s && s.requestId() == requestId)
                .map(m -> ((SPComboState) m).result()).toList();
    }

    /** The request id of the last command of this kind the client sent. */
    static long lastRequest(ComboCommand.Kind kind) {
        // Uses the largest request id rather than the last message seen, and gives -1 when none
        // was sent, so results(-1) is just empty.
        return DMCNetwork.INSTANCE.handled().stream().filter(m -> m instanceof CPComboCommand c && c.command().kind() == kind)
                .mapToLong(m -> ((CPComboCommand) m).command().requestId()).max().orElse(-1);
    }

    static void tickUntil(BooleanSupplier done) {
        // The condition is checked before each tick, with at most 60 ticks; the assert after the
        // loop turns a timeout into a test failure instead of an endless wait.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Main.tick();
        assertTrue(done.getAsBoolean());
    }

    static void tap(int key) {
        // The key is held across exactly one tick, so the sampler sees a single short press.
        ComboInputSampler.KEYS[key].m_7249_(true);
        Main.tick();
        ComboInputSampler.KEYS[key].m_7249_(false);
    }

    static void send(ComboCommand command) {
        DMCNetwork.sendToServer(new CPComboCommand(command));
    }

    static ComboCommand normal(long requestId, int bufferTicks) {
        // The command copies the server authority's current epoch, revision and logic id at call
        // time, so it passes the context checks; only the request id and buffer ticks vary, and
        // every other field is zero or empty.
        ComboAuthority a = server.getComboAuthority();
        return new ComboCommand(ComboCommand.Kind.NORMAL, requestId, a.epoch(), a.revision(), a.logicId(), 0, 0, 0, 0, 0, 0, 0,
                false, 0, List.of(), 0, bufferTicks);
    }

    @Test
    void comboKeyPressesWalkTheThreeAttackChain() {
        List<AnimationManager.AnimationAccessor<?>> chain = List.of(Yamato.COMBO_A_1, Yamato.COMBO_A_2, Yamato.COMBO_A_3);
        // Step 1 starts from idle and expects BUFFERED then EXECUTED within two ticks; steps 2 and
        // 3 are only BUFFERED at that point, and the loop waits for EXECUTED before checking that
        // both sides sit on logic node 1, 2, 3 in turn.
        for (int step = 1; step <= 3; step++) {
            tap(0);
            Main.tick(2);
            long request = lastRequest(ComboCommand.Kind.NORMAL);
            // From idle the press runs at once; later presses wait for the attack's recovery.
            assertEquals(step == 1 ? List.of(BUFFERED, EXECUTED) : List.of(BUFFERED), results(request));
            tickUntil(() -> results(request).contains(EXECUTED));
            // One more tick before reading the client's node.
            Main.tick();
            assertEquals(step, id(server.getCurrentLogicNode()));
            assertEquals(step, id(client.getCurrentLogicNode()));
            assertSame(chain.get(step - 1).get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        }
    }

    @Test
    void aComboKeyHeldToTheThresholdIsSentAsALongPress() {
        int threshold = DMConfig.LONG_PRESS_THRESHOLD.get();
        ComboInputSampler.KEYS[0].m_7249_(true);
        // Held one tick past the threshold; the command that goes out still reports exactly the
        // threshold in pressedTicks and is flagged as a long press.
        Main.tick(threshold + 1);
        ComboCommand sent = DMCNetwork.INSTANCE.handled().stream().filter(m -> m instanceof CPComboCommand c
                && c.command().kind() == ComboCommand.Kind.NORMAL).map(m -> ((CPComboCommand) m).command()).findFirst().orElseThrow();
        assertTrue(sent.longPress());
        assertEquals(threshold, sent.pressedTicks());
        tickUntil(() -> results(sent.requestId()).contains(EXECUTED));
        assertSame(Yamato.COMBO_A_1.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
    }

    @Test
    void inTheAirComboAIsTheAerialRaveAndWithTheJumpKeyHeldItStartsWithRisingStar() {
        // 2.5 blocks above the y 64 spot restored below, the same height ConditionsTest counts as
        // airborne for a two-block minimum; data node 11 is reached while the logic node is still
        // 1.
        Main.player().m_6034_(0.5D, 66.5D, 0.5D);
        tap(0);
        tickUntil(() -> id(server.getCurrentDataNode()) == 11);
        assertEquals(1, id(server.getCurrentLogicNode()));
        assertSame(Yamato.AERIAL_RAVE_A_1.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        Main.player().m_6034_(0.5D, 64.0D, 0.5D);

        // Called directly to reset between the two scenarios of this test.
        settle();
        Minecraft.m_91087_().f_91074_.f_108618_.f_108572_ = true;
        tap(0);
        tickUntil(() -> id(server.getCurrentDataNode()) == 14);
        // Cleared before the asserts, so the held flag cannot leak into later tests.
        Minecraft.m_91087_().f_91074_.f_108618_.f_108572_ = false;
        assertSame(Yamato.RISING_STAR.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
    }

    @Test
    void commandsAreRefusedInOrderAndContextChangesStartNewEpochs() {
        ComboAuthority authority = server.getComboAuthority();
        // The sync is answered under request id 0 with STATE.
        send(ComboCommand.sync());
        // Offsetting by 100 keeps every id in this test above any id already used.
        long base = authority.lastRequestId() + 100;
        // An epoch one ahead of the server's is answered STALE and nothing else.
        send(new ComboCommand(ComboCommand.Kind.NORMAL, base + 50, authority.epoch() + 1, 0, -1, 0, 0, 0, 0, 0, 0, 0, false, 0,
                List.of(), 0, 10));
        Main.tick();
        assertTrue(results(0).contains(STATE));
        assertEquals(List.of(STALE), results(base + 50));

        // base + 1 arrives from idle and runs at once.
        send(normal(base + 1, 10));
        Main.tick();
        assertEquals(List.of(BUFFERED, EXECUTED), results(base + 1));
        // base is below the id just accepted.
        send(normal(base, 10));
        send(normal(base + 2, 10));
        send(normal(base + 3, 10));
        // A CANCEL reusing base + 2's id withdraws that buffered command.
        send(normal(base + 2, 10).withKind(ComboCommand.Kind.CANCEL));
        // A one-tick buffer, so the four ticks below give it time to expire.
        send(normal(base + 4, 1));
        Main.tick(4);
        assertEquals(List.of(REJECTED), results(base));
        assertEquals(List.of(BUFFERED, CANCELLED), results(base + 2));
        assertEquals(List.of(REJECTED), results(base + 3));
        assertEquals(List.of(BUFFERED, EXPIRED), results(base + 4));

        long epoch = authority.epoch();
        YamatoPlayerStateProvider.get(Main.player()).setWeaponSelectionSequence(1);
        send(ComboCommand.sync());
        Main.tick();
        // The old epoch is evaluated before the assignment, so this compares old with new and
        // leaves epoch holding the new value for the level-change check.
        assertNotEquals(epoch, epoch = authority.epoch());
        YamatoPlayerStateProvider.get(Main.player()).setWeaponSelectionSequence(0);
        ServerLevel overworld = Main.player().m_284548_();
        // Moving the player to another level and syncing must raise the epoch again; the original
        // level is put back afterwards.
        Main.player().m_284535_(new ServerLevel(Main.server(), Level.f_46429_));
        send(ComboCommand.sync());
        Main.tick();
        assertTrue(epoch < authority.epoch());
        Main.player().m_284535_(overworld);
    }

    @Test
    void bufferWindowComesFromAnimationNodesDodgeSkillThenConfig() {
        SkillContainer innate = serverPatch.getSkill(SkillSlots.WEAPON_INNATE);
        var builder = new AnimationManager.AnimationBuilder("test");
        // The three animations differ only in that buffered carries its own buffer property of 55.
        var plain = builder.<YamatoAttackAnimation>nextAccessor("plain", a -> new YamatoAttackAnimation(a, 0.1F, 0.1F));
        var dodge = builder.<YamatoAttackAnimation>nextAccessor("dodge", a -> new YamatoAttackAnimation(a, 0.1F, 0.1F));
        var buffered = builder.<YamatoAttackAnimation>nextAccessor("buffered", a -> (YamatoAttackAnimation) new YamatoAttackAnimation(a, 0.1F, 0.1F)
                .addProperty(YamatoAttackAnimation.INPUT_BUFFER_DURATION_TICKS, 55));
        ComboNode logic = new ComboNode(90, null).setBufferDurationTicks(9);
        serverPatch.getSkill(SkillSlots.DODGE).setSkill(new VergilDodgeSkill(InvincibleMod_DMC.rl("test_dodge"), 6, List.of(dodge)));
        serverPatch.getAnimator().playAnimation(buffered, 0.0F);
        // Logic node asks for 9, data node for 11.
        server.setCurrentNodes(logic, new ComboNode(91, null).setBufferDurationTicks(11));
        // With the property-carrying animation playing, the policy answers 40, not the property's
        // 55 or either node's value.
        assertEquals(40, ComboBufferPolicy.duration(innate, false));
        serverPatch.getAnimator().playAnimation(plain, 0.0F);
        // Without the property, the data node's 11 wins over the logic node's 9.
        assertEquals(11, ComboBufferPolicy.duration(innate, false));
        server.setCurrentDataNode(null);
        // With no data node, the logic node's 9 is used.
        assertEquals(9, ComboBufferPolicy.duration(innate, false));
        server.setCurrentNodes(null, null);
        // With neither node, the config default is used.
        assertEquals(DMConfig.INPUT_BUFFER_DURATION_TICKS.get(), ComboBufferPolicy.duration(innate, false));
        serverPatch.getAnimator().playAnimation(dodge, 0.0F);
        // During the dodge skill's own animation, its 6 is used.
        assertEquals(6, ComboBufferPolicy.duration(innate, false));
        // A long press always gets the long-press threshold.
        assertEquals(DMConfig.LONG_PRESS_THRESHOLD.get(), ComboBufferPolicy.duration(innate, true));
        // A ComboBasicAttack in the innate slot supplies its own 4.
        innate.setSkill(new ComboBasicAttack(InvincibleMod_DMC.rl("test_combo"), null, 1, 4));
        serverPatch.getAnimator().playAnimation(plain, 0.0F);
        assertEquals(4, ComboBufferPolicy.duration(innate, false));
        // Restores the class's skill and empties the dodge slot so later tests see the usual
        // setup.
        innate.setSkill(SKILL);
        serverPatch.getSkill(SkillSlots.DODGE).setSkill(null);
    }

    @Test
    void crazyComboFollowUpsReachTheFinishAndHeldOnesDropOnRelease() {
        // Held through the loop, KEY_2 follows the finish with the second Upper Slash.
        ComboInputSampler.KEYS[1].m_7249_(true);
        // Holding key index 1 reaches logic node 5 and its looping action stage, and the hold
        // itself sends a CC_HOLD command.
        tickUntil(() -> id(server.getCurrentLogicNode()) == 5 && lastRequest(ComboCommand.Kind.CC_HOLD) > 0);
        long hold = lastRequest(ComboCommand.Kind.CC_HOLD);
        assertEquals(WeaponActionStage.LOOP, server.getActionSession().stage());
        tickUntil(() -> server.getActionSession().stage() == WeaponActionStage.FINISH);
        assertEquals(6, id(server.getCurrentDataNode()));
        assertSame(Yamato.COMBO_C_END.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        // The client resends the command in flight; the server answers each resend with its result.
        assertEquals(List.of(BUFFERED), results(hold).stream().distinct().toList());
        tickUntil(() -> id(server.getCurrentLogicNode()) == 7);
        assertSame(Yamato.UPPER_SLASH_2.get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        Main.tick();
        // After the second Upper Slash starts, the held request has also been answered EXECUTED.
        assertEquals(List.of(BUFFERED, EXECUTED), results(hold).stream().distinct().toList());

        // Released during the loop, the held request is cancelled and the finish ends the combo.
        settle();
        ComboInputSampler.KEYS[1].m_7249_(true);
        tickUntil(() -> results(lastRequest(ComboCommand.Kind.CC_HOLD)).contains(BUFFERED));
        long dropped = lastRequest(ComboCommand.Kind.CC_HOLD);
        // Released mid-loop, the held request is cancelled, the action session ends (null) and the
        // combo stays on logic node 5.
        ComboInputSampler.KEYS[1].m_7249_(false);
        tickUntil(() -> server.getActionSession() == null);
        assertEquals(List.of(BUFFERED, CANCELLED), results(dropped).stream().distinct().toList());
        assertEquals(5, id(server.getCurrentLogicNode()));

        // A tap during the loop is a follow-up too.
        settle();
        tap(1);
        tickUntil(() -> id(server.getCurrentLogicNode()) == 5);
        // A second tap during the loop is sent as CC_TAP and moves the combo on to logic node 7.
        tap(1);
        tickUntil(() -> id(server.getCurrentLogicNode()) == 7);
        assertTrue(results(lastRequest(ComboCommand.Kind.CC_TAP)).contains(EXECUTED));
    }

    @Test
    void theTauntKeyPlaysThePortalTauntWhoseCutsReachTheClient() {
        // Key index 3 is the taunt key.
        tap(3);
        tickUntil(() -> DMCAnimationUtils.getRealAnimation(serverPatch) == YamatoAnimations.PROVOCATION_PORTAL.get());
        List<S2CPortalCutPacket> cuts = new ArrayList<>();
        tickUntil(() -> {
            // The list is rebuilt each tick because the log only grows; exactly three cut packets
            // are expected.
            cuts.clear();
            DMCNetwork.INSTANCE.handled().stream().filter(S2CPortalCutPacket.class::isInstance).forEach(m -> cuts.add((S2CPortalCutPacket) m));
            return cuts.size() == 3;
        });
        // Every cut must carry the visual centre computed from the player's position and the
        // server patch's yaw, with stages 0, 1, 2 in order.
        var center = PortalPlacement.visualCenter(Main.player(), serverPatch.getYRot());
        assertEquals(List.of((byte) 0, (byte) 1, (byte) 2), cuts.stream().map(S2CPortalCutPacket::stage).toList());
        assertTrue(cuts.stream().allMatch(cut -> cut.procedural() && cut.center().equals(center)));
        // Waits for the taunt to finish so the next test's settle starts from a free player.
        tickUntil(() -> DMCAnimationUtils.getRealAnimation(serverPatch) != YamatoAnimations.PROVOCATION_PORTAL.get());
    }
}
