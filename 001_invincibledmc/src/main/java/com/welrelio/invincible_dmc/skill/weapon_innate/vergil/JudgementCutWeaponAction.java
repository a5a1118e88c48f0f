/*
 * Keeps a player's weapon action session in step with the Judgement Cut skill on the Yamato, on
 * the server side. onExecuted reuses or creates a Yamato/Judgement Cut session starting in
 * RELEASE. It then moves the session's action step forward to the chain step, claims primary input
 * and reapplies the selection lock from the stored charge phase. onChargePhaseChanged records the
 * new phase in the skill's data manager and, if a chain is active, may create a session in
 * TRANSITION. It then sets the selection lock and LOOP or RELEASE stage from whether the phase is
 * charging. Both methods hand off to DmcWeaponManager to advance a pending switch and fall back to
 * a runtime resync when none advanced, logging before/after snapshots.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionInput;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet;
import com.welrelio.invincible_dmc.gameassets.DMCSkillDataKeys;
import com.welrelio.invincible_dmc.utils.DMCLog;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public final class JudgementCutWeaponAction {
    private JudgementCutWeaponAction() {
    }

    /**
     * Called when the skill executes; chainStep is the combo step reached, and the session's step
     * never drops below its current value here.
     */
    public static void onExecuted(SkillContainer container, DMCPlayer dmcPlayer, int chainStep) {
        ServerPlayerPatch playerPatch = container.getServerExecutor();
        WeaponActionSession actionSession = dmcPlayer.getActionSession();
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=ACTION_EXECUTE action=JUDGEMENT_CUT result=BEGIN player={} tick={} chain_step={} selected={} rendered={} session_before={}",
                playerPatch.getOriginal().m_36316_().getName(),
                playerPatch.getOriginal().f_19797_,
                chainStep,
                DmcWeaponManager.getActiveWeapon(playerPatch.getOriginal()),
                DmcWeaponManager.getRenderedWeapon(playerPatch.getOriginal()),
                actionSession);
        // A missing session, or one owned by another weapon or action, is replaced rather than
        // updated; the source node id falls back to -1 when there is no current logic node.
        if (actionSession == null || !actionSession.belongsTo(DmcWeaponType.YAMATO, WeaponActionType.JUDGEMENT_CUT)) {
            ComboNode node = dmcPlayer.getCurrentLogicNode();
            actionSession = dmcPlayer.beginActionSession(
                    DmcWeaponType.YAMATO,
                    WeaponActionType.JUDGEMENT_CUT,
                    node != null ? node.getId() : -1,
                    dmcPlayer.getComboKeyIndex(),
                    playerPatch.getOriginal().f_19797_,
                    WeaponActionStage.RELEASE);
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ACTION_SESSION action=JUDGEMENT_CUT result=CREATED player={} tick={} source_node={} input_key={} session={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    playerPatch.getOriginal().f_19797_,
                    node != null ? node.getId() : -1,
                    dmcPlayer.getComboKeyIndex(),
                    actionSession);
        } else {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ACTION_SESSION action=JUDGEMENT_CUT result=REUSED player={} tick={} session={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    playerPatch.getOriginal().f_19797_,
                    actionSession);
        }

        // These snapshots only feed the UPDATED log line, so they must be taken before any
        // mutation below.
        int stepBefore = actionSession.actionStep();
        boolean inputClaimedBefore = actionSession.claimsInput(WeaponActionInput.PRIMARY);
        boolean selectionLockedBefore = actionSession.locksSwitchFacet(WeaponSwitchFacet.SELECTION);
        // The step only moves forward: a session at step 2 given chainStep 1 stays at 2, while
        // chainStep 3 advances it to 3.
        if (chainStep > actionSession.actionStep()) {
            actionSession.advanceActionStep(chainStep);
        }
        // Primary input is claimed on every execution, including when an existing session was
        // reused.
        actionSession.setInputClaimed(WeaponActionInput.PRIMARY, true);
        // The lock comes from the phase last stored in the skill data, so it depends on
        // onChargePhaseChanged having written that value beforehand.
        applyChargeLock(container, actionSession);
        // A false result means no switch step was taken, and only then is the runtime state
        // resynced here.
        boolean switchAdvanced = DmcWeaponManager.onActionSessionUpdated(playerPatch);
        if (!switchAdvanced) {
            DmcWeaponManager.syncRuntimeState(playerPatch.getOriginal());
        }

        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=ACTION_EXECUTE action=JUDGEMENT_CUT result=UPDATED player={} tick={} step_before={} step_after={} input_claim_before={} input_claim_after={} selection_lock_before={} selection_lock_after={} switch_advanced={} session={}",
                playerPatch.getOriginal().m_36316_().getName(),
                playerPatch.getOriginal().f_19797_,
                stepBefore,
                actionSession.actionStep(),
                inputClaimedBefore,
                actionSession.claimsInput(WeaponActionInput.PRIMARY),
                selectionLockedBefore,
                actionSession.locksSwitchFacet(WeaponSwitchFacet.SELECTION),
                switchAdvanced,
                actionSession);
    }

    /**
     * Called on each charge phase change; phase is the new value, and the call is a no-op on the
     * session when none can be found or created.
     */
    public static void onChargePhaseChanged(SkillContainer container, DMCPlayer dmcPlayer, JudgementCutChargePhase phase) {
        ServerPlayerPatch playerPatch = container.getServerExecutor();
        // Read before the overwrite on the next step so the log can report both the old and the
        // new phase.
        JudgementCutChargePhase previousPhase = JudgementCutChargePhase.byNetworkId(
                container.getDataManager().getDataValue(DMCSkillDataKeys.JUDGEMENT_CUT_CHARGE_PHASE.get()));
        // Written before any session checks, so the stored phase changes even when this method
        // returns early with no session.
        container.getDataManager().setData(DMCSkillDataKeys.JUDGEMENT_CUT_CHARGE_PHASE.get(), phase.networkId());
        WeaponActionSession actionSession = dmcPlayer.getActionSession();
        boolean chainActive = DmcWeaponManager.isActionChainActive(
                playerPatch,
                DmcWeaponType.YAMATO,
                WeaponActionType.JUDGEMENT_CUT);
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=ACTION_PHASE action=JUDGEMENT_CUT result=BEGIN player={} tick={} phase_before={} phase_after={} chain_active={} selected={} rendered={} session_before={}",
                playerPatch.getOriginal().m_36316_().getName(),
                playerPatch.getOriginal().f_19797_,
                previousPhase,
                phase,
                chainActive,
                DmcWeaponManager.getActiveWeapon(playerPatch.getOriginal()),
                DmcWeaponManager.getRenderedWeapon(playerPatch.getOriginal()),
                actionSession);
        if (actionSession == null || !actionSession.belongsTo(DmcWeaponType.YAMATO, WeaponActionType.JUDGEMENT_CUT)) {
            // A session is only created here while a Yamato/Judgement Cut chain is active and the
            // new phase is not IDLE; it starts at TRANSITION with primary input already claimed.
            if (chainActive && phase != JudgementCutChargePhase.IDLE) {
                ComboNode node = dmcPlayer.getCurrentLogicNode();
                actionSession = dmcPlayer.beginActionSession(
                        DmcWeaponType.YAMATO,
                        WeaponActionType.JUDGEMENT_CUT,
                        node != null ? node.getId() : -1,
                        dmcPlayer.getComboKeyIndex(),
                        playerPatch.getOriginal().f_19797_,
                        WeaponActionStage.TRANSITION);
                actionSession.setInputClaimed(WeaponActionInput.PRIMARY, true);
                DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                        "stage=ACTION_SESSION action=JUDGEMENT_CUT result=CREATED_FROM_PHASE player={} tick={} phase={} source_node={} input_key={} session={}",
                        playerPatch.getOriginal().m_36316_().getName(),
                        playerPatch.getOriginal().f_19797_,
                        phase,
                        node != null ? node.getId() : -1,
                        dmcPlayer.getComboKeyIndex(),
                        actionSession);
            }
        }

        // Rechecked because the block above may have left the session null or foreign when its
        // creation conditions failed.
        if (actionSession == null || !actionSession.belongsTo(DmcWeaponType.YAMATO, WeaponActionType.JUDGEMENT_CUT)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ACTION_PHASE action=JUDGEMENT_CUT result=NO_SESSION player={} tick={} phase={} chain_active={} session={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    playerPatch.getOriginal().f_19797_,
                    phase,
                    chainActive,
                    actionSession);
            return;
        }

        boolean selectionLockedBefore = actionSession.locksSwitchFacet(WeaponSwitchFacet.SELECTION);
        WeaponActionStage previousStage = actionSession.stage();
        // A charging phase locks weapon selection and puts the stage in LOOP; any other phase
        // unlocks selection and moves to RELEASE.
        actionSession.setSwitchLocked(WeaponSwitchFacet.SELECTION, phase.isCharging());
        actionSession.transitionTo(phase.isCharging() ? WeaponActionStage.LOOP : WeaponActionStage.RELEASE);
        // Same handoff as in onExecuted: resync only when the manager reports no switch advanced.
        boolean switchAdvanced = DmcWeaponManager.onActionSessionUpdated(playerPatch);
        if (!switchAdvanced) {
            DmcWeaponManager.syncRuntimeState(playerPatch.getOriginal());
        }
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=ACTION_PHASE action=JUDGEMENT_CUT result=UPDATED player={} tick={} phase={} stage_before={} stage_after={} selection_lock_before={} selection_lock_after={} switch_advanced={} session={}",
                playerPatch.getOriginal().m_36316_().getName(),
                playerPatch.getOriginal().f_19797_,
                phase,
                previousStage,
                actionSession.stage(),
                selectionLockedBefore,
                actionSession.locksSwitchFacet(WeaponSwitchFacet.SELECTION),
                switchAdvanced,
                actionSession);
    }

    /**
     * Mirrors the phase-driven selection lock for onExecuted, using the stored network id instead
     * of a passed-in phase.
     */
    private static void applyChargeLock(SkillContainer container, WeaponActionSession actionSession) {
        JudgementCutChargePhase phase = JudgementCutChargePhase.byNetworkId(
                container.getDataManager().getDataValue(DMCSkillDataKeys.JUDGEMENT_CUT_CHARGE_PHASE.get()));
        actionSession.setSwitchLocked(WeaponSwitchFacet.SELECTION, phase.isCharging());
    }
}
