package com.welrelio.invincible_dmc.client.compat.aaap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import Effekseer.swig.EffekseerManagerCore;

import com.welrelio.invincible_dmc.client.config.AAAPPerformanceClientConfig;

import java.util.ArrayList;
import java.util.List;

import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AAAPScopesTest {
    private final List<String> nativeWrites = new ArrayList<>();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    /** EffekseerManagerCore.SetLayer as AAAPNativeLayerMixin wraps its native call. */
    private void setLayer(EffekseerManagerCore manager, int handle, int layer) {
        var scope = AAAPNativeDrawScope.current(manager);
        if (scope != null && scope.alreadyAssigned(handle, layer)) return;
        nativeWrites.add(handle + ":" + layer);
        if (scope != null) scope.assigned(handle, layer);
    }

    @Test
    void aDrawScopeSkipsRepeatedLayerWritesUntilHandlesMayChange() {
        EffekseerManagerCore manager = new EffekseerManager().getImpl();
        // AAAEffectNativeDrawScopeMixin opens the scope around the Vix draw when deduplication is on.
        try (AAAPNativeDrawScope scope = AAAPNativeDrawScope.begin(manager)) {
            setLayer(manager, 7, 3);
            setLayer(manager, 7, 3);
            setLayer(manager, 7, 4);
            setLayer(manager, 8, 4);
            setLayer(manager, 8, 4);
            // HEAD of Update/BeginUpdate/EndUpdate/Stop/.../Play/Initialize.
            AAAPNativeDrawScope.invalidate();
            setLayer(manager, 8, 4);
            setLayer(manager, 9, 32);
            setLayer(manager, 9, 32);
            assertEquals(List.of("7:3", "7:4", "8:4", "8:4", "9:32", "9:32"), nativeWrites);
            assertEquals(6, scope.submittedWrites());
            assertEquals(2, scope.skippedWrites());
        }
        setLayer(manager, 8, 4);
        assertEquals(7, nativeWrites.size());
    }

    @Test
    void nestedDrawScopesAndAnotherManagerClearTheRecords() {
        EffekseerManagerCore manager = new EffekseerManager().getImpl();
        EffekseerManagerCore other = new EffekseerManager().getImpl();
        try (AAAPNativeDrawScope outer = AAAPNativeDrawScope.begin(manager)) {
            setLayer(manager, 1, 0);
            try (AAAPNativeDrawScope inner = AAAPNativeDrawScope.begin(other)) {
                assertSame(inner, AAAPNativeDrawScope.current(other));
                setLayer(other, 1, 0);
            }
            // Opening and closing the inner scope cleared the outer records.
            assertSame(outer, AAAPNativeDrawScope.current(manager));
            setLayer(manager, 1, 0);
            setLayer(manager, 1, 0);
            assertEquals(3, nativeWrites.size());
            // Asking for another manager's scope clears them too.
            assertNull(AAAPNativeDrawScope.current(other));
            setLayer(manager, 1, 0);
            assertEquals(List.of("1:0", "1:0", "1:0", "1:0"), nativeWrites);
        }
    }

    @Test
    void aBloomScopeReturnsItsFirstCapturedState() {
        // AAAEffectBloomRenderStateMixin: cached() at HEAD of capture, remember() at its RETURN.
        try (AAAPBloomRenderState outer = AAAPBloomRenderState.begin()) {
            assertNull(AAAPBloomRenderState.cached());
            Object first = new Object();
            AAAPBloomRenderState.remember(first);
            AAAPBloomRenderState.remember(new Object());
            assertSame(first, AAAPBloomRenderState.cached());
            try (AAAPBloomRenderState inner = AAAPBloomRenderState.begin()) {
                assertNull(AAAPBloomRenderState.cached());
            }
            assertSame(first, AAAPBloomRenderState.cached());
        }
        assertNull(AAAPBloomRenderState.cached());
        AAAPBloomRenderState.remember(new Object());
        assertNull(AAAPBloomRenderState.cached());

        AAAPPerformanceClientConfig.REUSE_BLOOM_RENDER_STATE.set(false);
        try (AAAPBloomRenderState scope = AAAPBloomRenderState.begin()) {
            AAAPBloomRenderState.remember(new Object());
            assertNull(AAAPBloomRenderState.cached());
        } finally {
            AAAPPerformanceClientConfig.REUSE_BLOOM_RENDER_STATE.set(true);
        }
    }
}
