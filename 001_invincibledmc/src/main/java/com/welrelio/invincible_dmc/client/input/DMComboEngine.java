/*
 * Runs at the end of each client tick. It rebuilds the dispatcher when the local patch changes and
 * merges the direction bits, bit 4 and the combo key bits into one held mask. For each key it
 * decides whether a press becomes a follow-up, waits for release, or fires as a long press. It
 * then handles the switch and Judgement Cut keys, sends CPPlayerInput only when something changed,
 * and ticks the channel last. All state is static, shared by the single local player.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPJudgementCutChargePhase;
import com.welrelio.invincible_dmc.network.client.CPPlayJC;
import com.welrelio.invincible_dmc.network.client.CPPlayerInput;
import com.welrelio.invincible_dmc.network.client.CPWeaponSwitch;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client combo input, once per client tick: samples the movement, jump and combo keys, reports
 * them to the server, turns each combo key press into an intent for the command channel (a
 * follow-up while a crazy combo started by that key runs; otherwise sent on release, or as a long
 * press once held to the threshold), then ticks the channel. The weapon-switch and Judgement Cut
 * keys send their requests straight to the server.
 */
@Mod.EventBusSubscriber(modid = InvincibleMod_DMC.MODID, value = Dist.CLIENT)
public final class DMComboEngine {
    /**
     * Rises once per END phase and serves as the tick for direction events, key-down times and
     * intents.
     */
    public static long engineTick;

    private static final ComboNode.ComboTypes[] KEYS = ComboNode.ComboTypes.values();
    /**
     * Each new press takes a number from InputClock.nextSequence; the whole array goes to the
     * server in CPPlayerInput.
     */
    private static final long[] PRESS_SEQUENCES = new long[KEYS.length];
    /**
     * engineTick at key-down; held ticks count inclusively from here, so the press tick counts as
     * 1.
     */
    private static final int[] DOWN_SINCE = new int[KEYS.length];
    /** Each key's normal press not sent yet, as it was at key-down. */
    private static final ComboIntentResolver.ComboInputIntent[] PRESSES = new ComboIntentResolver.ComboInputIntent[KEYS.length];
    private static final DirectionTracker DIRECTIONS = new DirectionTracker();
    private static final ComboIntentResolver RESOLVER = new ComboIntentResolver();
    @Nullable private static ComboExecutionDispatcher dispatcher;
    @Nullable private static CPPlayerInput lastSent;
    /**
     * Last tick's mask; a combo bit clear here but down now marks a fresh press.
     */
    private static int held;
    /**
     * The session whose held follow-up was already offered, so each crazy combo gets it at most
     * once.
     */
    private static long heldFollowupSession;
    /**
     * A switch request is sent only on the tick the key goes down.
     */
    private static boolean switchHeld;
    /**
     * Ticks held in the current charge; reset to 0 on release.
     */
    private static int judgementCutHeldTicks;
    /**
     * Last phase sent; a CPJudgementCutChargePhase goes out only when this changes.
     */
    private static JudgementCutChargePhase judgementCutPhase = JudgementCutChargePhase.IDLE;

    private DMComboEngine() {}

    /** The number of the current (or last) press of this combo key; 0 before its first press. */
    public static long getComboPressSequence(int ordinal) {
        // Out-of-range ordinals read as 0, like a key never pressed.
        return ordinal >= 0 && ordinal < PRESS_SEQUENCES.length ? PRESS_SEQUENCES[ordinal] : 0L;
    }

    /** The local player's ComboExecutionDispatcher; null before the player has a patch. */
    @Nullable
    public static Object getLocalPlayerDispatcher() {
        return dispatcher;
    }

    /** A living local player in Epic Fight mode handles combo input. */
    public static boolean shouldPlayerHandleInput() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        LocalPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, LocalPlayerPatch.class);
        return player != null && player.m_6084_() && !player.m_5833_() && patch != null
                && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT;
    }

    /** A new weapon selection drops queued and in-flight combo input. */
    public static void resetForWeaponStateChange(DmcWeaponType weapon) {
        if (dispatcher != null) dispatcher.getCommandChannel().reset();
    }

    /** Portal travel starts or ends: combo input and the direction history start over. */
    public static void onPortalTravelBoundary() {
        if (dispatcher != null) dispatcher.getCommandChannel().reset();
        // Clearing directions keeps motion from before the portal out of the next combo.
        DIRECTIONS.clear();
    }

    /** The server used the last direction motion for a combo. */
    public static void consumeDirections() {
        DIRECTIONS.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        engineTick++;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        LocalPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, LocalPlayerPatch.class);
        // With no patch, the dispatcher is dropped and nothing is sampled or sent this tick.
        if (patch == null) {
            dispatcher = null;
            return;
        }
        if (dispatcher == null || dispatcher.getExecutorPatch() != patch) dispatcher = new ComboExecutionDispatcher(patch);
        // When active is false, every combo key below is handled as released.
        boolean active = shouldPlayerHandleInput() && minecraft.f_91080_ == null && minecraft.m_91302_();
        // Computed even while inactive, so the direction history keeps updating.
        int nextHeld = DIRECTIONS.update(player.f_108618_, engineTick) | (player.f_108618_.f_108572_ ? 1 << 4 : 0);
        ClientComboChannel channel = dispatcher.getCommandChannel();
        WeaponActionSession session = DMCPlayerCapabilityProvider.get(player).getActionSession();
        // Only a crazy combo that has not ended can turn presses into follow-ups.
        boolean crazyCombo = session != null && session.actionType() == WeaponActionType.CRAZY_COMBO
                && !session.stage().isTerminal();
        for (ComboNode.ComboTypes type : KEYS) {
            int index = type.universalOrdinal();
            int bit = 1 << (PlayerInputState.COMBO_KEY_BIT + index);
            if (!active || !ComboInputSampler.isPressed(type)) {
                // A release while active sends the waiting press with its real hold length: down
                // at tick 200 and seen up at 203 gives 3. A release while inactive discards the
                // press.
                if (active && PRESSES[index] != null) channel.offer(resolve(PRESSES[index], (int) engineTick - DOWN_SINCE[index]));
                PRESSES[index] = null;
                continue;
            }
            nextHeld |= bit;
            if ((held & bit) == 0) {
                PRESS_SEQUENCES[index] = InputClock.nextSequence();
                DOWN_SINCE[index] = (int) engineTick;
                ComboIntentResolver.ComboInputIntent intent = RESOLVER.press(type, DIRECTIONS.events(), engineTick);
                // The key that started the running crazy combo goes out at once as a follow-up and
                // is never queued as a normal press.
                if (crazyCombo && session.inputKeyIndex() == index) {
                    channel.offerFollowup(intent, session.sessionId(), session.sourceNodeId(), false);
                } else {
                    PRESSES[index] = intent;
                }
            } else if (crazyCombo && session.inputKeyIndex() == index && heldFollowupSession != session.sessionId()) {
                // The key that started the crazy combo is still held: it asks for the follow-up
                // once, bound to this press, and loses it when released.
                heldFollowupSession = session.sessionId();
                channel.offerFollowup(RESOLVER.hold(type, (int) engineTick - DOWN_SINCE[index] + 1, 0L,
                        DIRECTIONS.events(), engineTick), session.sessionId(), session.sourceNodeId(), true);
            }
            // With a threshold of 10, the long press fires on tick DOWN_SINCE + 9, the tenth held
            // tick.
            int heldTicks = (int) engineTick - DOWN_SINCE[index] + 1;
            if (PRESSES[index] != null && heldTicks >= DMConfig.LONG_PRESS_THRESHOLD.get()) {
                channel.offer(resolve(PRESSES[index], heldTicks));
                // Clearing the press here keeps the later release from sending it again.
                PRESSES[index] = null;
            }
        }
        held = nextHeld;
        tickWeaponKeys(player, active);
        // clone keeps later presses from changing the array held by this packet and lastSent.
        CPPlayerInput input = new CPPlayerInput(active, held, PRESS_SEQUENCES.clone());
        if (lastSent == null || lastSent.active() != active || lastSent.held() != held
                || !Arrays.equals(lastSent.comboPressSequences(), input.comboPressSequences())) {
            // Sent before the channel ticks, so the server knows a press before its command.
            DMCNetwork.sendToServer(input);
            lastSent = input;
        }
        channel.tick();
    }

    /**
     * A press of the switch key asks for the weapon after the active one. The Judgement Cut key
     * charges while held, fully once held past the long-press threshold; its release cuts (perfect
     * at full charge), going on from the cut the server last reported, then ends the charge.
     */
    private static void tickWeaponKeys(LocalPlayer player, boolean active) {
        boolean switchDown = active && ComboInputSampler.WEAPON_SWITCH.m_90857_();
        if (switchDown && !switchHeld) {
            DmcWeaponType[] weapons = DmcWeaponType.values();
            // Wraps around the enum: with three weapons, ordinal 2 gives (2 + 1) % 3 = 0.
            DmcWeaponType next = weapons[(DmcWeaponManager.getActiveWeapon(player).ordinal() + 1) % weapons.length];
            DMCNetwork.sendToServer(new CPWeaponSwitch(next, false));
        }
        switchHeld = switchDown;
        // The post-increment compares the count before adding, so with a threshold of 10 the first
        // FULL_CHARGE comes on the eleventh held tick.
        JudgementCutChargePhase phase = !(active && ComboInputSampler.JUDGEMENT_CUT.m_90857_()) ? JudgementCutChargePhase.IDLE
                : judgementCutHeldTicks++ >= DMConfig.LONG_PRESS_THRESHOLD.get() ? JudgementCutChargePhase.FULL_CHARGE
                : JudgementCutChargePhase.CHARGING;
        if (phase == judgementCutPhase) return;
        // Reaching IDLE from a charge phase is the release; the cut is sent before the phase
        // packet.
        if (phase == JudgementCutChargePhase.IDLE) {
            WeaponActionSession session = DMCPlayerCapabilityProvider.get(player).getActionSession();
            // Only a Yamato Judgement Cut session continues the chain, so step 2 goes on as 3;
            // anything else starts at 1.
            int step = session != null && session.belongsTo(DmcWeaponType.YAMATO, WeaponActionType.JUDGEMENT_CUT)
                    ? session.actionStep() : 0;
            // Perfect only if the charge had already reached FULL_CHARGE; the last argument is the
            // negation of m_20096_().
            DMCNetwork.sendToServer(new CPPlayJC(judgementCutPhase == JudgementCutChargePhase.FULL_CHARGE, step + 1,
                    !player.m_20096_()));
            judgementCutHeldTicks = 0;
        }
        DMCNetwork.sendToServer(new CPJudgementCutChargePhase(phase.networkId()));
        judgementCutPhase = phase;
    }

    /** The press as it was at key-down, with how long the key was held. */
    private static ComboIntentResolver.ComboInputIntent resolve(ComboIntentResolver.ComboInputIntent press, int heldTicks) {
        // Keeps the key-down tick and interval but rereads the current direction events, still
        // limited to events up to the capture tick.
        return RESOLVER.hold(press.type(), heldTicks, press.pressIntervalMs(), DIRECTIONS.events(), press.captureTick());
    }
}
