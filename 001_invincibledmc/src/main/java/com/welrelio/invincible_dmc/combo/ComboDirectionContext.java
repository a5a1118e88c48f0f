/*
 * Lets server code read a player's direction keys as they were at an attack press. open installs a
 * context on the current thread, isDown consults it and otherwise falls back to live remote input,
 * and close restores the enclosing context. Contexts therefore nest and must be closed in reverse
 * order of opening, as try-with-resources does.
 */
package com.welrelio.invincible_dmc.combo;

import com.welrelio.invincible_dmc.api.skill.crazycombo.AttackPressSnapshot;
import com.welrelio.invincible_dmc.client.input.PlayerInputState;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-thread override that answers direction queries for one player from an attack-press snapshot;
 * closing restores the previously open context.
 */
public final class ComboDirectionContext implements AutoCloseable {
    private static final ThreadLocal<ComboDirectionContext> CURRENT = new ThreadLocal<>();

    /**
     * Captured during construction, before the constructor replaces CURRENT, which builds the
     * chain that close walks back.
     */
    private final ComboDirectionContext previous = CURRENT.get();
    private final UUID playerId;
    private final AttackPressSnapshot press;

    private ComboDirectionContext(ServerPlayer player, @Nullable AttackPressSnapshot press) {
        playerId = player.m_20148_();
        this.press = press;
        CURRENT.set(this);
    }

    public static ComboDirectionContext open(ServerPlayer player, @Nullable AttackPressSnapshot press) {
        return new ComboDirectionContext(player, press);
    }

    public static boolean isDown(ServerPlayer player, int bit) {
        ComboDirectionContext context = CURRENT.get();
        // The snapshot applies only to the player it was opened for; a null snapshot or a
        // different player reads live input instead.
        if (context != null && context.press != null && context.playerId.equals(player.m_20148_())) {
            return context.press.isDirectionDown(bit);
        }
        return PlayerInputState.isRemoteDown(player, bit);
    }

    @Override
    public void close() {
        // At the outermost level the entry is removed rather than set to null, so no value is left
        // on the thread.
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }
}
