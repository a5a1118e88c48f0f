/*
 * Registers the portal entity type through a Forge DeferredRegister.
 */
package com.welrelio.invincible_dmc.entity;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's entity types, registered from the mod constructor. */
public final class DMCEntities {
    /**
     * Must be attached to the mod event bus before registry events fire, or PORTAL cannot be
     * resolved. The portal type's box is fixed at 1 by 2 by its builder.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.Keys.ENTITY_TYPES, InvincibleMod_DMC.MODID);

    /** A door 1 wide and 2 tall; its drawn silhouette is larger. */
    public static final RegistryObject<EntityType<PortalEntity>> PORTAL = ENTITIES.register("portal",
            () -> EntityType.Builder.<PortalEntity>m_20704_(PortalEntity::new, MobCategory.MISC).m_20699_(1.0F, 2.0F).m_20712_("portal"));

    private DMCEntities() {}
}
