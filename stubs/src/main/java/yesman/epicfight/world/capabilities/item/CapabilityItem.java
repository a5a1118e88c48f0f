/* Stand-in for Epic Fight's CapabilityItem: what Epic Fight knows of an item kind, here the living-motion animations it gives its holder; items it knows nothing of share EMPTY. */
package yesman.epicfight.world.capabilities.item;

import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem(Map.of());

    private final Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingMotionModifiers;

    protected CapabilityItem() {
        this(Map.of());
    }

    public CapabilityItem(Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingMotionModifiers) {
        this.livingMotionModifiers = livingMotionModifiers;
    }

    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotionModifier(LivingEntityPatch<?> entitypatch, InteractionHand hand) {
        // Ignores the holder and hand, unlike Epic Fight, where the map depends on the weapon's
        // style.
        return livingMotionModifiers;
    }

    /** The skill the item puts in its holder's WEAPON_INNATE slot; a plain item has none. */
    public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack itemstack) {
        return null;
    }
}
