/* Stand-in for Epic Fight's ServerPlayerPatch: the server's patch of a player; synchronized animations and the held weapon's innate skill reach its client. */
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import yesman.epicfight.api.forgeevent.InnateSkillChangeEvent;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    private CapabilityItem heldCapability = CapabilityItem.EMPTY;

    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /** The main hand's capability changed: its innate skill takes the WEAPON_INNATE slot, on the client too, and InnateSkillChangeEvent is posted. */
    @Override
    public void tick() {
        super.tick();
        CapabilityItem held = getHoldingItemCapability(InteractionHand.MAIN_HAND);
        if (held != heldCapability) {
            heldCapability = held;
            SkillContainer innate = getSkill(SkillSlots.WEAPON_INNATE);
            innate.setSkill(held.getInnateSkill(this, original.m_21205_()));
            EpicFightNetworkManager.sendToPlayer(innate.createSyncPacketToLocalPlayer(), original);
            MinecraftForge.EVENT_BUS.post(new InnateSkillChangeEvent(this, InteractionHand.MAIN_HAND));
        }
    }

    /** Epic Fight's play-animation packet: the client plays it on its copy of this player on its next tick. */
    @Override
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        super.playAnimationSynchronized(animation, transitionTimeModifier);
        // Only the player's own client is reached here, unlike Epic Fight, which also sends the
        // animation to the players tracking this one.
        if (original.f_8906_ != null) {
            original.f_8906_.f_9742_.sendToRemote(() -> {
                var level = Minecraft.m_91087_().f_91073_;
                Entity copy = level == null ? null : level.m_6815_(original.m_19879_());
                LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(copy, LivingEntityPatch.class);
                if (patch != null) {
                    patch.getAnimator().playAnimation(animation, transitionTimeModifier);
                }
            });
        }
    }
}
