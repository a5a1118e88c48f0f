/*
 * Checks how an advance weapon's exclusive skills take over skill slots. Two bare items get
 * AdvanceWeaponCapability entries per slot. Holding one and posting the innate skill change swaps
 * the slots on both sides on the next tick, while OriginalSkillCapability keeps a snapshot of the
 * replaced dodge. Putting the weapon away restores that snapshot, which also survives a death
 * clone, and the registered Arsenal item brings Vergil's innate skill and dodge by itself.
 */
package com.welrelio.invincible_dmc.skill;

import static org.junit.jupiter.api.Assertions.*;
import static yesman.epicfight.skill.SkillSlots.*;

import com.mojang.authlib.GameProfile;
import com.welrelio.invincible_dmc.capability.exclusiveSkill.OriginalSkillCapability;
import com.welrelio.invincible_dmc.capability.item.AdvanceWeaponCapability;
import com.welrelio.invincible_dmc.capability.item.AdvanceWeaponCapability.ExclusiveSkillData;
import com.welrelio.invincible_dmc.gameassets.DMCItems;
import com.welrelio.invincible_dmc.gameassets.DMCSkills;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.*;

import yesman.epicfight.api.forgeevent.InnateSkillChangeEvent;
import yesman.epicfight.skill.*;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

class ExclusiveSkillTest {
    static final Skill ROLL = skill("epicfight:roll"), PARRY = skill("epicfight:parrying");
    static final Skill BLADE_DODGE = skill("invincible_dmc:blade_dodge"), BLADE_GUARD = skill("invincible_dmc:blade_guard");
    static final Skill SWORD_DODGE = skill("invincible_dmc:sword_dodge");
    static final Item BLADE = new Item(), SWORD = new Item();

    /**
     * Anonymous skills that carry only a name; the assertions compare them by identity.
     */
    static Skill skill(String name) {
        return new Skill(new ResourceLocation(name)) {};
    }

    @BeforeAll
    static void boot() {
        Main.start();
        // With these flags, the dodge entries replace a skill already in the slot while the
        // blade's guard entry only fills an empty one, as the cases below show.
        EpicFightCapabilities.attach(BLADE, new AdvanceWeaponCapability(null, Map.of(
                DODGE, new ExclusiveSkillData(BLADE_DODGE, true), GUARD, new ExclusiveSkillData(BLADE_GUARD, false))));
        EpicFightCapabilities.attach(SWORD, new AdvanceWeaponCapability(null, Map.of(DODGE, new ExclusiveSkillData(SWORD_DODGE, true))));
    }

    @AfterEach
    void emptyHandAndSlots() {
        // Puts the weapon away and ticks so any swap is undone, then empties and re-enables both
        // slots on both sides, since a restore can leave the client's guard slot disabled.
        hold(null);
        Main.tick();
        for (SkillSlots slot : new SkillSlots[] {DODGE, GUARD}) {
            for (SkillContainer container : new SkillContainer[] {slot(false, slot), slot(true, slot)}) {
                container.setSkill(null);
                container.setDisabled(false);
            }
        }
    }

    static SkillContainer slot(boolean client, SkillSlots slot) {
        return EpicFightCapabilities.getEntityPatch(client ? Minecraft.m_91087_().f_91074_ : Main.player(), PlayerPatch.class).getSkill(slot);
    }

    /** The main-hand item changes, and Epic Fight posts the innate skill change. */
    static void hold(Item item) {
        // The slots don't change on this call; the swap lands on the next tick, so the old skill
        // is still there right after it.
        Main.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        MinecraftForge.EVENT_BUS.post(new InnateSkillChangeEvent(EpicFightCapabilities.getServerPlayerPatch(Main.player()), InteractionHand.MAIN_HAND));
    }

    static OriginalSkillCapability.SkillSnapshot dodgeSnapshot(ServerPlayer player) {
        // A holder because the lambda can't assign a local; it stays null when the player lacks
        // the capability.
        AtomicReference<OriginalSkillCapability.SkillSnapshot> found = new AtomicReference<>();
        player.getCapability(OriginalSkillCapability.INSTANCE).ifPresent(cap -> found.set(cap.getSnapshot("dodge")));
        return found.get();
    }

    @Test
    void holdingAnAdvanceWeaponSwapsInItsExclusiveSkillsUntilItIsPutAway() {
        slot(false, DODGE).setSkill(ROLL);
        hold(BLADE);
        assertSame(ROLL, slot(false, DODGE).getSkill());
        Main.tick();
        assertSame(BLADE_DODGE, slot(false, DODGE).getSkill());
        assertSame(BLADE_GUARD, slot(false, GUARD).getSkill());
        assertSame(BLADE_DODGE, slot(true, DODGE).getSkill());
        // The snapshot records the replaced skill by its registry name.
        assertEquals(ROLL.getRegistryName(), dodgeSnapshot(Main.player()).originalSkill());
        hold(null);
        Main.tick();
        assertSame(ROLL, slot(true, DODGE).getSkill());
        // The guard slot was empty before, so restoring leaves it empty on the server and disabled
        // on the client.
        assertNull(slot(false, GUARD).getSkill());
        assertTrue(slot(true, GUARD).isDisabled());
        assertNull(dodgeSnapshot(Main.player()));
    }

    @Test
    void swapsKeepTheFirstOriginalSparesTakenAndChangedSlotsAndSurviveRespawn() {
        slot(false, DODGE).setSkill(ROLL);
        slot(false, GUARD).setSkill(PARRY);
        hold(BLADE);
        Main.tick();
        // The blade's guard entry spares a slot already taken, so PARRY stays.
        assertSame(PARRY, slot(false, GUARD).getSkill());
        hold(SWORD);
        Main.tick();
        assertSame(SWORD_DODGE, slot(false, DODGE).getSkill());
        // Going from blade to sword keeps the first original, ROLL, rather than the blade's dodge
        // it replaced.
        assertEquals(ROLL.getRegistryName(), dodgeSnapshot(Main.player()).originalSkill());
        // A new server player with the same profile id stands for the respawned one, and the Clone
        // event is posted as after a death.
        ServerPlayer respawned = new ServerPlayer(Main.server(), Main.player().m_284548_(), new GameProfile(Main.player().m_20148_(), "Dev"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, Main.player(), true));
        assertEquals(dodgeSnapshot(Main.player()), dodgeSnapshot(respawned));
        // The player chose another dodge since: it stays, and the snapshot goes.
        slot(false, DODGE).setSkill(PARRY);
        hold(null);
        Main.tick();
        assertSame(PARRY, slot(false, DODGE).getSkill());
        assertNull(dodgeSnapshot(Main.player()));
    }

    @Test
    void theHeldArsenalBringsVergilsSkillAndDodgeOnBothSides() {
        slot(false, DODGE).setSkill(ROLL);
        // Here the stack is set with no event posted, and two ticks are enough for both sides to
        // change.
        Main.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DMCItems.ARSENAL.get()));
        Main.tick(2);
        for (boolean client : new boolean[] {false, true}) {
            assertSame(DMCSkills.VERGIL, slot(client, WEAPON_INNATE).getSkill());
            assertSame(DMCSkills.VERGIL_DODGE, slot(client, DODGE).getSkill());
        }
        Main.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Main.tick(2);
        for (boolean client : new boolean[] {false, true}) {
            // Removing the Arsenal empties the innate slot and brings ROLL back on both sides.
            assertNull(slot(client, WEAPON_INNATE).getSkill());
            assertSame(ROLL, slot(client, DODGE).getSkill());
        }
    }
}
