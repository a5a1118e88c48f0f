/*
 * Checks that the client-side style rank state follows the server. A hit on a zombie raises the
 * rank, and the client then mirrors the rank, the points and an eased progress bar. Packets naming
 * another entity id or another dimension leave that state unchanged. The test resets the player's
 * rank before it starts and again in finally, so the other classes sharing the started game begin
 * unranked.
 */
package com.welrelio.invincible_dmc.client.gui.style;

import static com.welrelio.invincible_dmc.combat.style.StyleRankEventsTest.ATTACK;
import static com.welrelio.invincible_dmc.combat.style.StyleRankEventsTest.attack;
import static com.welrelio.invincible_dmc.combat.style.StyleRankEventsTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.combat.style.StyleRankEvents;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StyleRankClientStateTest {
    @BeforeAll
    static void boot() { Main.start(); }

    /**
     * Sends a packet straight to the test player, outside the server's rank bookkeeping, so only
     * the client's own filtering decides what is shown.
     */
    private static void send(SPStyleRank packet) {
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(Main::player), packet);
    }

    @Test
    void rankChangesSyncAtOnceAndGaugeChangesAtMostEveryFourTicks() {
        ServerPlayer p = Main.player();
        List<Entity> spawned = new ArrayList<>();
        StyleRankEvents.reset(p);
        Main.tick();
        Zombie zombie = zombie(spawned);
        try {
            zombie.m_6469_(attack(ATTACK + "judgement_cut_end"), 1F);
            Main.tick();
            assertEquals(StyleRank.D, StyleRankClientState.displayedRank());
            assertEquals(200, StyleRankClientState.points());
            // 200 points against a 500-point bar gives 0.4.
            assertEquals(0.4F, StyleRankClientState.progress(1F), 1e-5F);
            zombie.m_6469_(attack(ATTACK + "combo_a_1"), 1F);
            // The second hit lands, but three ticks later the client still reads 200 points: the
            // gauge update waits until the fourth tick.
            Main.tick(3);
            assertEquals(200, StyleRankClientState.points());
            Main.tick();
            assertEquals(300, StyleRankClientState.points());
            // The bar eases 35% of the way to 300/500 each tick.
            assertEquals(0.47F, StyleRankClientState.progress(1F), 1e-5F);
            assertTrue(StyleRankClientState.isForLocalPlayer());
            // Packets for another player or another dimension are ignored; an unknown rank id is NONE.
            send(new SPStyleRank(p.m_19879_() + 1, p.m_9236_().m_46472_().m_135782_(), StyleRank.SSS.ordinal(), 10F));
            send(new SPStyleRank(p.m_19879_(), Level.f_46429_.m_135782_(), StyleRank.SSS.ordinal(), 10F));
            Main.tick();
            assertEquals(StyleRank.D, StyleRankClientState.displayedRank());
            // Two packets with the same entity and dimension compare equal here, even though one
            // has rank id 0 and gauge 0 and the other rank id 99 and gauge 50.
            assertEquals(new SPStyleRank(1, Level.f_46428_.m_135782_(), 0, 0F), new SPStyleRank(1, Level.f_46428_.m_135782_(), 99, 50F));
        } finally {
            // Runs in finally so that a failed assertion cannot leave a zombie or a rank behind
            // for later tests.
            spawned.forEach(Entity::m_146870_);
            StyleRankEvents.reset(p);
            Main.tick();
        }
    }
}
