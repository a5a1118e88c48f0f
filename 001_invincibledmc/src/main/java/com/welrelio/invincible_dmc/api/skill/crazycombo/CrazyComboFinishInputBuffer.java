/*
 * Keeps at most one pending attack press for a crazy-combo finish node. capture scans new presses
 * in order and skips any already seen by sequence number, any captured after the current tick, any
 * that are too old and any that fail the node's direction conditions. The last press that
 * qualifies replaces the pending one until its expiry tick. matchesDirectionalRoute checks a
 * node's direction conditions and descends into its condition nodes only when the node itself has
 * none. reset clears all three fields.
 */
package com.welrelio.invincible_dmc.api.skill.crazycombo;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.conditions.DirectionCondition;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;

import java.util.List;

import javax.annotation.Nullable;

import yesman.epicfight.data.conditions.Condition;

/** Buffers the latest attack press that matches the directional route of a CC finish node. */
public final class CrazyComboFinishInputBuffer {
    private long lastSequence;
    private long expiresAt;
    @Nullable private AttackPressSnapshot pending;

    public int capture(List<AttackPressSnapshot> presses, @Nullable ComboNode finish, long currentTick, int bufferTicks) {
        // An expired press is dropped before scanning, even when no new press qualifies.
        if (pending != null && currentTick > expiresAt) {
            pending = null;
        }
        int captured = 0;
        for (AttackPressSnapshot press : presses) {
            if (press.sequence() <= lastSequence) {
                continue;
            }
            // The watermark advances even for rejected presses, so a press is looked at only once
            // across calls, and a press whose sequence is not above the last one is skipped.
            lastSequence = press.sequence();
            // A bufferTicks of 0 or less counts as 1, so a press captured at tick 100 qualifies at
            // ticks 100 and 101 and expires after tick 101.
            if (currentTick < press.captureTick() || currentTick - press.captureTick() > Math.max(1, bufferTicks)
                    || !matchesDirectionalRoute(finish, press)) {
                continue;
            }
            pending = press;
            expiresAt = press.captureTick() + Math.max(1, bufferTicks);
            captured++;
        }
        return captured;
    }

    public static boolean matchesDirectionalRoute(@Nullable ComboNode finish, AttackPressSnapshot press) {
        if (finish == null) {
            return false;
        }
        boolean matchedDirectionPredicate = false;
        for (Condition condition : finish.getConditions()) {
            if (condition instanceof DirectionCondition directionCondition) {
                if (directionCondition.getDirection() == null || !press.isDirectionDown(directionCondition.getDirection().getBit())) {
                    return false;
                }
                matchedDirectionPredicate = true;
            } else if (condition instanceof DirectionalSequenceCondition directionalSequence) {
                if (!DirectionalSequenceCondition.check(directionalSequence, press.directionMask(),
                        press.directionEvents(), press.captureTick())) {
                    return false;
                }
                matchedDirectionPredicate = true;
            }
        }
        // Every direction condition on this node passed, so child nodes are not searched.
        if (matchedDirectionPredicate) {
            return true;
        }
        // With no direction condition on this node, the route matches if any condition node
        // matches recursively; a node with no conditions and no condition nodes yields false.
        return finish.getConditionNodes().stream().anyMatch(node -> matchesDirectionalRoute(node, press));
    }

    public @Nullable AttackPressSnapshot pending() {
        return pending;
    }

    public void reset() {
        pending = null;
        expiresAt = 0;
        lastSequence = 0;
    }
}
