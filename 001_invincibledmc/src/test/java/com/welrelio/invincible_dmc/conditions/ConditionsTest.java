/*
 * Checks the airborne and jump-key conditions against a live server player. It reads them from
 * NBT, checks the value each one writes back, and flips the player's height or the client's jump
 * flag to see each predicate change.
 */
package com.welrelio.invincible_dmc.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class ConditionsTest {
    @BeforeAll
    static void boot() {
        Main.start();
    }

    @Test
    void airborneAndJumpKeyConditionsAnswerFromHeightAndTheRemoteJumpKey() {
        ServerPlayer player = Main.player();
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        CompoundTag height = new CompoundTag();
        height.m_128350_("minHeight", 2.0F);
        Condition<ServerPlayerPatch> airborne = new AirborneCondition().read(height);
        assertEquals(2.0F, airborne.serializePredicate().m_128457_("minHeight"));
        // At the y 64 standing spot the height is 0, so false; y 65 is only 1 above the floor,
        // still under the minimum of 2; y 66.5 is 2.5 above and passes.
        assertFalse(airborne.predicate(patch));
        player.m_6034_(0.5D, 65.0D, 0.5D);
        assertFalse(airborne.predicate(patch));
        player.m_6034_(0.5D, 66.5D, 0.5D);
        assertTrue(airborne.predicate(patch));
        player.m_6034_(0.5D, 64.0D, 0.5D);

        CompoundTag hold = new CompoundTag();
        hold.m_128405_("minimum_hold_ticks", 3);
        Condition<ServerPlayerPatch> jump = new JumpKeyCondition().read(hold);
        // Reading an empty tag falls back to a minimum hold of 1 tick.
        assertEquals(1, new JumpKeyCondition().read(new CompoundTag()).serializePredicate().m_128451_("minimum_hold_ticks"));
        Minecraft.m_91087_().f_91074_.f_108618_.f_108572_ = true;
        Main.tick(2);
        // Held for 2 ticks, short of the 3 required; after 2 more ticks, 4 in all, it passes.
        assertFalse(jump.predicate(patch));
        Main.tick(2);
        assertTrue(jump.predicate(patch));
        Minecraft.m_91087_().f_91074_.f_108618_.f_108572_ = false;
        Main.tick(2);
        // Two ticks after release the predicate is false again.
        assertFalse(jump.predicate(patch));
    }
}
