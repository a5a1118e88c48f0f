/*
 * Runs /dmcstyle through the server's command dispatcher and checks both the value it returns and
 * the last chat line it shows. The status form returns the current gauge: 0 after a reset, 613
 * after a preview. Preview and reset return 1 on success, and every failure returns 0. A preview
 * gauge of 612.6 shows and returns 613, so it is rounded rather than truncated. Rank B caps its
 * gauge at 800, so 900 is refused.
 */
package com.welrelio.invincible_dmc.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrelio.invincible_dmc.client.gui.style.StyleRankClientState;
import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.combat.style.StyleRankEvents;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StyleRankCommandsTest {
    @BeforeAll
    static void boot() { Main.start(); }

    private static String lastShown() {
        List<String> shown = Minecraft.m_91087_().shownMessages();
        // Throws if no message has been shown yet.
        return shown.get(shown.size() - 1);
    }

    @Test
    void dmcstyleShowsStatusPreviewsAndResets() {
        // Resets first so the status starts at ready, rank NONE and gauge 0.
        StyleRankEvents.reset(Main.player());
        assertEquals(0, Main.runCommand("/dmcstyle"));
        assertEquals("[chat] Style: ready, rank NONE, gauge 0/400", lastShown());
        assertEquals(1, Main.runCommand("/dmcstyle preview ss 612.6"));
        assertEquals("[chat] Previewing style rank SS with gauge 613", lastShown());
        assertEquals(613, Main.runCommand("/dmcstyle"));
        assertEquals("[chat] Style: preview, rank SS, gauge 613/1000", lastShown());
        // One tick for the client's displayed rank to catch up with the server.
        Main.tick();
        assertEquals(StyleRank.SS, StyleRankClientState.displayedRank());
        assertEquals(0, Main.runCommand("/dmcstyle preview Z 10"));
        assertEquals("[chat] Unknown style rank (NONE, D, C, B, A, S, SS or SSS)", lastShown());
        assertEquals(0, Main.runCommand("/dmcstyle preview b 900"));
        assertEquals("[chat] The gauge of this rank goes up to 800", lastShown());
        assertEquals(1, Main.runCommand("/dmcstyle reset"));
        assertEquals("[chat] Style meter reset", lastShown());
        // preview and reset need permission level 2
        CommandSourceStack guest = new CommandSourceStack(Main.server(), Main.player(), 0);
        // Run with permission level 0, so preview is refused and both the server status and the
        // client's displayed rank stay as the reset left them.
        assertEquals(0, Main.server().m_129892_().m_230957_(guest, "/dmcstyle preview s 10"));
        assertEquals("ready", StyleRankEvents.status(Main.player()));
        Main.tick();
        assertEquals(StyleRank.NONE, StyleRankClientState.displayedRank());
    }
}
