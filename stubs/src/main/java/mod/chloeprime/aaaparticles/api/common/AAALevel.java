/* Stand-in for AAA Particles' AAALevel: on the client an emitter starts playing if its effek
   (assets/<ns>/effeks/<path>.efkefc) exists; the playing emitters are kept in order. */
package mod.chloeprime.aaaparticles.api.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.level.Level;

public final class AAALevel {
    private static final List<ParticleEmitterInfo> PLAYING = new CopyOnWriteArrayList<>();

    private AAALevel() {
    }

    public static void addParticle(Level level, boolean force, ParticleEmitterInfo info) {
        String file = "assets/" + info.effek.getNamespace() + "/effeks/" + info.effek.getPath() + ".efkefc";
        if (level.m_5776_() && Thread.currentThread().getContextClassLoader().getResource(file) != null) {
            PLAYING.add(info);
        }
    }

    /** The emitters started on the client so far. */
    public static List<ParticleEmitterInfo> playing() {
        return PLAYING;
    }
}
