/*
 * Keeps a per-thread stack of scopes: begin pushes a scope, close pops back to the enclosing one.
 * Inside an open scope, with the config switch on, remember stores the first bloom snapshot and
 * cached returns it. With no scope or the switch off, cached returns null.
 */
package com.welrelio.invincible_dmc.client.compat.aaap;

import com.welrelio.invincible_dmc.client.config.AAAPPerformanceClientConfig;

/** Thread-local scope reusing one bloom snapshot while it is open. */
public final class AAAPBloomRenderState implements AutoCloseable {
    private static final ThreadLocal<AAAPBloomRenderState> CURRENT = new ThreadLocal<>();
    /**
     * Field initializers run before the constructor body, so this captures the enclosing scope
     * before the constructor replaces it.
     */
    private final AAAPBloomRenderState previous = CURRENT.get();
    private final boolean enabled = AAAPPerformanceClientConfig.isEnabled(
            AAAPPerformanceClientConfig.REUSE_BLOOM_RENDER_STATE);
    private Object snapshot;

    private AAAPBloomRenderState() {
        CURRENT.set(this);
    }

    public static AAAPBloomRenderState begin() {
        return new AAAPBloomRenderState();
    }

    public static Object cached() {
        AAAPBloomRenderState scope = CURRENT.get();
        return scope != null && scope.enabled ? scope.snapshot : null;
    }

    public static void remember(Object state) {
        AAAPBloomRenderState scope = CURRENT.get();
        // Only the first snapshot is kept; later calls are ignored until the scope closes.
        if (scope != null && scope.enabled && scope.snapshot == null) scope.snapshot = state;
    }

    @Override
    public void close() {
        snapshot = null;
        // Scopes must close in reverse order of begin, or the wrong scope becomes current.
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }
}
