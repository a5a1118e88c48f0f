/*
 * Exercises VergilSkill's client-to-server actions on one shared player: dodge requests built from
 * the client's input, and Judgement Cut phase and play packets that the server checks against its
 * own state. It also covers the parsing of charge phases and raw dodge arguments. boot equips one
 * VergilSkill on both the server and the client patch, and keeps the patches, the innate container
 * and the DMCPlayer in static fields for all tests. Each packet goes out through send, which ticks
 * once so the server has acted before anything is asserted. settle then ends any action session
 * and empties both dodge slots, so tests do not depend on each other's order.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import static com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase.*;
import static com.welrelio.invincible_dmc.api.weapon.DmcWeaponType.BEOWULF;
import static com.welrelio.invincible_dmc.api.weapon.DmcWeaponType.YAMATO;
import static com.welrelio.invincible_dmc.capability.weapon.WeaponActionInput.PRIMARY;
import static com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage.*;
import static com.welrelio.invincible_dmc.capability.weapon.WeaponActionType.JUDGEMENT_CUT;
import static com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet.SELECTION;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.gameassets.DMCSkillDataKeys;
import com.welrelio.invincible_dmc.gameassets.DMCSkills;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPJudgementCutChargePhase;
import com.welrelio.invincible_dmc.network.client.CPPlayJC;
import com.welrelio.invincible_dmc.skill.dodge.VergilDodgeRequest;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class VergilSkillActionsTest {
    static final VergilSkill SKILL = new VergilSkill();
    static ServerPlayer player;
    static ServerPlayerPatch serverPatch;
    static LocalPlayerPatch clientPatch;
    static SkillContainer innate;
    static DMCPlayer dmc;

    @BeforeAll
    static void boot() {
        Main.start();
        player = Main.player();
        serverPatch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        clientPatch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        equip(SKILL);
        innate = serverPatch.getSkill(SkillSlots.WEAPON_INNATE);
        dmc = DMCPlayerCapabilityProvider.get(player);
    }

    @AfterEach
    void settle() {
        // INTERRUPTED ends whatever session a test left open, including ones it began by hand.
        dmc.clearActionSession(INTERRUPTED);
        serverPatch.getSkill(SkillSlots.DODGE).setSkill(null);
        clientPatch.getSkill(SkillSlots.DODGE).setSkill(null);
        Main.tick(15);
    }

    @AfterAll
    static void unequip() {
        equip(null);
        Main.tick(5);
    }

    static void equip(VergilSkill skill) {
        serverPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(skill);
        clientPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(skill);
    }

    static void send(Object message) {
        DMCNetwork.sendToServer(message);
        Main.tick();
    }

    /**
     * The charge phase as the server-side innate container holds it, compared against networkId
     * values.
     */
    static int storedPhase() {
        return innate.getDataManager().getDataValue(DMCSkillDataKeys.JUDGEMENT_CUT_CHARGE_PHASE.get());
    }

    @Test
    void aDodgeCastBecomesVergilsRequestThatTheServerReadsBack() {
        // The arsenal's dodge, as holding it puts it in the dodge slot.
        serverPatch.getSkill(SkillSlots.DODGE).setSkill(DMCSkills.VERGIL_DODGE);
        clientPatch.getSkill(SkillSlots.DODGE).setSkill(DMCSkills.VERGIL_DODGE);
        SkillContainer clientInnate = clientPatch.getSkill(SkillSlots.WEAPON_INNATE);
        assertTrue(SKILL.ownsDodge(clientInnate));
        LocalPlayer local = clientPatch.getOriginal();
        // The input flag f_108570_ and yaw 90 are set only while the request is built, so the
        // request must capture both at send time. The server then plays DODGES entry 2 and turns
        // the player to 90.
        local.f_108618_.f_108570_ = true;
        local.m_146922_(90.0F);
        SKILL.sendDodgeRequest(clientInnate, new ControlEngine());
        local.f_108618_.f_108570_ = false;
        Main.tick();
        assertSame(Yamato.DODGES.get(2).get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        assertEquals(90.0F, player.m_146908_());
        // No key held: a step back.
        SKILL.sendDodgeRequest(clientInnate, new ControlEngine());
        Main.tick();
        assertSame(Yamato.DODGES.get(1).get(), DMCAnimationUtils.getRealAnimation(serverPatch));
        // Puts the shared player's yaw back for later tests.
        player.m_146922_(0.0F);
    }

    @Test
    void judgementCutRequestsAreCheckedAgainstTheServer() {
        // Outside a chain the phase is only stored; the next cut takes its lock from it.
        send(new CPJudgementCutChargePhase(FULL_CHARGE.networkId()));
        assertNull(dmc.getActionSession());
        assertEquals(FULL_CHARGE.networkId(), storedPhase());
        send(new CPPlayJC(true, 1, false));
        assertTrue(dmc.getActionSession().locksSwitchFacet(SELECTION));
        // Back to IDLE with no session, so the refusal checks below start with nothing stored.
        send(new CPJudgementCutChargePhase(IDLE.networkId()));
        dmc.clearActionSession(INTERRUPTED);

        // No Vergil skill, no Epic Fight patch: refused.
        serverPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(null);
        send(new CPPlayJC(false, 1, false));
        assertNull(dmc.getActionSession());
        serverPatch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(SKILL);
        // Swaps a bare LivingEntityPatch in for serverPatch for one request only, then puts
        // serverPatch back before any check reads it.
        EpicFightCapabilities.attach(player, new LivingEntityPatch<>(player, null));
        send(new CPPlayJC(false, 1, false));
        EpicFightCapabilities.attach(player, serverPatch);
        assertNull(dmc.getActionSession());

        // Another weapon active: only a claimed Judgement Cut input lets the request through.
        YamatoPlayerStateProvider.get(player).setActiveWeapon(BEOWULF);
        send(new CPPlayJC(false, 1, false));
        assertNull(dmc.getActionSession());
        // A running JUDGEMENT_CUT_GROUND and a YAMATO Judgement Cut session at RELEASE with
        // PRIMARY claimed are built by hand. With them, a step-2 request passes even though
        // BEOWULF is active.
        serverPatch.getAnimator().playAnimation(Yamato.JUDGEMENT_CUT_GROUND, 0.0F);
        dmc.beginActionSession(YAMATO, JUDGEMENT_CUT, -1, 0, player.f_19797_, RELEASE).setInputClaimed(PRIMARY, true);
        send(new CPPlayJC(false, 2, false));
        assertEquals(2, dmc.getActionSession().actionStep());
        // Restores YAMATO and syncs it, so the client side matches the server for later tests.
        YamatoPlayerStateProvider.get(player).setActiveWeapon(YAMATO);
        DmcWeaponManager.syncToTrackingAndSelf(player);
    }

    @Test
    void phasesAndDodgePayloadsReadSafely() {
        // An unknown id falls back to IDLE rather than failing.
        assertSame(IDLE, byNetworkId(99));
        assertFalse(IDLE.isCharging());
        assertTrue(CHARGING.isCharging() && FULL_CHARGE.isCharging());
        // settle has emptied the dodge slot, so the skill owns no dodge here.
        assertFalse(SKILL.ownsDodge(innate), "no Vergil dodge in the dodge slot");

        FriendlyByteBuf valid = dodgeArgs(VergilDodgeRequest.REQUEST_TYPE, 5, 45.0F);
        assertTrue(VergilDodgeRequest.isDodgeRequest(valid));
        // Direction 5 is read back, while 6 and −1 are refused below, which fits a range of 0 to
        // 5.
        assertEquals(new VergilDodgeRequest(5, 45.0F, true), VergilDodgeRequest.read(valid));
        assertEquals(0, valid.readerIndex(), "reading does not consume the arguments");
        assertFalse(VergilDodgeRequest.isDodgeRequest(dodgeArgs(7, 1, 0.0F)));
        // Refused: a wrong tag, directions out of range, a NaN yaw, and a byte left over after the
        // trailing boolean.
        for (FriendlyByteBuf malformed : List.of(dodgeArgs(7, 1, 0.0F), dodgeArgs(VergilDodgeRequest.REQUEST_TYPE, 6, 0.0F),
                dodgeArgs(VergilDodgeRequest.REQUEST_TYPE, -1, 0.0F), dodgeArgs(VergilDodgeRequest.REQUEST_TYPE, 1, Float.NaN),
                dodgeArgs(VergilDodgeRequest.REQUEST_TYPE, 1, 0.0F).writeByte(0))) {
            assertNull(VergilDodgeRequest.read(malformed));
        }
    }

    /**
     * Lays out a dodge payload as the reader expects: int tag, int direction, float yaw, then a
     * boolean, true here.
     */
    static FriendlyByteBuf dodgeArgs(int tag, int direction, float yRot) {
        return new FriendlyByteBuf(Unpooled.buffer()).writeInt(tag).writeInt(direction).writeFloat(yRot).writeBoolean(true);
    }
}
