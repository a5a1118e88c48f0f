/* Stand-in for Vix's AAAEffectPostProcessDispatcher: the post-processed effek draw the compat mixin wraps (type only here). */
package com.guhao.vix.client.aaaeffect;

public final class AAAEffectPostProcessDispatcher {
    private AAAEffectPostProcessDispatcher() {
    }

    public interface DrawOperation {
    }
}
