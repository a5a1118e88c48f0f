/*
 * Creates the mod's SimpleChannel and registers its packets, giving each one a numeric
 * discriminator from a running counter and the one direction it may travel. Client packets (CP...)
 * go to the server and server packets (SP..., S2C...) go to the client. Each class supplies static
 * encode, decode and handle methods, which the channel calls. The protocol string is compared on
 * connect, and acceptMissingOr also admits a peer without the channel, so a sender cannot assume
 * the other side can decode its message.
 */
package com.welrelio.invincible_dmc.network;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.network.client.CPClashPreferences;
import com.welrelio.invincible_dmc.network.client.CPComboCommand;
import com.welrelio.invincible_dmc.network.client.CPEnemyStep;
import com.welrelio.invincible_dmc.network.client.CPJudgementCutChargePhase;
import com.welrelio.invincible_dmc.network.client.CPPlayJC;
import com.welrelio.invincible_dmc.network.client.CPPlayerInput;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.client.CPPortalStyle;
import com.welrelio.invincible_dmc.network.client.CPPortalTravelReady;
import com.welrelio.invincible_dmc.network.client.CPWeaponSwitch;
import com.welrelio.invincible_dmc.network.server.S2CPortalCutPacket;
import com.welrelio.invincible_dmc.network.server.S2CPortalTravelState;
import com.welrelio.invincible_dmc.network.server.S2CStormEffectPacket;
import com.welrelio.invincible_dmc.network.server.SPClashFeedback;
import com.welrelio.invincible_dmc.network.server.SPComboState;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;
import com.welrelio.invincible_dmc.network.server.SPWeaponState;

import java.util.Optional;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one channel. A client or server without the mod is accepted (ABSENT), so senders ask
 * {@code isRemotePresent} before relying on the other side.
 */
public final class DMCNetwork {
    /**
     * Both sides must report the same string; peers with different values refuse each other, while
     * a peer lacking the channel entirely is still let in.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The first supplier gives this side's version; the two predicates check the client's and the
     * server's versions against it.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            InvincibleMod_DMC.rl("main"),
            () -> PROTOCOL_VERSION,
            NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION),
            NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION));

    /**
     * Next free discriminator, starting at 0; nothing resets it.
     */
    private static int id;

    private DMCNetwork() { }

    /**
     * Registers every packet once, from the mod constructor. Ids follow registration order.
     */
    public static void register() {
        // Discriminators run from 0 to 16 in the order below, and both sides must register in this
        // same order, because a peer that registers in another order reads a different class for
        // the same id. Inserting a packet in the middle shifts every later id.
        INSTANCE.registerMessage(id++, SPStyleRank.class, SPStyleRank::encode, SPStyleRank::decode,
                SPStyleRank::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, CPClashPreferences.class, CPClashPreferences::encode, CPClashPreferences::decode,
                CPClashPreferences::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, SPClashFeedback.class, SPClashFeedback::encode, SPClashFeedback::decode,
                SPClashFeedback::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, S2CStormEffectPacket.class, S2CStormEffectPacket::encode, S2CStormEffectPacket::decode,
                S2CStormEffectPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, CPComboCommand.class, CPComboCommand::encode, CPComboCommand::decode,
                CPComboCommand::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, SPComboState.class, SPComboState::encode, SPComboState::decode,
                SPComboState::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // CPPlayerInput gets id 6, as the seventh registration after ids 0 to 5 above.
        INSTANCE.registerMessage(id++, CPPlayerInput.class, CPPlayerInput::encode, CPPlayerInput::decode,
                CPPlayerInput::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, CPPortalDestinationChosen.class, CPPortalDestinationChosen::encode, CPPortalDestinationChosen::decode,
                CPPortalDestinationChosen::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, CPPortalTravelReady.class, CPPortalTravelReady::encode, CPPortalTravelReady::decode,
                CPPortalTravelReady::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, S2CPortalTravelState.class, S2CPortalTravelState::encode, S2CPortalTravelState::decode,
                S2CPortalTravelState::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, CPWeaponSwitch.class, CPWeaponSwitch::encode, CPWeaponSwitch::decode,
                CPWeaponSwitch::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Each packet is registered with the single direction it is meant for, client to server or
        // server to client.
        INSTANCE.registerMessage(id++, SPWeaponState.class, SPWeaponState::encode, SPWeaponState::decode,
                SPWeaponState::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, CPPlayJC.class, CPPlayJC::encode, CPPlayJC::decode,
                CPPlayJC::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, CPJudgementCutChargePhase.class, CPJudgementCutChargePhase::encode, CPJudgementCutChargePhase::decode,
                CPJudgementCutChargePhase::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, S2CPortalCutPacket.class, S2CPortalCutPacket::encode, S2CPortalCutPacket::decode,
                S2CPortalCutPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, CPEnemyStep.class, CPEnemyStep::encode, CPEnemyStep::decode,
                CPEnemyStep::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // A new packet goes after this line so that existing ids keep their values.
        INSTANCE.registerMessage(id++, CPPortalStyle.class, CPPortalStyle::encode, CPPortalStyle::decode,
                CPPortalStyle::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * A plain wrapper over INSTANCE.sendToServer for client-side callers; it does not check
     * isRemotePresent itself.
     */
    public static void sendToServer(Object message) {
        INSTANCE.sendToServer(message);
    }
}
