/* Stand-in for Minecraft's DamageSource: a damage type, the direct entity and the causing entity of a hit. */
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private static final DamageType GENERIC = new DamageType("generic");
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Entity directEntity, Entity causingEntity) {
        this(GENERIC, directEntity, causingEntity);
    }

    /** is(TagKey): whether the damage type is in the tag */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return directEntity;
    }

    /** getEntity: the entity responsible (the shooter of a projectile) */
    public Entity m_7639_() {
        return causingEntity;
    }
}
