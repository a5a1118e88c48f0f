/*
 * Registers two mob effects through a Forge DeferredRegister. Both use one private MobEffect
 * subclass that differs only by colour.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's mob effects. STOP and SLOW mark entities whose time is already stopped or slowed, so
 * clash slow motion leaves them alone. Registered on the mod bus from InvincibleMod_DMC.
 */
public final class DMCEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.Keys.MOB_EFFECTS, InvincibleMod_DMC.MODID);

    /**
     * The int passed in is the colour the MobEffect constructor takes.
     */
    public static final RegistryObject<MobEffect> STOP = EFFECTS.register("stop",
            () -> new TimeEffect(0x7F7F7F));
    public static final RegistryObject<MobEffect> SLOW = EFFECTS.register("slow",
            () -> new TimeEffect(0x5A6C81));

    private DMCEffects() {
    }

    /**
     * Both are in the HARMFUL category. The class adds no tick or apply behaviour, so an effect
     * matters only to code that checks for it.
     */
    private static final class TimeEffect extends MobEffect {
        private TimeEffect(int color) {
            super(MobEffectCategory.HARMFUL, color);
        }
    }
}
