/*
 * Tests two render scopes. AAAPNativeDrawScope records, for one EffekseerManagerCore during a
 * draw, which layer each effect handle was last given, so that repeated identical writes can be
 * skipped; records are dropped when they may have gone stale. AAAPBloomRenderState lets repeated
 * bloom captures inside one scope share the first captured state. setLayers and captureBloom copy
 * by hand what the mixins do around the native calls, because the test loop applies no mixins.
 */
package com.welrelio.invincible_dmc.client.compat.aaap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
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
    /**
     * Holds only the writes that would reach native code; JUnit creates a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> nativeWrites = new ArrayList<>();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    /** EffekseerManagerCore.SetLayer(handle, layer) for each pair, as AAAPNativeLayerMixin wraps its native call. */
    private void setLayers(EffekseerManagerCore manager, int... pairs) {
        // pairs is a flat list of handle and layer, read two at a time.
        for (int i = 0; i < pairs.length; i += 2) {
            var scope = AAAPNativeDrawScope.current(manager);
            // A write is skipped only when a scope is open for this manager and the same handle
            // already has that same layer.
            if (scope != null && scope.alreadyAssigned(pairs[i], pairs[i + 1])) continue;
            nativeWrites.add(pairs[i] + ":" + pairs[i + 1]);
            // The pair is recorded after the write, so the next identical pair inside the scope is
            // skipped.
            if (scope != null) scope.assigned(pairs[i], pairs[i + 1]);
        }
    }

    @Test
    void aDrawScopeSkipsRepeatedLayerWritesUntilHandlesMayChange() {
        EffekseerManagerCore manager = new EffekseerManager().getImpl();
        // AAAEffectNativeDrawScopeMixin opens it around the Vix draw.
        try (AAAPNativeDrawScope scope = AAAPNativeDrawScope.begin(manager)) {
            // Traced: 7:3 is written, the repeated 7:3 is skipped, 7:4 is written because the
            // layer changed, 8:4 is written and then skipped: three writes and two skips.
            setLayers(manager, 7, 3, 7, 3, 7, 4, 8, 4, 8, 4);
            // HEAD of Update/BeginUpdate/EndUpdate/Stop/.../Play/Initialize.
            AAAPNativeDrawScope.invalidate();
            // After invalidate, 8:4 is written again; both 9:32 writes go through as well, giving
            // six submitted writes and two skipped writes in total.
            setLayers(manager, 8, 4, 9, 32, 9, 32);
            assertEquals(List.of("7:3", "7:4", "8:4", "8:4", "9:32", "9:32"), nativeWrites);
            assertEquals(List.of(6, 2), List.of(scope.submittedWrites(), scope.skippedWrites()));
        }
        // Once the scope has closed, current returns null and every write goes through.
        setLayers(manager, 8, 4);
        assertEquals(7, nativeWrites.size());
    }

    @Test
    void nestedDrawScopesAndAnotherManagerClearTheRecords() {
        EffekseerManagerCore manager = new EffekseerManager().getImpl();
        EffekseerManagerCore other = new EffekseerManager().getImpl();
        try (AAAPNativeDrawScope outer = AAAPNativeDrawScope.begin(manager)) {
            setLayers(manager, 1, 0);
            try (AAAPNativeDrawScope inner = AAAPNativeDrawScope.begin(other)) {
                // Inside the inner scope, the first 1:0 is written and the second is skipped.
                setLayers(other, 1, 0, 1, 0);
            }
            // Opening and closing the inner scope cleared the outer records; asking for another manager's too.
            setLayers(manager, 1, 0, 1, 0);
            // The open scope belongs to manager, so asking for other returns null.
            assertNull(AAAPNativeDrawScope.current(other));
            setLayers(manager, 1, 0);
            assertEquals(List.of("1:0", "1:0", "1:0", "1:0"), nativeWrites);
        }
    }

    /** Vix's bloom RenderState.capture() as AAAEffectBloomRenderStateMixin wraps it: the cached state at HEAD, else the new one remembered at RETURN. */
    private static Object captureBloom() {
        Object cached = AAAPBloomRenderState.cached();
        if (cached != null) return cached;
        Object state = new Object();
        AAAPBloomRenderState.remember(state);
        return state;
    }

    @Test
    void aDrawsThreeBloomCapturesReuseTheFirst() {
        List<Object> states = new ArrayList<>();
        // AAAEffectNativeDrawScopeMixin opens the draw scope around the Vix draw of the frame's effects.
        try (AAAPNativeDrawScope scope = AAAPNativeDrawScope.begin(new EffekseerManager().getImpl())) {
            // Three captures within one draw scope: the first state is remembered, and the other
            // two get it back.
            for (int i = 0; i < 3; i++) states.add(captureBloom());
        }
        assertEquals(List.of(states.get(0), states.get(0), states.get(0)), states);
        // After the draw scope closes nothing is cached, so a capture returns a fresh state.
        assertNotSame(states.get(0), captureBloom());
    }

    @Test
    void bloomScopesNestAndReuseNothingWhenTheOptionIsOff() {
        try (AAAPBloomRenderState outer = AAAPBloomRenderState.begin()) {
            Object first = captureBloom();
            try (AAAPBloomRenderState inner = AAAPBloomRenderState.begin()) {
                assertNotSame(first, captureBloom());
            }
            // The inner bloom scope started empty; once it closes, the outer scope's remembered
            // state is returned again.
            assertSame(first, captureBloom());
        }

        AAAPPerformanceClientConfig.REUSE_BLOOM_RENDER_STATE.set(false);
        try (AAAPBloomRenderState scope = AAAPBloomRenderState.begin()) {
            // With REUSE_BLOOM_RENDER_STATE off, each capture is new even inside a scope; finally
            // restores the option even when the assertion fails.
            assertNotSame(captureBloom(), captureBloom());
        } finally {
            AAAPPerformanceClientConfig.REUSE_BLOOM_RENDER_STATE.set(true);
        }
    }
}
