/*
 * Mutable per-player combo state: the logic and data nodes, the crazy combo being run, the last
 * combo key, and at most one weapon action session. beginActionSession and clearActionSession
 * manage a session created here, while setActionSessionMirror stores one received from elsewhere.
 * No method here synchronises.
 */
package com.welrelio.invincible_dmc.capability;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.combo.ComboAuthority;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

/**
 * Per-player combo state: where the player stands in the combo tree, the running weapon action and
 * the combo command authority, which lives as long as the player.
 */
public final class DMCPlayer {
    /**
     * Static, so ids are unique across all players in one process and start at 1. The weapon state
     * packet sends 0 when there is no session.
     */
    private static final AtomicLong SESSION_IDS = new AtomicLong();
    /** A player without the capability; the provider attaches one to every player. */
    public static final DMCPlayer EMPTY = new DMCPlayer();

    private final ComboAuthority comboAuthority = new ComboAuthority();
    @Nullable private ComboNode currentLogicNode;
    @Nullable private ComboNode currentDataNode;
    @Nullable private ComboNode activeCrazyComboNode;
    @Nullable private WeaponActionSession actionSession;
    private int comboKeyIndex = -1;

    @Nullable public ComboNode getCurrentLogicNode() { return this.currentLogicNode; }
    @Nullable public ComboNode getCurrentDataNode() { return this.currentDataNode; }
    @Nullable public ComboNode getActiveCrazyComboNode() { return this.activeCrazyComboNode; }
    @Nullable public WeaponActionSession getActionSession() { return this.actionSession; }
    public ComboAuthority getComboAuthority() { return this.comboAuthority; }
    /** The combo key (0..3) of the last executed input; -1 before any. */
    public int getComboKeyIndex() { return this.comboKeyIndex; }

    /**
     * Replaces both nodes. setCurrentDataNode changes only the played node and leaves the logic
     * position alone.
     */
    public void setCurrentNodes(@Nullable ComboNode logic, @Nullable ComboNode data) {
        this.currentLogicNode = logic;
        this.currentDataNode = data;
    }

    public void setCurrentDataNode(@Nullable ComboNode data) {
        this.currentDataNode = data;
    }

    public void setComboKeyIndex(int comboKeyIndex) {
        this.comboKeyIndex = comboKeyIndex;
    }

    public void setActiveCrazyComboNode(@Nullable ComboNode node) {
        this.activeCrazyComboNode = node;
    }

    /** Starts a session with a fresh id, replacing any running one. */
    public WeaponActionSession beginActionSession(DmcWeaponType weapon, WeaponActionType type, int sourceNodeId,
                                                  int inputKeyIndex, int tick, WeaponActionStage stage) {
        // A running session is dropped without transitionTo, unlike in clearActionSession, so its
        // stage stays where it was.
        this.actionSession = new WeaponActionSession(SESSION_IDS.incrementAndGet(), weapon, type, sourceNodeId,
                inputKeyIndex, tick, stage);
        return this.actionSession;
    }

    /** Ends the running session in a terminal stage. */
    public void clearActionSession(WeaponActionStage stage) {
        if (this.actionSession != null) {
            // The stage is set before the reference is dropped, so holders of the old session see
            // the final stage. Without a session, nothing happens.
            this.actionSession.transitionTo(stage);
            this.actionSession = null;
        }
    }

    /** Client side: the server's session as last reported. */
    public void setActionSessionMirror(@Nullable WeaponActionSession session) {
        // Stores the given session as it is: no new id and no stage change.
        this.actionSession = session;
    }
}
