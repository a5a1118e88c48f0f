/* Stand-in for AAA Particles' EffekseerManager: wraps one native Effekseer manager. */
package mod.chloeprime.aaaparticles.api.client.effekseer;

import Effekseer.swig.EffekseerManagerCore;

public class EffekseerManager {
    private final EffekseerManagerCore impl = new EffekseerManagerCore();

    public EffekseerManagerCore getImpl() {
        return impl;
    }
}
