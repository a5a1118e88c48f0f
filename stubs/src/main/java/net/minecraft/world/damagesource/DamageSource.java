/* Stand-in for Minecraft's DamageSource: the direct and the causing entity of a hit. */
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return directEntity;
    }

    /** getEntity: the entity responsible (the shooter of a projectile) */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** is(TagKey): damage-type tags come from data packs, and none are loaded here */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return false;
    }
}
