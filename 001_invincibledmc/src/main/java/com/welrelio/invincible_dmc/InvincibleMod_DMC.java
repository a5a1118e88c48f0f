/*
 * Entry point that Forge builds once while loading the mod. Its constructor registers one common
 * and six client config files, attaches the deferred registers and two listeners to the mod event
 * bus, sets up the network channel, and adds the combo key enum to the shared combo type space.
 * All of this has to happen during construction, because the registers and listeners only take
 * effect if they are on the bus before the registry and setup events fire.
 */
package com.welrelio.invincible_dmc;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.ComboType;
import com.welrelio.invincible_dmc.client.config.AAAPPerformanceClientConfig;
import com.welrelio.invincible_dmc.client.config.ClashClientConfig;
import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.client.effeks.EffekConfig;
import com.welrelio.invincible_dmc.client.gui.style.StyleRankHudConfig;
import com.welrelio.invincible_dmc.client.sound.style.StyleMusicConfig;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.gameassets.DMCEffects;
import com.welrelio.invincible_dmc.gameassets.DMCItems;
import com.welrelio.invincible_dmc.gameassets.DMCParticles;
import com.welrelio.invincible_dmc.gameassets.DMCSkillDataKeys;
import com.welrelio.invincible_dmc.gameassets.DMCSkills;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import yesman.epicfight.api.animation.AnimationManager;

@Mod(InvincibleMod_DMC.MODID)
public final class InvincibleMod_DMC {
    public static final String MODID = "invincible_dmc";

    public InvincibleMod_DMC() {
        // Each spec gets its own file name. Client-type files load only on a physical client,
        // while this common file loads on both sides.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DMConfig.SPEC, "invincible_dmc-common.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClashClientConfig.SPEC, "invincible_dmc-clash-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, YamatoClientConfig.SPEC, "invincible_dmc-yamato-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, StyleRankHudConfig.SPEC, "invincible_dmc-style-hud-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, AAAPPerformanceClientConfig.SPEC, "invincible_dmc-aaap-performance-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, EffekConfig.SPEC, "invincible_dmc-effeks-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, StyleMusicConfig.SPEC, "invincible_dmc-style-music-client.toml");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The deferred registers need the mod bus to receive their registry events.
        DMCEffects.EFFECTS.register(modBus);
        DMCParticles.PARTICLE_TYPES.register(modBus);
        DMCEntities.ENTITIES.register(modBus);
        DMCItems.ITEMS.register(modBus);
        DMCSkillDataKeys.DATA_KEYS.register(modBus);
        // Builds the portal travel animations under this mod's namespace when Epic Fight fires its
        // animation registry event.
        modBus.addListener(EventPriority.NORMAL, false, AnimationManager.AnimationRegistryEvent.class,
                event -> event.newBuilder(MODID, PortalTravelAnimations::build));
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, DMCSkills::registerArsenalCapability);
        DMCNetwork.register();
        // ComboNode relies on KEY_1..KEY_4 holding universal ordinals 0..3, which is true only if
        // no other combo type enum has been assigned ordinals first.
        ComboType.ENUM_MANAGER.registerEnumCls(MODID, ComboNode.ComboTypes.class);
    }

    public static ResourceLocation rl(String path) {
        // Example: rl("original_skills") gives invincible_dmc:original_skills.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
