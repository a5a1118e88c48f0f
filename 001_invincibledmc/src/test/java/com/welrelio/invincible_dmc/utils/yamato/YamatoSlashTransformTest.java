/*
 * Builds a YamatoSlashTransform for the server player at yaw 0 and checks where the slash sits,
 * its scale and its yaw. It then checks the size boost that concentration tier 1 gives a player
 * and a doppelganger. The player's yaw, innate skill and tier are changed here and put back in the
 * finally block.
 */
package com.welrelio.invincible_dmc.utils.yamato;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerEntity;
import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerPatch;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ConcentrationManager;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class YamatoSlashTransformTest {
    @Test
    void slashesSitAheadAtChestHeightAndGrowLessAtConcentrationTierOne() {
        Main.start();
        ServerPlayer player = Main.player();
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        SkillContainer innate = patch.getSkill(SkillSlots.WEAPON_INNATE);
        // No EntityType here; the doppelganger is only wrapped in a patch for the boost checks.
        DoppelgangerEntity doppelganger = new DoppelgangerEntity(null, player.m_9236_());
        DoppelgangerPatch doppelgangerPatch = new DoppelgangerPatch(doppelganger);
        float yaw = player.m_146908_();
        try {
            player.m_146922_(0.0F);
            // The expected position lies 0.5 to the side, eye height × 0.75 + 0.2 up and 1.0
            // ahead, matching the last three arguments.
            YamatoSlashTransform slash = YamatoSlashTransform.create(patch, 10, 1.0F, 20, 0.2, 1.0, 0.5);
            // Yaw 0 looks along +Z; strafing right goes along -X.
            assertEquals(0.0, slash.position().m_82554_(player.m_20182_().m_82520_(-0.5, player.m_20192_() * 0.75 + 0.2, 1.0)), 1e-6);
            assertEquals(1.06F, slash.scale(), 1e-6);
            assertEquals(90.0F, slash.entityYawDegrees());
            innate.setSkill(new VergilSkill());
            ConcentrationManager.setConcentrationTier(innate, 1);
            assertEquals(0.03F, YamatoSlashTransform.getSizeBoost(patch));
            // An ownerless doppelganger gets 0.06 at this tier. Once owned by the player, it
            // matches the player's 0.03.
            assertEquals(0.06F, YamatoSlashTransform.getSizeBoost(doppelgangerPatch));
            doppelganger.setOwner(player);
            assertEquals(0.03F, YamatoSlashTransform.getSizeBoost(doppelgangerPatch));
        } finally {
            ConcentrationManager.setConcentrationTier(innate, 0);
            innate.setSkill(null);
            player.m_146922_(yaw);
        }
    }
}
