/* Stand-in for Epic Fight's EpicFightDamageSource: a damage source dealt by an animation, carrying damage-type tags added at run time. */
package yesman.epicfight.world.damagesource;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/**
 * Carries the dealing animation plus runtime damage-type tags, which tag checks accept alongside
 * the damage type's own tags.
 */
public class EpicFightDamageSource extends DamageSource {
    private final AssetAccessor<? extends StaticAnimation> animation;
    private final Set<TagKey<DamageType>> runtimeTags = new HashSet<>();

    public EpicFightDamageSource(Entity directEntity, Entity causingEntity, AssetAccessor<? extends StaticAnimation> animation) {
        super(directEntity, causingEntity);
        this.animation = animation;
    }

    public AssetAccessor<? extends StaticAnimation> getAnimation() {
        return animation;
    }

    public EpicFightDamageSource addRuntimeTag(TagKey<DamageType> tag) {
        runtimeTags.add(tag);
        return this;
    }

    @Override
    public boolean m_269533_(TagKey<DamageType> tag) {
        return runtimeTags.contains(tag) || super.m_269533_(tag);
    }
}
