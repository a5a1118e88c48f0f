/*
 * Asks the server to perform a Judgement Cut using a perfect flag, a chain count and an in-air
 * flag chosen on the client. The handler runs on the server thread and logs a BEGIN line with the
 * player's weapon state. It then rejects the request unless the weapon-innate slot holds a
 * VergilSkill and either Yamato is the active weapon or the Yamato Judgement Cut primary input is
 * claimed. After a final check for the DMC player capability, it calls
 * VergilSkill.executeAuthoritative with the three client values and logs ACCEPTED.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionInput;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;
import com.welrelio.invincible_dmc.utils.DMCLog;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public record CPPlayJC(boolean isPerfect, int chainCount, boolean inAir) {

    public static void encode(CPPlayJC msg, FriendlyByteBuf buf) {
        // The layout is a boolean, a fixed four-byte int, then a boolean; any chain count,
        // including a negative one, round-trips unchanged.
        buf.writeBoolean(msg.isPerfect);
        buf.writeInt(msg.chainCount);
        buf.writeBoolean(msg.inAir);
    }

    public static CPPlayJC decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three reads happen in the
        // same order the fields were written.
        return new CPPlayJC(buf.readBoolean(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(CPPlayJC msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                DMCLog.warn(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPPlayJC result=REJECT reason=null_sender perfect={} chain={} in_air={}",
                        msg.isPerfect(),
                        msg.chainCount(),
                        msg.inAir());
                return;
            }
            ServerPlayerPatch spp = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
            if (spp == null) {
                DMCLog.info(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPPlayJC result=REJECT player={} tick={} reason=missing_server_patch perfect={} chain={} in_air={}",
                        player.m_36316_().getName(),
                        player.f_19797_,
                        msg.isPerfect(),
                        msg.chainCount(),
                        msg.inAir());
                return;
            }
            SkillContainer container = spp.getSkill(SkillSlots.WEAPON_INNATE);
            // A claimed Yamato Judgement Cut primary input is accepted in place of Yamato being
            // the active weapon. Both flags are computed before the decision so that the BEGIN
            // line can log them together.
            boolean yamatoSelected = DmcWeaponManager.isActiveWeapon(player, DmcWeaponType.YAMATO);
            boolean continuationClaimed = DmcWeaponManager.isActionInputClaimed(
                    spp,
                    DmcWeaponType.YAMATO,
                    WeaponActionType.JUDGEMENT_CUT,
                    WeaponActionInput.PRIMARY);
            // This is the same slot test the charge-phase packet uses: the slot must be non-null,
            // non-empty and hold a VergilSkill.
            boolean validSkill = container != null
                    && !container.isEmpty()
                    && container.getSkill() instanceof VergilSkill;
            DMCLog.info(
                    DMCLog.Category.WEAPON_INPUT,
                    "stage=C2S_RECEIVE packet=CPPlayJC result=BEGIN player={} uuid={} tick={} selected={} rendered={} requested={} yamato_selected={} continuation_claimed={} valid_skill={} action_session={} perfect={} chain={} in_air={}",
                    player.m_36316_().getName(),
                    player.m_20148_(),
                    player.f_19797_,
                    DmcWeaponManager.getActiveWeapon(player),
                    DmcWeaponManager.getRenderedWeapon(player),
                    DmcWeaponManager.getRequestedWeapon(player),
                    yamatoSelected,
                    continuationClaimed,
                    validSkill,
                    DMCPlayerCapabilityProvider.get(player).getActionSession(),
                    msg.isPerfect(),
                    msg.chainCount(),
                    msg.inAir());
            // For example, a valid Vergil skill with Sword active and no claimed input is rejected
            // with reason no_yamato_action_ownership. An invalid skill is reported first, even
            // when ownership also fails.
            if (!validSkill || (!yamatoSelected && !continuationClaimed)) {
                DMCLog.info(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPPlayJC result=REJECT player={} tick={} reason={} selected={} continuation_claimed={} skill={}",
                        player.m_36316_().getName(),
                        player.f_19797_,
                        !validSkill ? "invalid_weapon_innate" : "no_yamato_action_ownership",
                        DmcWeaponManager.getActiveWeapon(player),
                        continuationClaimed,
                        container != null && !container.isEmpty() ? container.getSkill() : "none");
                return;
            }
            // validSkill was true, so the slot holds a VergilSkill and this cast cannot fail.
            VergilSkill jcSkill = (VergilSkill) container.getSkill();
            DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(player);
            if (dmcPlayer == DMCPlayer.EMPTY) {
                DMCLog.info(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPPlayJC result=REJECT player={} tick={} reason=missing_dmc_capability",
                        player.m_36316_().getName(),
                        player.f_19797_);
                return;
            }
            // The perfect flag, chain count and in-air flag are passed exactly as received, with
            // no range check in this handler.
            jcSkill.executeAuthoritative(container, dmcPlayer, msg.isPerfect(), msg.chainCount(), msg.inAir());
            DMCLog.info(
                    DMCLog.Category.WEAPON_INPUT,
                    "stage=C2S_RECEIVE packet=CPPlayJC result=ACCEPTED player={} tick={} selected={} action_session={} chain={}",
                    player.m_36316_().getName(),
                    player.f_19797_,
                    DmcWeaponManager.getActiveWeapon(player),
                    dmcPlayer.getActionSession(),
                    msg.chainCount());
        });
        // The flag is set right after queuing, whatever the queued task later decides.
        ctx.setPacketHandled(true);
    }
}
