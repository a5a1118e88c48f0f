/* Stand-in for Minecraft's DamageSource: a damage type and the entity that dealt it directly. */
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;

    public DamageSource(DamageType type, Entity entity) {
        this.type = type;
        this.directEntity = entity;
    }

    /** is(TagKey): whether the damage type is in the tag */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return directEntity;
    }
}
