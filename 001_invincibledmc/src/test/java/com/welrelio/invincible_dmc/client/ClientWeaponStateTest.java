/*
 * Checks the client side of a weapon switch. When an SPWeaponState with a newer switch sequence
 * arrives, the client's YamatoPlayerState takes the new weapon, its DMCPlayer restarts at that
 * weapon's combo root, and the combo channel sends a SYNC command. A snapshot older than the
 * current sequence is ignored. Setup puts VergilSkill on both patches and gives the player the
 * arsenal; teardown switches back to Yamato and restores the selection sequence.
 */
package com.welrelio.invincible_dmc.client;

import static com.welrelio.invincible_dmc.api.weapon.DmcWeaponType.BEOWULF;
import static com.welrelio.invincible_dmc.api.weapon.DmcWeaponType.YAMATO;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.client.input.ComboInputSampler;
import com.welrelio.invincible_dmc.combo.ComboCommand;
import com.welrelio.invincible_dmc.gameassets.DMCItems;
import com.welrelio.invincible_dmc.gameassets.DmcWeaponProfiles;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPComboCommand;
import com.welrelio.invincible_dmc.network.client.CPWeaponSwitch;
import com.welrelio.invincible_dmc.network.server.SPWeaponState;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

class ClientWeaponStateTest {
    static final VergilSkill SKILL = new VergilSkill();
    static ServerPlayer player;
    static YamatoPlayerState server, client;
    static int selectionBefore;

    static List<PlayerPatch<?>> patches() {
        // The server's patch comes first and the client's second; setup and teardown change both,
        // because each side runs the combo itself.
        return List.of(EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class),
                EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, PlayerPatch.class));
    }

    @BeforeAll
    static void boot() {
        Main.start();
        player = Main.player();
        patches().forEach(patch -> patch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(SKILL));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DMCItems.ARSENAL.get()));
        server = YamatoPlayerStateProvider.get(player);
        client = YamatoPlayerStateProvider.get(Minecraft.m_91087_().f_91074_);
        selectionBefore = server.getWeaponSelectionSequence();
        Main.tick(30);
    }

    @AfterAll
    static void restore() {
        Main.tick(30);
        // The switch back runs while the skill and arsenal are still in place, since a switch
        // without either is refused.
        DmcWeaponManager.switchWeapon(player, YAMATO, false);
        Main.tick();
        patches().forEach(patch -> patch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(null));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        server.setWeaponSelectionSequence(selectionBefore);
        client.setWeaponSelectionSequence(selectionBefore);
        Main.tick(20);
        // Putting the arsenal away restored an empty dodge slot, which Epic Fight disables.
        patches().forEach(patch -> patch.getSkill(SkillSlots.DODGE).setDisabled(false));
    }

    @Test
    void aNewSelectionRestartsTheClientCombosAndStaleSnapshotsAreDropped() {
        DMCPlayer combo = DMCPlayerCapabilityProvider.get(Minecraft.m_91087_().f_91074_);
        // One tap of KEYS[0] leaves the client combo on node id 1.
        ComboInputSampler.KEYS[0].m_7249_(true);
        Main.tick();
        ComboInputSampler.KEYS[0].m_7249_(false);
        Main.tick(3);
        assertEquals(1, combo.getCurrentLogicNode().getId(), "the client stands on the Yamato's first slash");

        // Clearing the handled log means the search below only sees messages sent after the
        // switch.
        DMCNetwork.INSTANCE.handled().clear();
        DMCNetwork.sendToServer(new CPWeaponSwitch(BEOWULF, false));
        Main.tick(2);
        assertEquals(BEOWULF, client.getActiveWeapon());
        assertSame(DmcWeaponProfiles.get(BEOWULF).comboRoot().get(), combo.getCurrentLogicNode());
        // The combo channel starts over: it asks the server for its state again.
        assertTrue(DMCNetwork.INSTANCE.handled().stream()
                .anyMatch(m -> m instanceof CPComboCommand c && c.command().kind() == ComboCommand.Kind.SYNC));

        // This snapshot names Yamato but carries a sequence one below the client's current
        // sequence, which makes it older than the state the client already holds.
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SPWeaponState(player.m_19879_(),
                client.getWeaponSwitchSequence() - 1, 0, YAMATO.networkId(), YAMATO.networkId(), -1, -1, 0, 0L, 0L, 0, 0,
                -1, -1, -1, -1, -1));
        Main.tick();
        assertEquals(BEOWULF, client.getActiveWeapon(), "an older snapshot is dropped");
    }
}
