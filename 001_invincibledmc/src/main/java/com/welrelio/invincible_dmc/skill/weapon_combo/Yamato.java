/*
 * Registers every Yamato animation through the mod event bus, then wires them into the Yamato
 * combo tree and into the action chains that hold back a weapon switch. registerAnimations hands
 * build to Epic Fight's animation registry. build assigns the static accessors first, calls
 * YamatoAnimations.build so the portal taunt exists, and only then creates ROOT, because each
 * ComboNode takes an accessor that must already be set. DmcWeaponProfiles and VERGIL_DODGE read
 * ROOT and DODGES from here, so both see null until this event has run.
 */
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
import com.welrelio.invincible_dmc.conditions.AirborneCondition;
import com.welrelio.invincible_dmc.conditions.ComboInterruptWindowCondition;
import com.welrelio.invincible_dmc.conditions.JumpKeyCondition;
import com.welrelio.invincible_dmc.gameassets.VergilSlashAnimationEvents;
import com.welrelio.invincible_dmc.gameassets.animations.yamato.YamatoAnimations;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.EnumSet;
import java.util.List;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The Yamato's animations and combo tree. KEY_1 chains combo A (three slashes, the last one open
 * to an Upper Slash on KEY_2 from its interrupt window); KEY_2 from the root starts combo C, a
 * crazy combo whose finish a held or tapped KEY_2 follows with a second Upper Slash. A weapon
 * switch asked for during combo C or a Judgement Cut waits for its end. Combo A with the jump key
 * held starts with Rising Star instead, and in the air it is the aerial rave. KEY_4 from the root
 * plays the portal taunt. Vergil's dodge has one animation per direction of a dodge request.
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
    /**
     * Not part of the combo tree; isSdtRapidSlashLoopWindow compares the playing animation against
     * it.
     */
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> SDT_RAPID_SLASH_LOOP;
    /**
     * The two Judgement Cuts are not in the combo tree either; they are only registered below as
     * action chains.
     */
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> JUDGEMENT_CUT_GROUND;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> JUDGEMENT_CUT_AIR;
    /** Forward, back, left, right, up, down. */
    public static List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> DODGES;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> RISING_STAR;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> AERIAL_RAVE_A_1;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> AERIAL_RAVE_A_2;
    public static AnimationManager.AnimationAccessor<YamatoAttackAnimation> AERIAL_RAVE_A_3;
    /**
     * Root of the combo tree: node 0 with no animation, from which KEY_1, KEY_2 and KEY_4 branch.
     */
    public static ComboNode ROOT;

    private Yamato() {}

    @SubscribeEvent
    public static void registerAnimations(AnimationManager.AnimationRegistryEvent event) {
        // Runs build under the mod's namespace, so nothing below runs at class load.
        event.newBuilder(InvincibleMod_DMC.MODID, Yamato::build);
    }

    /** Times are seconds: total length, then the end of the no-basic-attack part. */
    public static void build(AnimationManager.AnimationBuilder builder) {
        // Combo A steps last 0.6 s, and the no-basic-attack part ends at 0.35 s, which leaves the
        // last 0.25 s open to basic attacks.
        COMBO_A_1 = attack(builder, "combo_a_1", 0.6F, 0.35F);
        COMBO_A_2 = attack(builder, "combo_a_2", 0.6F, 0.35F);
        // The third step is built by hand because it needs the interrupt window property and the
        // Alt slash sequence, neither of which attack() adds.
        COMBO_A_3 = builder.nextAccessor("biped/yamato/attack/yamato_combo_a_3", accessor -> {
            YamatoAttackAnimation animation = new YamatoAttackAnimation(accessor, 0.8F, 0.6F);
            // From 0.35 s the interrupt window is open; ComboInterruptWindowCondition on node 4
            // checks against it, so KEY_2 leads to Upper Slash only from there on.
            animation.addProperty(YamatoAttackAnimation.INTERRUPT_WINDOW_START, 0.35F);
            animation.addEvents(VergilSlashAnimationEvents.spawnVergilSlashSequenceAlt(9, 2.5F, 1.0D, 0.0D, 1.0D, 1.5F));
            return animation;
        });
        UPPER_SLASH_1 = attack(builder, "upperslash_1", 0.8F, 0.5F);
        UPPER_SLASH_2 = attack(builder, "upperslash_2", 0.8F, 0.5F);
        // The loop's recovery equals its 1.0 s length, so no part of it is open to basic attacks;
        // the same holds for the SDT loop below.
        COMBO_C_LOOP = attack(builder, "combo_c_loop", 1.0F, 1.0F);
        COMBO_C_END = attack(builder, "combo_c_end", 0.6F, 0.4F);
        SDT_RAPID_SLASH_LOOP = attack(builder, "rapidslash_sdt_loop", 1.0F, 1.0F);
        JUDGEMENT_CUT_GROUND = attack(builder, "judgement_cut_ground", 0.8F, 0.6F);
        JUDGEMENT_CUT_AIR = attack(builder, "judgement_cut_air", 0.8F, 0.6F);
        // Order matters, because VergilDodgeSkill.getAnimation picks by index, from 0 for forward
        // to 5 for down.
        DODGES = List.of(dodge(builder, "forward"), dodge(builder, "back"), dodge(builder, "left"), dodge(builder, "right"),
                dodge(builder, "up"), dodge(builder, "down"));
        RISING_STAR = attack(builder, "rising_star", 0.8F, 0.5F);
        AERIAL_RAVE_A_1 = attack(builder, "aerialrave_combo_a_1", 0.6F, 0.35F);
        AERIAL_RAVE_A_2 = attack(builder, "aerialrave_combo_a_2", 0.6F, 0.35F);
        AERIAL_RAVE_A_3 = attack(builder, "aerialrave_combo_a_3", 0.8F, 0.6F);
        // This call must come before ROOT is built, since node 8 reads
        // YamatoAnimations.PROVOCATION_PORTAL.
        YamatoAnimations.build(builder);

        ROOT = new ComboNode(0, null);
        // then returns the child it adds, so the chain walks down KEY_1 through nodes 1, 2 and 3,
        // and comboA3 ends up as node 3.
        ComboNode comboA3 = ROOT.then(ComboNode.ComboTypes.KEY_1, new ComboNode(1, COMBO_A_1))
                .then(ComboNode.ComboTypes.KEY_1, new ComboNode(2, COMBO_A_2))
                .then(ComboNode.ComboTypes.KEY_1, new ComboNode(3, COMBO_A_3));
        // Node 4, the first Upper Slash, is reached only from node 3 and only when the server-side
        // interrupt window condition passes.
        comboA3.then(ComboNode.ComboTypes.KEY_2, new ComboNode(4, UPPER_SLASH_1)
                .addCondition(Side.SERVER, new ComboInterruptWindowCondition()));
        // Node 5 is the crazy combo loop with node 6 as its finish; the chained then places node
        // 7, the second Upper Slash, under node 5 on KEY_2.
        ROOT.then(ComboNode.ComboTypes.KEY_2, new CrazyComboNode(5, COMBO_C_LOOP, new ComboNode(6, COMBO_C_END), true, false))
                .then(ComboNode.ComboTypes.KEY_2, new ComboNode(7, UPPER_SLASH_2));
        // Rising Star (node 14) hangs as a condition node on node 1, taking the place of combo A's
        // first slash when the server-side jump key condition holds.
        ROOT.getNext(ComboNode.ComboTypes.KEY_1)
                .addConditionNode(new ComboNode(14, RISING_STAR).addCondition(Side.SERVER, new JumpKeyCondition()));
        // Walks nodes 1, 2 and 3 along KEY_1 and hangs an airborne alternative on each with id 10
        // plus the node's id: 11, 12 and 13 for aerial rave steps 1 to 3.
        ComboNode comboA = ROOT;
        for (var aerial : List.of(AERIAL_RAVE_A_1, AERIAL_RAVE_A_2, AERIAL_RAVE_A_3)) {
            comboA = comboA.getNext(ComboNode.ComboTypes.KEY_1);
            comboA.addConditionNode(new ComboNode(10 + comboA.getId(), aerial).addCondition(Side.SERVER, new AirborneCondition()));
        }
        // Node 8: KEY_4 from the root plays the portal taunt.
        ROOT.then(ComboNode.ComboTypes.KEY_4, new ComboNode(8, YamatoAnimations.PROVOCATION_PORTAL));
        // Registers combo C as one crazy-combo chain for every switch facet, listing the loop and
        // then its end, so a switch asked for during either one waits for the chain to finish.
        WeaponActionChainRegistry.register(DmcWeaponType.YAMATO, WeaponActionType.CRAZY_COMBO,
                EnumSet.allOf(WeaponSwitchFacet.class), COMBO_C_LOOP.registryName(), COMBO_C_END.registryName());
        // Each cut is a whole chain: the session ends with whichever plays.
        for (var cut : List.of(JUDGEMENT_CUT_GROUND, JUDGEMENT_CUT_AIR)) {
            WeaponActionChainRegistry.register(DmcWeaponType.YAMATO, WeaponActionType.JUDGEMENT_CUT,
                    EnumSet.allOf(WeaponSwitchFacet.class), cut.registryName());
        }
    }

    /**
     * Builds one Yamato attack from its file name and two times; every attack built here gets the
     * same VergilSlashAnimationEvents sequence with the same arguments, so a change to them
     * changes all of those attacks.
     */
    private static AnimationManager.AnimationAccessor<YamatoAttackAnimation> attack(
            AnimationManager.AnimationBuilder builder, String name, float totalTime, float recovery) {
        return builder.nextAccessor("biped/yamato/attack/yamato_" + name, accessor -> {
            YamatoAttackAnimation animation = new YamatoAttackAnimation(accessor, totalTime, recovery);
            // Each slash's particles, 0.15 s in, a block ahead at chest height.
            animation.addEvents(VergilSlashAnimationEvents.spawnVergilSlashSequence(9, 2.5F, 1.0D, 0.0D, 1.0D, 1.5F));
            return animation;
        });
    }

    private static AnimationManager.AnimationAccessor<ActionAnimation> dodge(AnimationManager.AnimationBuilder builder, String direction) {
        // Every dodge is a plain 0.4 s ActionAnimation with no events.
        return builder.nextAccessor("biped/yamato/dodge/yamato_dodge_" + direction, accessor -> new ActionAnimation(accessor, 0.4F));
    }

    /** Whether the Sin Devil Trigger rapid slash loop plays, which accepts combo input throughout. */
    public static boolean isSdtRapidSlashLoopWindow(ServerPlayerPatch patch) {
        // The null check returns false before build has run, instead of failing on
        // SDT_RAPID_SLASH_LOOP.get(); the comparison goes through DMCAnimationUtils rather than
        // ==.
        return SDT_RAPID_SLASH_LOOP != null
                && DMCAnimationUtils.sameAnimation(DMCAnimationUtils.getRealAnimation(patch), SDT_RAPID_SLASH_LOOP.get());
    }
}
