/* Stand-in for Epic Fight's Skill: a registered skill the player's containers hold and update each tick. */
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class Skill {
    private final ResourceLocation registryName;

    protected Skill(ResourceLocation registryName) {
        this.registryName = registryName;
        SkillManager.register(this);
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    /** Resource checks (stamina, cooldown); the stand-in keeps no resources. */
    public boolean canExecute(SkillContainer container) {
        return true;
    }

    public boolean isExecutableState(PlayerPatch<?> executor) {
        return executor.getOriginal().m_6084_() && !executor.isStunned();
    }

    /** Runs a client's cast request on the server. */
    public void executeOnServer(SkillContainer container, FriendlyByteBuf arguments) {
    }

    /** The skill was put in a container (both sides). */
    public void onInitiate(SkillContainer container) {
    }

    /** The skill was taken out of a container (both sides). */
    public void onRemoved(SkillContainer container) {
    }

    /** Runs every tick of the holder's patch, on both sides. */
    public void updateContainer(SkillContainer container) {
    }
}
