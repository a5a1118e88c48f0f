/*
 * Node of a combo tree built by chaining. then and addConditionNode link a child and give it the
 * root the parent holds at that moment, conditions are kept in one list per evaluating side, and
 * buffer settings are per node. Because the root is copied at link time, trees should be linked
 * from the top down. find walks next links, condition nodes and a crazy combo finish, visiting
 * each node once.
 */
package com.welrelio.invincible_dmc.api.skill;

import com.welrelio.invincible_dmc.api.events.Side;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.data.conditions.Condition;

/**
 * One step of a combo tree. The logic node is where the player stands in the tree; the data node is
 * the node actually played, which is the logic node itself or one of its condition nodes whose
 * conditions passed.
 */
public class ComboNode {
    /**
     * Has id -1 and no animation, so EMPTY.find(-1) returns EMPTY itself.
     */
    public static final ComboNode EMPTY = new ComboNode(-1, null);

    /** KEY_1..KEY_4 are the first values assigned, so their universal ordinals are 0..3. */
    public enum ComboTypes implements ComboType {
        KEY_1, KEY_2, KEY_3, KEY_4;

        private final int id;

        ComboTypes() {
            this.id = ComboType.ENUM_MANAGER.assign(this);
        }

        @Override
        public int universalOrdinal() {
            return this.id;
        }
    }

    private final int id;
    @Nullable private final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    /**
     * Holds one child per input type; a second then with the same type replaces the first.
     */
    private final Map<ComboType, ComboNode> next = new HashMap<>();
    private final Map<Side, List<Condition<?>>> conditions = new EnumMap<>(Side.class);
    private final List<ComboNode> conditionNodes = new ArrayList<>();
    /**
     * The node is its own root until attach gives it another.
     */
    private ComboNode root = this;
    private boolean allowBuffer = true;
    private int bufferDurationTicks = -1;

    public ComboNode(int id, @Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        this.id = id;
        this.animation = animation;
    }

    /** Links the next node for this input and returns it, so chains read top-down. */
    public ComboNode then(ComboType type, ComboNode node) {
        this.next.put(type, node);
        // The child takes this node's root, not this node: if A's root is R, then A.then(k, B)
        // makes B's root R. A node already linked into a tree keeps its first root.
        node.attach(this.root);
        return node;
    }

    public ComboNode addConditionNode(ComboNode node) {
        this.conditionNodes.add(node);
        node.attach(this.root);
        // Unlike then, this returns this node and not the condition node, so several condition
        // nodes can be added in one chain.
        return this;
    }

    public ComboNode addCondition(Side side, Condition<?> condition) {
        this.conditions.computeIfAbsent(side, key -> new ArrayList<>()).add(condition);
        return this;
    }

    public ComboNode setAllowBuffer(boolean allowBuffer) {
        this.allowBuffer = allowBuffer;
        return this;
    }

    public ComboNode setBufferDurationTicks(int ticks) {
        this.bufferDurationTicks = ticks;
        return this;
    }

    /** A node keeps the root of the tree it was first linked into. */
    private void attach(ComboNode treeRoot) {
        // Only the first link changes the root, because after it the node no longer points at
        // itself. A subtree linked before its own top was attached keeps that top as its root.
        if (this.root == this && treeRoot != this) {
            this.root = treeRoot;
        }
    }

    public int getId() {
        return this.id;
    }

    public ComboNode getRootNode() {
        return this.root;
    }

    @Nullable
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimationAccessor() {
        return this.animation;
    }

    @Nullable
    public ComboNode getNext(ComboType type) {
        return this.next.get(type);
    }

    /** Every condition, whatever side evaluates it. */
    public Collection<Condition<?>> getConditions() {
        return getConditions(Side.values());
    }

    public Collection<Condition<?>> getConditions(Side... sides) {
        // Builds a new list, concatenated in argument order. A side with no conditions adds
        // nothing, and naming a side twice repeats its conditions.
        List<Condition<?>> matching = new ArrayList<>();
        for (Side side : sides) {
            matching.addAll(this.conditions.getOrDefault(side, List.of()));
        }
        return matching;
    }

    public Collection<ComboNode> getConditionNodes() {
        return this.conditionNodes;
    }

    public boolean isAllowBuffer() {
        return this.allowBuffer;
    }

    /** Negative means unset, so the buffer policy falls through to the next source. */
    public int getBufferDurationTicks() {
        return this.bufferDurationTicks;
    }

    /** Depth-first search of this node's tree for an id; null when absent. */
    @Nullable
    public ComboNode find(int nodeId) {
        return find(nodeId, new ArrayList<>());
    }

    private ComboNode find(int nodeId, List<ComboNode> seen) {
        // seen stops a node reached twice (a shared child or a cycle) from being searched again,
        // so the search always ends. contains compares by reference, since equals is not
        // overridden.
        if (seen.contains(this)) return null;
        seen.add(this);
        if (this.id == nodeId) return this;
        // Search order is next links first (in HashMap order, not insertion order), then condition
        // nodes, then the crazy finish. When ids repeat, the first hit in that order wins.
        List<ComboNode> children = new ArrayList<>(this.next.values());
        children.addAll(this.conditionNodes);
        if (this instanceof ICrazyComboNode crazy && crazy.getCcFinish() != null) children.add(crazy.getCcFinish());
        for (ComboNode child : children) {
            ComboNode found = child.find(nodeId, seen);
            if (found != null) return found;
        }
        return null;
    }
}
