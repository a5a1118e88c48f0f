/*
 * Registers the mod's single item through a Forge DeferredRegister, which must be attached to the
 * mod event bus to take effect.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items: the arsenal, held to wield Vergil's weapons and switch between them. */
public final class DMCItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.Keys.ITEMS, InvincibleMod_DMC.MODID);

    /**
     * A plain Item with default properties; nothing in this class gives it behaviour.
     */
    public static final RegistryObject<Item> ARSENAL = ITEMS.register("arsenal", () -> new Item(new Item.Properties()));

    private DMCItems() { }
}
