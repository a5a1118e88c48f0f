package com.welrelio.invincible_dmc.skill.weapon_combo;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.animation.types.yamato.YamatoAttackAnimation;
import com.welrelio.invincible_dmc.api.events.Side;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.CrazyComboNode;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.api.weapon.WeaponActionChainRegistry;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet;
import com.welrelio.invincible_dmc.conditions.ComboInterruptWindowCondition;
import com.welrelio.invincible_dmc.gameassets.animations.yamato.YamatoAnimations;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.EnumSet;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The Yamato's animations and combo tree. KEY_1 chains combo A (three slashes, the last one open
 * to an Upper Slash on KEY_2 from its interrupt window); KEY_2 from the root starts combo C, a
 * crazy combo whose finish a held or tapped KEY_2 follows with a second Upper Slash. A weapon
 * switch asked for during combo C waits for its finish to end. KEY_4 from the root plays the
 * portal taunt.
 */
@Mod.EventBusSubscriber(modid = InvincibleMod_DMC.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Yamato {
    /**
     * Stay null until the animation registry event builds them.
     */
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> COMBO_A_1;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> COMBO_A_2;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> COMBO_A_3;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> UPPER_SLASH_1;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> UPPER_SLASH_2;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> COMBO_C_LOOP;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> COMBO_C_END;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> SDT_RAPID_SLASH_LOOP;
    public static ComboNode ROOT;

    private Yamato() {}

    @SubscribeEvent
    public static void registerAnimations(AnimationManager.AnimationRegistryEvent event) {
        event.newBuilder(InvincibleMod_DMC.MODID, Yamato::build);
    }

    /** Times are seconds: total length, then the end of the no-basic-attack part. */
    public static void build(AnimationManager.AnimationBuilder builder) {
        COMBO_A_1 = attack(builder, "combo_a_1", 0.6F, 0.35F);
        COMBO_A_2 = attack(builder, "combo_a_2", 0.6F, 0.35F);
        COMBO_A_3 = builder.nextAccessor("biped/yamato/attack/yamato_combo_a_3", accessor -> {
            YamatoAttackAnimation animation = new YamatoAttackAnimation(accessor, 0.8F, 0.6F);
            animation.addProperty(YamatoAttackAnimation.INTERRUPT_WINDOW_START, 0.35F);
            return animation;
        });
        UPPER_SLASH_1 = attack(builder, "upperslash_1", 0.8F, 0.5F);
        UPPER_SLASH_2 = attack(builder, "upperslash_2", 0.8F, 0.5F);
        COMBO_C_LOOP = attack(builder, "combo_c_loop", 1.0F, 1.0F);
        COMBO_C_END = attack(builder, "combo_c_end", 0.6F, 0.4F);
        SDT_RAPID_SLASH_LOOP = attack(builder, "rapidslash_sdt_loop", 1.0F, 1.0F);
        YamatoAnimations.build(builder);

        ROOT = new ComboNode(0, null);
        ComboNode comboA3 = ROOT.then(ComboNode.ComboTypes.KEY_1, new ComboNode(1, COMBO_A_1))
                .then(ComboNode.ComboTypes.KEY_1, new ComboNode(2, COMBO_A_2))
                .then(ComboNode.ComboTypes.KEY_1, new ComboNode(3, COMBO_A_3));
        comboA3.then(ComboNode.ComboTypes.KEY_2, new ComboNode(4, UPPER_SLASH_1)
                .addCondition(Side.SERVER, new ComboInterruptWindowCondition()));
        ROOT.then(ComboNode.ComboTypes.KEY_2, new CrazyComboNode(5, COMBO_C_LOOP, new ComboNode(6, COMBO_C_END), true, false))
                .then(ComboNode.ComboTypes.KEY_2, new ComboNode(7, UPPER_SLASH_2));
        ROOT.then(ComboNode.ComboTypes.KEY_4, new ComboNode(8, YamatoAnimations.PROVOCATION_PORTAL));
        WeaponActionChainRegistry.register(DmcWeaponType.YAMATO, WeaponActionType.CRAZY_COMBO,
                EnumSet.allOf(WeaponSwitchFacet.class), COMBO_C_LOOP.registryName(), COMBO_C_END.registryName());
    }

    private static AnimationManager.AnimationAccessor<YamatoAttackAnimation> attack(
            AnimationManager.AnimationBuilder builder, String name, float totalTime, float recovery) {
        return builder.nextAccessor("biped/yamato/attack/yamato_" + name,
                accessor -> new YamatoAttackAnimation(accessor, totalTime, recovery));
    }

    /** Whether the Sin Devil Trigger rapid slash loop plays, which accepts combo input throughout. */
    public static boolean isSdtRapidSlashLoopWindow(ServerPlayerPatch patch) {
        return SDT_RAPID_SLASH_LOOP != null
                && DMCAnimationUtils.sameAnimation(DMCAnimationUtils.getRealAnimation(patch), SDT_RAPID_SLASH_LOOP.get());
    }
}
