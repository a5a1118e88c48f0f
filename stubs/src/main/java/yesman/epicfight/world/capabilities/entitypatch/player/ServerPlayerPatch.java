/* Stand-in for Epic Fight's ServerPlayerPatch: the server's patch of a player; synchronized animations reach its client. */
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /** Epic Fight's play-animation packet: the client plays it on its copy of this player on its next tick. */
    @Override
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        super.playAnimationSynchronized(animation, transitionTimeModifier);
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
