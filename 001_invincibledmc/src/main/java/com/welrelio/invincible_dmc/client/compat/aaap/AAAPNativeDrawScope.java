/*
 * Records, per Effekseer handle, the layer already written within the current draw, so identical
 * writes can be skipped; it also counts writes and skips. Scopes form a per-thread stack bound to
 * one manager, and each one opens a bloom scope that closes with it. invalidate clears the records
 * of every scope on the stack.
 */
package com.welrelio.invincible_dmc.client.compat.aaap;

import Effekseer.swig.EffekseerManagerCore;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

/** Records the native layer already submitted for each handle within the current scope. */
public final class AAAPNativeDrawScope implements AutoCloseable {
    private static final ThreadLocal<AAAPNativeDrawScope> CURRENT = new ThreadLocal<>();
    private final AAAPNativeDrawScope previous;
    private final EffekseerManagerCore manager;
    /**
     * The -1 default never equals a layer from 0 to 31, so an unknown handle is never skipped.
     */
    private final Int2IntOpenHashMap layers = new Int2IntOpenHashMap();
    /** The effect passes of the draw share one bloom render state. */
    private final AAAPBloomRenderState bloom = AAAPBloomRenderState.begin();
    private int writes;
    private int skipped;

    private AAAPNativeDrawScope(EffekseerManagerCore manager) {
        // Layers recorded by enclosing scopes on this thread are cleared before this scope is
        // pushed.
        invalidate();
        previous = CURRENT.get();
        this.manager = manager;
        layers.defaultReturnValue(-1);
        CURRENT.set(this);
    }

    public static AAAPNativeDrawScope begin(EffekseerManagerCore manager) {
        return new AAAPNativeDrawScope(manager);
    }

    public static AAAPNativeDrawScope current(EffekseerManagerCore manager) {
        AAAPNativeDrawScope scope = CURRENT.get();
        // When the current scope belongs to another manager, all records are cleared and null is
        // returned, so the caller tracks nothing.
        if (scope == null || scope.manager == manager) return scope;
        invalidate();
        return null;
    }

    public boolean alreadyAssigned(int handle, int layer) {
        // If handle 5 was recorded with layer 3, a call for (5, 3) returns true and counts a skip,
        // while (5, 4) or a layer outside 0 to 31 returns false.
        if (layer < 0 || layer >= 32 || layers.get(handle) != layer) return false;
        skipped++;
        return true;
    }

    public void assigned(int handle, int layer) {
        writes++;
        // Out-of-range layers count as writes but are not recorded, so they are never skipped.
        if (layer >= 0 && layer < 32) layers.put(handle, layer);
    }

    /** Clears the recorded layers of the current scope and all enclosing scopes. */
    public static void invalidate() {
        for (AAAPNativeDrawScope scope = CURRENT.get(); scope != null; scope = scope.previous) {
            scope.layers.clear();
        }
    }

    public int submittedWrites() {
        return writes;
    }

    public int skippedWrites() {
        return skipped;
    }

    @Override
    public void close() {
        invalidate();
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
        // The bloom scope was begun in a field initializer before this scope was pushed, and it
        // closes last.
        bloom.close();
    }
}
